/*
 * Holds one volume's space-usage breakdown as plain values. Each usage category has an amount (a
 * Long, at least 0) paired with a percent (an Integer, 0 to 100), and the class also holds the
 * total used, the volume size and the names of the volume and its vserver. The Bean Validation
 * annotations describe the allowed ranges and name formats, but nothing in the class enforces
 * them. Setters store whatever they receive, and only a validator run over the object reports
 * violations. No value is derived from another: percents are stored as given and are not computed
 * from the amounts or from volumeSize.
 */
package com.melrotra.dp.xsb.netappprovider.type;

import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.Pattern;
import javax.validation.constraints.Size;

public class NetappVolumeSpaceInfo{

    @Min(0)
    private Long dedupMetafiles;
    /**
     * Percent fields carry both bounds, so 0 and 100 pass while 101 or -1 fail. Like the amounts
     * they may be null, and no check ties a percent to its matching amount.
     */
    @Min(0)
    @Max(100)
    private Integer dedupMetafilesPercent;
    @Min(0)
    private Long dedupMetafilesTemporary;
    @Min(0)
    @Max(100)
    private Integer dedupMetafilesTemporaryPercent;
    @Min(0)
    private Long filesystemMetadata;
    @Min(0)
    @Max(100)
    private Integer filesystemMetadataPercent;
    @Min(0)
    private Long inodes;
    @Min(0)
    @Max(100)
    private Integer inodesPercent;
    @Min(0)
    private Long quotaMetafiles;
    @Min(0)
    @Max(100)
    private Integer quotaMetafilesPercent;
    @Min(0)
    private Long snapmirrorMetadata;
    @Min(0)
    @Max(100)
    private Integer snapmirrorMetadataPercent;
    @Min(0)
    private Long snapshotReserve;
    @Min(0)
    @Max(100)
    private Integer snapshotReservePercent;
    @Min(0)
    private Long snapshotSpill;
    @Min(0)
    @Max(100)
    private Integer snapshotSpillPercent;
    @Min(0)
    private Long tapeBackupMetadata;
    @Min(0)
    @Max(100)
    private Integer tapeBackupMetadataPercent;
    /**
     * totalUsed is stored on its own and is not the sum of the category amounts; nothing here
     * keeps the two consistent.
     */
    @Min(0)
    private Long totalUsed;
    @Min(0)
    @Max(100)
    private Integer totalUsedPercent;
    @Min(0)
    private Long userData;
    @Min(0)
    @Max(100)
    private Integer userDataPercent;

    @Size(min = 1, max = 203)
    @Pattern(regexp = "^[A-Za-z]+\\w*$")
    private String volume;

    /**
     * No constraint ties volumeSize to the amounts, so an amount larger than the size still
     * validates.
     */
    @Min(0)
    private Long volumeSize;

    /**
     * The leading character class intersects non-digits with word characters, so the name must
     * begin with letters or underscores. After that, digits, dots and hyphens are allowed:
     * "svm_a.prod-1" passes, while "1svm" and ".svm" fail. The length must be 1 to 47.
     */
    @Size(min = 1, max = 47)
    @Pattern(regexp = "^[\\D&&\\w]+(\\w|\\.|-|_)*$")
    private String vserver;

    /**
     * Every field starts null, and null satisfies each constraint above, so a freshly built
     * instance validates.
     */
    public NetappVolumeSpaceInfo() {
    }

    public Long getDedupMetafiles() {
        return dedupMetafiles;
    }

    /**
     * Setters assign without checking, so a value outside its annotated range stays in the object
     * until a validator inspects it.
     */
    public void setDedupMetafiles(Long dedupMetafiles) {
        this.dedupMetafiles = dedupMetafiles;
    }

    public Integer getDedupMetafilesPercent() {
        return dedupMetafilesPercent;
    }

    public void setDedupMetafilesPercent(Integer dedupMetafilesPercent) {
        this.dedupMetafilesPercent = dedupMetafilesPercent;
    }

    public Long getDedupMetafilesTemporary() {
        return dedupMetafilesTemporary;
    }

    public void setDedupMetafilesTemporary(Long dedupMetafilesTemporary) {
        this.dedupMetafilesTemporary = dedupMetafilesTemporary;
    }

    public Integer getDedupMetafilesTemporaryPercent() {
        return dedupMetafilesTemporaryPercent;
    }

    public void setDedupMetafilesTemporaryPercent(Integer dedupMetafilesTemporaryPercent) {
        this.dedupMetafilesTemporaryPercent = dedupMetafilesTemporaryPercent;
    }

    public Long getFilesystemMetadata() {
        return filesystemMetadata;
    }

    public void setFilesystemMetadata(Long filesystemMetadata) {
        this.filesystemMetadata = filesystemMetadata;
    }

    public Integer getFilesystemMetadataPercent() {
        return filesystemMetadataPercent;
    }

    public void setFilesystemMetadataPercent(Integer filesystemMetadataPercent) {
        this.filesystemMetadataPercent = filesystemMetadataPercent;
    }

    public Long getInodes() {
        return inodes;
    }

    public void setInodes(Long inodes) {
        this.inodes = inodes;
    }

    public Integer getInodesPercent() {
        return inodesPercent;
    }

    public void setInodesPercent(Integer inodesPercent) {
        this.inodesPercent = inodesPercent;
    }

    public Long getQuotaMetafiles() {
        return quotaMetafiles;
    }

    public void setQuotaMetafiles(Long quotaMetafiles) {
        this.quotaMetafiles = quotaMetafiles;
    }

    public Integer getQuotaMetafilesPercent() {
        return quotaMetafilesPercent;
    }

    public void setQuotaMetafilesPercent(Integer quotaMetafilesPercent) {
        this.quotaMetafilesPercent = quotaMetafilesPercent;
    }

    public Long getSnapmirrorMetadata() {
        return snapmirrorMetadata;
    }

    public void setSnapmirrorMetadata(Long snapmirrorMetadata) {
        this.snapmirrorMetadata = snapmirrorMetadata;
    }

    public Integer getSnapmirrorMetadataPercent() {
        return snapmirrorMetadataPercent;
    }

    public void setSnapmirrorMetadataPercent(Integer snapmirrorMetadataPercent) {
        this.snapmirrorMetadataPercent = snapmirrorMetadataPercent;
    }

    public Long getSnapshotReserve() {
        return snapshotReserve;
    }

    public void setSnapshotReserve(Long snapshotReserve) {
        this.snapshotReserve = snapshotReserve;
    }

    public Integer getSnapshotReservePercent() {
        return snapshotReservePercent;
    }

    public void setSnapshotReservePercent(Integer snapshotReservePercent) {
        this.snapshotReservePercent = snapshotReservePercent;
    }

    public Long getSnapshotSpill() {
        return snapshotSpill;
    }

    public void setSnapshotSpill(Long snapshotSpill) {
        this.snapshotSpill = snapshotSpill;
    }

    public Integer getSnapshotSpillPercent() {
        return snapshotSpillPercent;
    }

    public void setSnapshotSpillPercent(Integer snapshotSpillPercent) {
        this.snapshotSpillPercent = snapshotSpillPercent;
    }

    public Long getTapeBackupMetadata() {
        return tapeBackupMetadata;
    }

    public void setTapeBackupMetadata(Long tapeBackupMetadata) {
        this.tapeBackupMetadata = tapeBackupMetadata;
    }

    public Integer getTapeBackupMetadataPercent() {
        return tapeBackupMetadataPercent;
    }

    public void setTapeBackupMetadataPercent(Integer tapeBackupMetadataPercent) {
        this.tapeBackupMetadataPercent = tapeBackupMetadataPercent;
    }

    public Long getTotalUsed() {
        return totalUsed;
    }

    public void setTotalUsed(Long totalUsed) {
        this.totalUsed = totalUsed;
    }

    public Integer getTotalUsedPercent() {
        return totalUsedPercent;
    }

    public void setTotalUsedPercent(Integer totalUsedPercent) {
        this.totalUsedPercent = totalUsedPercent;
    }

    public Long getUserData() {
        return userData;
    }

    public void setUserData(Long userData) {
        this.userData = userData;
    }

    public Integer getUserDataPercent() {
        return userDataPercent;
    }

    public void setUserDataPercent(Integer userDataPercent) {
        this.userDataPercent = userDataPercent;
    }

    public String getVolume() {
        return volume;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

    public Long getVolumeSize() {
        return volumeSize;
    }

    public void setVolumeSize(Long volumeSize) {
        this.volumeSize = volumeSize;
    }

    public String getVserver() {
        return vserver;
    }

    public void setVserver(String vserver) {
        this.vserver = vserver;
    }
}
