/*
 * Sorts the outcome of one cleanup or orphan deletion into six sets of CleanupObjectInfo:
 * snapshots and volumes, each cleaned or failed. The constructor files the one snapshot and one
 * volume it is given, and the public add methods can file more entries afterwards. Getters hand
 * out the live sets, and equals and hashCode compare only those six sets, not the session id.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.common;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

/**
 * Result of one cleanup, with session id, or one orphan deletion, with no session id, sorting
 * snapshot and volume entries into cleaned and failed sets.
 */
public class CleanupSummaryInfo {
    /**
     * Null for an orphan deletion. It is set only in the constructor because there is no setter.
     */
    private Long jobSessionId;
    private Set<CleanupObjectInfo> cleanedSnapshosts = new HashSet<CleanupObjectInfo>();
    private Set<CleanupObjectInfo> failedSnapshosts = new HashSet<CleanupObjectInfo>();
    private Set<CleanupObjectInfo> orphanSnapshosts = new HashSet<CleanupObjectInfo>();
    private Set<CleanupObjectInfo> failedOrphanSnapshosts = new HashSet<CleanupObjectInfo>();
    private Set<CleanupObjectInfo> cleanedVolumes = new HashSet<CleanupObjectInfo>();
    private Set<CleanupObjectInfo> failedVolumes = new HashSet<CleanupObjectInfo>();

    /**
     * Each pair of add calls runs unconditionally because each method stores only for its own
     * isFailed value. One call therefore records at most one snapshot and one volume, each in
     * exactly one set.
     */
    public CleanupSummaryInfo(Long jobSessionId,
                              String snapshostId, String snapshost,
                              String volumeId, String volume, boolean isFailed) {
        this.jobSessionId = jobSessionId;
        // if job session is present it is cleanup else its orphan deletion
        if(jobSessionId != null){
            addCleanedSnapshost(snapshostId, snapshost, isFailed);
            addFailedSnapshost(snapshostId, snapshost, isFailed);
        }else {
            addOrphanSnapshot(snapshostId, snapshost, isFailed);
            addFailedOrphanSnapshot(snapshostId, snapshost, isFailed);
        }

        // Volumes are filed whether or not a session id is present, so an orphan deletion still
        // records its volume in cleanedVolumes or failedVolumes.
        addCleanedVolume(volumeId, volume, isFailed);
        addFailedVolume(volumeId, volume, isFailed);

    }

    /**
     * Entries with a null or blank id or name are ignored. Sets keep one copy per
     * CleanupObjectInfo equality.
     */
    public void addCleanedSnapshost(String snapshotId, String snapshot, boolean isFailed) {
        if (!isFailed && snapshot != null && snapshotId != null && !snapshot.trim().isEmpty() && !snapshotId.trim().isEmpty()) {
            this.cleanedSnapshosts.add(new CleanupObjectInfo(snapshotId, snapshot));
        }
    }

    public void addFailedSnapshost(String snapshotId, String snapshot, boolean isFailed) {
        // Same checks as the cleaned variant with the flag inverted. Example: isFailed true, id
        // "s1" and name "snap" go into failedSnapshosts, while the name "  " is dropped because it
        // trims to empty.
        if (isFailed && snapshot != null && snapshotId != null && !snapshot.trim().isEmpty() && !snapshotId.trim().isEmpty()) {
            this.failedSnapshosts.add(new CleanupObjectInfo(snapshotId, snapshot));
        }
    }

    /**
     * The orphan add methods do not check jobSessionId, so a caller can add orphan entries to a
     * summary built with a session id.
     */
    public void addOrphanSnapshot(String snapshotId, String snapshot, boolean isFailed) {
        if (!isFailed && snapshot != null && snapshotId != null && !snapshot.trim().isEmpty() && !snapshotId.trim().isEmpty()) {
            this.orphanSnapshosts.add(new CleanupObjectInfo(snapshotId, snapshot));
        }
    }

    public void addFailedOrphanSnapshot(String snapshotId, String snapshot, boolean isFailed) {
        if (isFailed && snapshot != null && snapshotId != null && !snapshot.trim().isEmpty() && !snapshotId.trim().isEmpty()) {
            this.failedOrphanSnapshosts.add(new CleanupObjectInfo(snapshotId, snapshot));
        }
    }

    /**
     * A volume needs both a non-blank id and a non-blank name, just like a snapshot does.
     */
    public void addCleanedVolume(String volumeId, String volume, boolean isFailed) {
        if (!isFailed && volume != null && volumeId != null && !volume.trim().isEmpty() && !volumeId.trim().isEmpty()) {
            this.cleanedVolumes.add(new CleanupObjectInfo(volumeId, volume));
        }
    }

    public void addFailedVolume(String volumeId, String volume, boolean isFailed) {
        if (isFailed && volume != null && volumeId != null && !volume.trim().isEmpty() && !volumeId.trim().isEmpty()) {
            this.failedVolumes.add(new CleanupObjectInfo(volumeId, volume));
        }
    }

    //Getters

    public Long getJobSessionId(){
        // Null here means the summary was built for an orphan deletion.
        return this.jobSessionId;
    }

    /**
     * Getters return the live sets, so changes made by callers alter this summary.
     */
    public Set<CleanupObjectInfo> getCleanedSnapshosts() {
        return this.cleanedSnapshosts;
    }

    public Set<CleanupObjectInfo> getFailedSnapshosts() {
        return this.failedSnapshosts;
    }

    public Set<CleanupObjectInfo> getOrphanSnapshosts() {
        return this.orphanSnapshosts;
    }

    public Set<CleanupObjectInfo> getFailedOrphanSnapshosts() {
        return this.failedOrphanSnapshosts;
    }

    public Set<CleanupObjectInfo> getCleanedVolumes() {
        return this.cleanedVolumes;
    }

    public Set<CleanupObjectInfo> getFailedVolumes() {
        return this.failedVolumes;
    }

    @Override
    public int hashCode() {
        // The hash uses the same six sets as equals and leaves out jobSessionId. It follows the
        // current set contents, so it changes whenever an add method or a caller changes a set.
        return Objects.hash(cleanedSnapshosts, failedSnapshosts, orphanSnapshosts, failedOrphanSnapshosts, cleanedVolumes, failedVolumes);
    }

    @Override
    public boolean equals(Object object) {
        // Null and other types fail the instanceof check and return false.
        if (object instanceof CleanupSummaryInfo) {
            if (this == object) {
                return true;
            }
            CleanupSummaryInfo that = (CleanupSummaryInfo) object;
            // Two summaries with different session ids but equal sets compare equal.
            return Objects.equals(cleanedSnapshosts, that.cleanedSnapshosts) && Objects.equals(failedSnapshosts, that.failedSnapshosts) &&
                    Objects.equals(orphanSnapshosts, that.orphanSnapshosts) && Objects.equals(failedOrphanSnapshosts, that.failedOrphanSnapshosts) &&
                    Objects.equals(cleanedVolumes, that.cleanedVolumes) && Objects.equals(failedVolumes, that.failedVolumes);
        } else {
            return false;
        }
    }

    @Override
    public String toString() {
        // Set contents print in HashSet iteration order, so the entry order in this text is not
        // fixed.
        return "CleanupSummaryInfo [jobSessionId=" + jobSessionId + ", cleanedSnapshosts=" + cleanedSnapshosts + ", failedSnapshosts=" + failedSnapshosts + ", orphanSnapshosts=" + orphanSnapshosts +
                ", failedOrphanSnapshosts=" + failedOrphanSnapshosts + ", cleanedVolumes=" + cleanedVolumes +
                ", failedVolumes=" + failedVolumes + "]";
    }
}
