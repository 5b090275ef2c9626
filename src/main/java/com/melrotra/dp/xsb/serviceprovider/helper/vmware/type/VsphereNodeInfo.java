/*
 * Data holder for a vSphere server's AboutInfo, kept as given, plus two string ids that callers
 * fill in; info, fcmId and fcmBackupId stay null until their setters are called.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.vmware.type;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;
import com.vmware.vim25.AboutInfo;

public class VsphereNodeInfo extends DTOProviderBase {
    /**
     * There is no accessor for this field. JsonProperty is what still lets Jackson read and write
     * it.
     */
    @Deprecated
    @JsonProperty
    private String    registrationId;
    /**
     * The vim25 AboutInfo is stored by reference, not copied, so later changes the caller makes to
     * it show through getInfo.
     */
    private AboutInfo info;
    private String    fcmId;
    private String    fcmBackupId;

    public AboutInfo getInfo() {
        return info;
    }

    public void setInfo(AboutInfo info) {
        this.info = info;
    }

    public String getFcmId() {
        return fcmId;
    }

    public void setFcmId(String fcmId) {
        this.fcmId = fcmId;
    }

    public String getFcmBackupId() {
        return fcmBackupId;
    }

    public void setFcmBackupId(String fcmBackupId) {
        this.fcmBackupId = fcmBackupId;
    }
}
