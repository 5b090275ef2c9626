package com.melrotra.dp.xsb.ibmsvc2provider.type;

/**
 * Stands in for a data type of the second SAN Volume Controller storage provider library, which
 * does not ship with this back end: which snapshots of a volume are listed.
 */
public class IBMSVC2VolumeSnapshotListParam {

}
