package com.melrotra.dp.xsb.service.sysdiag;

/**
 * Contains details relate to the disk space avbailable in the respective file
 * system.
 * 
 * 
 */
public class FileSystemInfo {
    private final long totalSpaceInBytes;
    private final long freeSpaceInBytes;

    /**
     * Values are stored as given; nothing checks that free space is at most the total or that
     * either is non-negative.
     */
    public FileSystemInfo(long totalSpaceInBytes, long freeSpaceInBytes) {
        this.totalSpaceInBytes = totalSpaceInBytes;
        this.freeSpaceInBytes = freeSpaceInBytes;
    }

    public long getTotalSpaceInBytes() {
        return totalSpaceInBytes;
    }

    public long getFreeSpaceInBytes() {
        return freeSpaceInBytes;
    }
}
