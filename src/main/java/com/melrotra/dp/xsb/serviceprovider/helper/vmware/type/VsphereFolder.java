/*
 * Holds one vSphere folder: its type, child types, parent path and path type, object reference,
 * parent folder id and two extra ids. Every method only stores or returns a field, with no checks,
 * so each field is null until it is set.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.vmware.type;

import com.melrotra.dp.xsb.commons.annotations.ECSchemaProperty;
import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;

public class VsphereFolder extends DTOProviderBase {
    @ECSchemaProperty (promptText = "Folder Type")
    private String   folderType;
    @ECSchemaProperty (promptText = "Child Type")
    private String[] childType;
    @ECSchemaProperty (promptText = "Parent path")
    private String   path;
    @ECSchemaProperty (promptText = "Parent Path Type")
    private String   pathType;
    private String   mor;
    @ECSchemaProperty (promptText = "Parent Folder Id")
    private String   parentFolderId;
    private String   fcmId;
    private String   fcmBackupId;

    public String getFolderType() {
        return folderType;
    }

    public void setFolderType(String folderType) {
        this.folderType = folderType;
    }

    public String[] getChildType() {
        return childType;
    }

    public void setChildType(String[] childType) {
        this.childType = childType;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPathType() {
        return pathType;
    }

    public void setPathType(String pathType) {
        this.pathType = pathType;
    }

    public String getMor() {
        return mor;
    }

    public void setMor(String mor) {
        this.mor = mor;
    }

    public String getParentFolderId() {
        return parentFolderId;
    }

    public void setParentFolderId(String parentFolderId) {
        this.parentFolderId = parentFolderId;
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
