/*
 * One guest snapshot: its name, creation time, numeric id and comment.
 */
package com.melrotra.dp.xsb.val;

public interface VMSnapshot {
    public String getName();

    public long getCreateUTC();

    public long getSnapshotID();

    public String getComment();
}
