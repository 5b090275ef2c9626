package com.melrotra.dp.xsb.hypervprovider.type;

/**
 * The settings of an iSCSI target to connect.
 */
public class IscsiTargetParam {
}
