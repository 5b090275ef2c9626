package com.melrotra.dp.xsb.netappprovider.type;

/**
 * A SnapVault snapshot schedule on the secondary volume.
 */
public class NetappSnapvaultSecondarySchedule {
}
