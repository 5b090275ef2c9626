/*
 * Names one partition by its device name and partition number.
 */
package com.melrotra.dp.xsb.val;

public interface VMLunPartition {

    public String getDeviceName();

    public int getPartitionNumber();

}
