/*
 * Carries the login settings for one virtual machine: the vSphere and VM ids it applies to,
 * whether system credentials are used for applications, whether key authentication is used, and
 * the user and key references. The inherited name is exposed as the instance name. Apart from that
 * mapping, each accessor reads or writes only its own field.
 */
package com.melrotra.dp.xsb.persistence.dto;

import com.melrotra.dp.xsb.commons.type.KeyWithHref;
import com.melrotra.dp.xsb.commons.type.ObjWithHref;

public class VmCredentialDTO extends DTOBase {

    private String vsphereId;
    private String vmId;
    private String properties;

    private boolean useSystemCredentialsForApps;
    private boolean useKeyAuthentication;

    private ObjWithHref user;
    private KeyWithHref key;

    /**
     * Kept beside user and key but not linked to them: setting username or password leaves user
     * and key unchanged, and the reverse also holds.
     */
    @Deprecated
    private String username;

    @Deprecated
    private String password;

    public boolean isUseSystemCredentialsForApps() {
        return useSystemCredentialsForApps;
    }

    public void setUseSystemCredentialsForApps(boolean useSystemCredentialsForApps) {
        this.useSystemCredentialsForApps = useSystemCredentialsForApps;
    }

    public boolean isUseKeyAuthentication() {
        return useKeyAuthentication;
    }

    public void setUseKeyAuthentication(boolean useKeyAuth) {
        this.useKeyAuthentication = useKeyAuth;
    }

    public String getProperties() {
        return properties;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }

    public String getVsphereId() {
        return vsphereId;
    }

    public void setVsphereId(String vsphereId) {
        this.vsphereId = vsphereId;
    }

    public String getVmId() {
        return vmId;
    }

    public void setVmId(String vmId) {
        this.vmId = vmId;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    public String getInstanceName() {
        return getName();
    }

    public void setInstanceName(String instanceName) {
        setName(instanceName);
    }

    public ObjWithHref getUser() {
        return user;
    }

    public void setUser(ObjWithHref user) {
        this.user = user;
    }

    public KeyWithHref getKey() {
        return key;
    }

    public void setKey(KeyWithHref key) {
        this.key = key;
    }

    public String getUsername() {
        return this.username;
    }
    
    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return this.password;
    }
    
    public void setPassword(String password) {
        this.password = password;
    }
}
