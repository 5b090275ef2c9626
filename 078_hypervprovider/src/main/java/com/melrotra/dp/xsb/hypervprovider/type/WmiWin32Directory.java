package com.melrotra.dp.xsb.hypervprovider.type;

/**
 * A Win32_Directory of a host.
 */
public class WmiWin32Directory {
}
