/*
 * Describes a networked instance: addresses and ports, page URLs, identity and instance ids,
 * version, last synchronization time, an API token and key material, plus a lifecycle State, with
 * the host name stored in the inherited name field. Instances start in the ENABLED state. Most
 * members are plain accessors; the few checks are matchesIpAddress, hasIdentity, and the State
 * translation and display names.
 */
package com.melrotra.dp.xsb.persistence.dto;

import com.melrotra.dp.xsb.commons.translation.Translatable;

import java.util.Date;

public class VadpDTO extends DTOBase {

    /**
     * Each state carries a display label separate from its translation key; UPDATE_FAILED shows as
     * "Update Failed" and translates via VADP_STATUS_UPDATE_FAILED.
     */
    public enum State implements Translatable {
        ENABLED("Enabled"),
        DISABLED("Disabled"),
        SUSPENDED("Suspended"),
        UPDATING("Updating"),
        UPDATE_FAILED("Update Failed"),
        UNKNOWN("Unknown"),
        UNREACHABLE("Unreachable");

        private final String displayName;

        State(String displayName) {
            this.displayName = displayName;
        }

        @Override
        public String getTranslationKey() {
            return "VADP_STATUS_" + this.name();
        }

        public String getDisplayName() {
            return displayName;
        }
    }

    private String siteId;
    private String app;
    private String healthCheckUrl;
    private String homePageUrl;
    private String statusPageUrl;
    private String displayName;
    private String ipAddr;
    /**
     * Ports are boxed and stay null until set.
     */
    private Integer port;
    private Integer securePort;
    /**
     * New objects default to ENABLED until setState changes it; setState stores null too.
     */
    private State state = State.ENABLED;
    private String identityId;
    private String instanceId;
    private String version;
    private Date lastSynchronization;
    private boolean demo;
    private String apiToken;
    private String keyType;
    private String keyFingerprint;
    private String key;

    /**
     * Deprecated flag with deprecated accessors; defaults to false.
     */
    @Deprecated
    private boolean forceUpdateOnNextAutoUpdate;

    @Override
    public String toString() {
        // Shows only the inherited name, so a host named node1 prints as "VADP (node1)".
        return "VADP (" + getName() + ")";
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    public String getSiteId() {
        return siteId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public String getApp() {
        return app;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public String getHealthCheckUrl() {
        return healthCheckUrl;
    }

    public void setHealthCheckUrl(String healthCheckUrl) {
        this.healthCheckUrl = healthCheckUrl;
    }

    public String getHomePageUrl() {
        return homePageUrl;
    }

    public void setHomePageUrl(String homePageUrl) {
        this.homePageUrl = homePageUrl;
    }

    public String getStatusPageUrl() {
        return statusPageUrl;
    }

    public void setStatusPageUrl(String statusPageUrl) {
        this.statusPageUrl = statusPageUrl;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getIpAddr() {
        return ipAddr;
    }

    public void setIpAddr(String ipAddr) {
        this.ipAddr = ipAddr;
    }

    public boolean matchesIpAddress(String ip) {
        // Case-insensitive comparison of the stored address with the argument; a null stored
        // address throws NullPointerException, and a null argument gives false.
        return this.getIpAddr().equalsIgnoreCase(ip);
    }

    /**
     * Host name is the inherited name field, so setHostName and setName change the same value.
     */
    public String getHostName() {
        return super.getName();
    }

    public void setHostName(String hostName) {
        super.setName(hostName);
    }

    public Integer getPort() {
        return port;
    }

    public void setPort(Integer port) {
        this.port = port;
    }

    public Integer getSecurePort() {
        return securePort;
    }

    public void setSecurePort(Integer securePort) {
        this.securePort = securePort;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    public String getIdentityId() {
        return identityId;
    }

    public void setIdentityId(String identityId) {
        this.identityId = identityId;
    }

    public boolean hasIdentity() {
        // True only for a non-null, non-empty id, with no trimming, so an id made of spaces counts
        // as present.
        return (this.identityId != null) && !this.identityId.isEmpty();
    }

    public String getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public boolean isDemo() {
        return demo;
    }

    public void setDemo(boolean demo) {
        this.demo = demo;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public Date getLastSynchronization() {
        // The Date is returned by reference, so changing it changes this object.
        return lastSynchronization;
    }

    public void setLastSynchronization(Date lastSynchronization) {
        this.lastSynchronization = lastSynchronization;
    }

    public String getApiToken() {
        return apiToken;
    }

    public void setApiToken(String apiToken) {
        this.apiToken = apiToken;
    }


    @Deprecated
    public boolean isForceUpdateOnNextAutoUpdate() {
        return forceUpdateOnNextAutoUpdate;
    }

    @Deprecated
    public void setForceUpdateOnNextAutoUpdate(boolean force) {
        forceUpdateOnNextAutoUpdate = force;
    }

    /**
     * Key type, fingerprint and key are set independently; nothing here checks that they agree.
     */
    public String getKeyType() {
        return keyType;
    }

    public void setKeyType(String keyType) {
        this.keyType = keyType;
    }

    public String getKeyFingerprint() {
        return keyFingerprint;
    }

    public void setKeyFingerprint(String keyFingerprint) {
        this.keyFingerprint = keyFingerprint;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
