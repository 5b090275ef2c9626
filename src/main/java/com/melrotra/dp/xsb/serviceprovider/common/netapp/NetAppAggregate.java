/*
 * Read-only view of a storage aggregate: its name, UUID and free space as a double.
 */
package com.melrotra.dp.xsb.serviceprovider.common.netapp;

public interface NetAppAggregate
{
    String getName();
    String getUuid();
    double getFreeSpace();
}
