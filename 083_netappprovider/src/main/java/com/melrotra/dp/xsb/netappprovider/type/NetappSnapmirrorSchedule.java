package com.melrotra.dp.xsb.netappprovider.type;

/**
 * The transfer schedule of a SnapMirror relationship.
 */
public class NetappSnapmirrorSchedule {
}
