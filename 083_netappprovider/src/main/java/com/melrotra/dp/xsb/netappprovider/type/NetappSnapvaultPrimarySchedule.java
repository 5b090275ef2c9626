package com.melrotra.dp.xsb.netappprovider.type;

/**
 * A SnapVault snapshot schedule on the primary volume.
 */
public class NetappSnapvaultPrimarySchedule {
}
