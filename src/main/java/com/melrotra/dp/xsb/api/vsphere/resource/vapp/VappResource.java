/*
 * Holds one vApp resource as plain get/set properties on top of BaseResourceSupport; the assembler
 * fills these properties and attaches links. No setter checks its input, and no property depends
 * on another.
 */
package com.melrotra.dp.xsb.api.vsphere.resource.vapp;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;

public class VappResource extends BaseResourceSupport {
    
    private String id;
    private String name;
    private String overallStatus;
    private String vAppState;
    private String instanceUuid;
    private String vsphereId;
    private String rbacPath;
    /**
     * Fixed at "vapp" for every instance and has no setter, so getResourceType returns this value
     * however the object is filled.
     */
    private final String resourceType = "vapp";
    
    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    
    public String getOverallStatus() {
        return overallStatus;
    }
    public void setOverallStatus(String overallStatus) {
        this.overallStatus = overallStatus;
    }
    public String getvAppState() {
        return vAppState;
    }
    public void setvAppState(String vAppState) {
        this.vAppState = vAppState;
    }
    public String getInstanceUuid() {
        return instanceUuid;
    }
    public void setInstanceUuid(String instanceUuid) {
        this.instanceUuid = instanceUuid;
    }
    public String getVsphereId() {
        return vsphereId;
    }
    public void setVsphereId(String vsphereId) {
        this.vsphereId = vsphereId;
    }

    public String getResourceType() {
        return resourceType;
    }
    /**
     * The assembler sets this from its caller's argument, and it is stored as given, null
     * included.
     */
    public String getRbacPath() {
        return rbacPath;
    }
    public void setRbacPath(String rbacPath) {
        this.rbacPath = rbacPath;
    }

    
}
