package com.melrotra.dp.xsb.netappprovider.type;

public class NetappAssociatedArgs {

}
