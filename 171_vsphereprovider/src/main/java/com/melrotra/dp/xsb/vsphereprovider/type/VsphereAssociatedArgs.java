package com.melrotra.dp.xsb.vsphereprovider.type;

public class VsphereAssociatedArgs {
}
