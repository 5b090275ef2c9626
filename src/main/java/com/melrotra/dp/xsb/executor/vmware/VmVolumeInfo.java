package com.melrotra.dp.xsb.executor.vmware;

/**
 * This class represents a volume in a VMDK, including the offset where the volume begins.
 */
public class VmVolumeInfo {
    private String vmdkName;
    private String volName;
    /**
     * Offset into the VMDK where the volume begins; null until set.
     */
    private Long fileOffset;

    public String getVmdkName() {
        return vmdkName;
    }

    public void setVmdkName(String vmdkName) {
        this.vmdkName = vmdkName;
    }

    public String getVolName() {
        return volName;
    }

    public void setVolName(String volName) {
        this.volName = volName;
    }

    public Long getFileOffset() {
        return fileOffset;
    }

    public void setFileOffset(Long fileOffset) {
        this.fileOffset = fileOffset;
    }
}
