/*
 * Declares callbacks for reporting storage replication progress per job id: a start notice in two
 * overloads, a completion report with a success flag and replication info, and a boolean
 * wait-for-start check over a list of per-volume entries.
 */
package com.melrotra.dp.xsb.serviceprovider.commons.policy;

import java.util.List;

public interface StorageReplicationProgressUpdate {
    void replicationStarted(String jobId, boolean snapshotTaken);
    void replicationCompleted(String jobId, String policyname, String objectId, boolean success, CommonStorageReplicationInfo replInfo);

    boolean waitForReplicationStart(String jobId, String policyname, List<VolInfo> volInfo);
    /**
     * Overloads the two-argument start callback, adding the policy name and the per-volume list.
     */
    void replicationStarted(String jobId, String policyname, List<VolInfo> volInfo);

    /**
     * As a class nested in an interface, it is implicitly public and static, so it is created
     * without an enclosing instance.
     */
    class VolInfo {
        private String volumePK;
        private boolean status;

        public VolInfo(String volumePK, boolean status) {
            this.volumePK = volumePK;
            this.status = status;
        }

        public String getVolumePK() {
            return volumePK;
        }

        public boolean isStatus() {
            return status;
        }

        public void setVolumePK(String volumePK) {
            this.volumePK = volumePK;
        }

        public void setStatus(boolean status) {
            this.status = status;
        }
    }
}
