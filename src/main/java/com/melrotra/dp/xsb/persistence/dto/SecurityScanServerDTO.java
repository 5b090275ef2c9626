/*
 * Holds the connection and placement details of a security scan server on top of DTOBase. These
 * are the host address, port, site, two type strings, a vSphere id, the OS type, credential
 * objects, a free-form data map and a version. Apart from the getters and setters, the only logic
 * is the setType override, which sends the inherited type setter into serverType.
 */
package com.melrotra.dp.xsb.persistence.dto;

import java.util.Map;

import javax.validation.constraints.NotNull;

/**
 * The SecurityScanServerDTO
 *
 * used for database representation of an security scan server
 * 
 */

public class SecurityScanServerDTO extends DTOBase {
    @NotNull
    private String hostAddress;
    /**
     * Boxed, so null stands for no port given.
     */
    private Integer portNumber;
    private String siteId;
    private String siteName;
    /**
     * Separate from serverType; setType never changes this field.
     */
    private String securityScanServerType;
    private String serverType;
    private String vsphereId;
    /**
     * Defaults to "linux" until set.
     */
    private String osType = "linux";
    /**
     * Boxed Boolean that starts as false, though the setter can still store null.
     */
    private Boolean useKeyAuthentication = false;
    /**
     * osKey, osUser and user are typed Object and stored as given with no conversion, so callers
     * must know what type they hold.
     */
    private Object osKey;
    private Object osUser;
    private Object user;
    /**
     * Null until set; the setter stores the map reference it is given.
     */
    private Map<String ,Object> serverdata;
    private String version;

    public String getHostAddress() {
        return hostAddress;
    }

    public void setHostAddress(String hostAddress) {
        this.hostAddress = hostAddress;
    }

    public Integer getPortNumber() {
        return portNumber;
    }

    public void setPortNumber(Integer port) {
        this.portNumber = port;
    }

    public String getSiteId() {
        return siteId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public String getSiteName() {
        return siteName;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public String getSecurityScanServerType() {
        return securityScanServerType;
    }

    public void setSecurityScanServerType(String securityScanServerType) {
        this.securityScanServerType = securityScanServerType;
    }

    public String getServerType() {
        return serverType;
    }

    public void setServerType(String serverType) {
        this.serverType = serverType;
    }

    public String getVsphereId() {
        return vsphereId;
    }

    public void setVsphereId(String vsphereId) {
        this.vsphereId = vsphereId;
    }

    public String getOsType() {
        return osType;
    }

    public void setOsType(String osType) {
        this.osType = osType;
    }

    public Boolean getUseKeyAuthentication() {
        return useKeyAuthentication;
    }

    public void setUseKeyAuthentication(Boolean useKeyAuthentication) {
        this.useKeyAuthentication = useKeyAuthentication;
    }

    public Object getOsKey() {
        return osKey;
    }

    public void setOsKey(Object osKey) {
        this.osKey = osKey;
    }

    public Object getOsUser() {
        return osUser;
    }

    public void setOsUser(Object osUser) {
        this.osUser = osUser;
    }
    
    public Object getUser() {
        return user;
    }

    public void setUser(Object user) {
        this.user = user;
    }

    /**
     * Values passed to the base type setter are kept in serverType and read back with
     * getServerType.
     */
    @Override
    public void setType (String type) {
        this.serverType = type;
    }

    public Map<String, Object> getServerdata() {
        return serverdata;
    }

    public void setServerdata(Map<String, Object> serverdata) {
        this.serverdata = serverdata;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
