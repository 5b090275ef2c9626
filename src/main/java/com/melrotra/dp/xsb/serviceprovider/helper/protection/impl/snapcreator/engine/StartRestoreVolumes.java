/*
 * Request payload for the startRestoreVolumes call. JAXB writes five elements in this fixed order:
 * profileName, configName, the volumes list, snapshotName, then the parameters list. The two lists
 * have no setters. Callers fill them through getVolumes and getParameters, which each create an
 * empty list on first use.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "startRestoreVolumes", propOrder = {
                                                    "profileName",
                                                    "configName",
                                                    "volumes",
                                                    "snapshotName",
                                                    "parameters"
                                                   })
public class StartRestoreVolumes {

    protected String profileName;
    protected String configName;
    // Each entry is a full VolumeModel, the same type that VolumeListResultData returns, so
    // volumes from a listing reply can be added here directly.
    protected List<VolumeModel> volumes;
    protected String snapshotName;
    protected List<ParamItem> parameters;

    
    public String getProfileName() {
        return profileName;
    }

    public void setProfileName(String value) {
        this.profileName = value;
    }

    public String getConfigName() {
        return configName;
    }

    public void setConfigName(String value) {
        this.configName = value;
    }

    // Lazily creates the list, so the result is never null. The caller gets the live field, so
    // adding VolumeModel objects to it puts them in the request.
    public List<VolumeModel> getVolumes() {
        if (volumes == null) {
            volumes = new ArrayList<VolumeModel>();
        }
        return this.volumes;
    }

    public String getSnapshotName() {
        return snapshotName;
    }

    public void setSnapshotName(String value) {
        this.snapshotName = value;
    }

    // Same lazy pattern as getVolumes: an empty list on first call, and the live field after that.
    // It is the only way to add parameters.
    public List<ParamItem> getParameters() {
        if (parameters == null) {
            parameters = new ArrayList<ParamItem>();
        }
        return this.parameters;
    }

}
