/*
 * Carries the job, user and web session identifiers for a VM backup as plain strings, with no
 * checks on their values.
 */
package com.melrotra.dp.xsb.vsphereprovider.backup;

public class VMBackupSessionInfo {
    private String jobSessionId;
    private String userSessionId;
    private String webSessionId;

    private String getJobSessionId() {
        return jobSessionId;
    }

    private void setJobSessionId(String jobSessionId) {
        this.jobSessionId = jobSessionId;
    }

    private String getUserSessionId() {
        return userSessionId;
    }

    private void setUserSessionId(String userSessionId) {
        this.userSessionId = userSessionId;
    }

    /**
     * Only the web session identifier has public accessors; the job and user identifiers can be
     * read or set only from inside this class.
     */
    public String getWebSessionId() {
        return webSessionId;
    }

    public void setWebSessionId(String webSessionId) {
        this.webSessionId = webSessionId;
    }

}
