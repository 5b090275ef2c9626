/*
 * Holds the connection, authentication and classification settings of an application server as a
 * plain bean. Most members store and return the value they were given. Two exceptions:
 * getApplicationTypes substitutes an empty set for null, and setType writes serverType instead of
 * the inherited type field. The key, user and certificate fields are typed Object, so they carry
 * whatever representation the caller supplies.
 */
package com.melrotra.dp.xsb.persistence.dto;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.validation.constraints.NotNull;

/**
 * ApplicationServerDTO is a data transfer object for application server
 *
 */
public class ApplicationServerDTO extends DTOBase {
    /**
     * The constraint is checked only when a Bean Validation validator runs on the object;
     * setHostAddress itself accepts null.
     */
    @NotNull
    private String hostAddress;
    private Integer portNumber;
    private Boolean catalogEligible;
    private String   serverType;
    private String   vsphereId;
    private String   applicationType;
    private String   osType;

    private Boolean useKeyAuthentication;   //use oskey if true

    /**
     * Typed Object, so the getters hand back exactly what was stored and callers must know its
     * concrete type.
     */
    private Object osKey;
    private Object osUser;
    private Object certificate;

    private Boolean useCACertificate;

    /**
     * Unlike applicationTypes, this getter returns null when the list was never set.
     */
    private List<ApplicationCredentialDTO>  appCredentials;
    private Set<String> applicationTypes;
    private Object opProperties;

    public String getApplicationType() {
        return applicationType;
    }

    public void setApplicationType(String applicationType) {
        this.applicationType = applicationType;
    }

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
    public Boolean getCatalogEligible() {
        return catalogEligible;
    }
    public void setCatalogEligible(Boolean catalogEligible) {
        this.catalogEligible = catalogEligible;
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

    public List<ApplicationCredentialDTO> getAppCredentials() {
        return appCredentials;
    }
    public void setAppCredentials(List<ApplicationCredentialDTO> appCredentials) {
        this.appCredentials = appCredentials;
    }
    public Set<String> getApplicationTypes() {
        // Collections.emptySet() is immutable, so a caller that gets this empty fallback cannot
        // add to it. A set passed to setApplicationTypes is returned as the same reference.
        return applicationTypes != null ? applicationTypes : Collections.emptySet();
    }

    public void setApplicationTypes(Set<String> applicationTypes) {
        this.applicationTypes = applicationTypes;
    }
    public Object getOpProperties() {
        return opProperties;
    }

    public void setOpProperties(Object opProperties) {
        this.opProperties = opProperties;
    }

    /**
     * The type goes into serverType, and the inherited type field stays unset, so
     * DTOBase.getType() does not reflect it. Because DTOBase.copyTo calls setType(getType()),
     * copying another DTO into this one puts the source's type into serverType.
     */
    @Override
    public void setType(String type) {
        this.serverType = type;
    }
    public Object getCertificate() {
        return certificate;
    }
    public void setCertificate(Object certificate) {
        this.certificate = certificate;
    }

    /**
     * Nullable Boolean, so null (never set) is distinct from false.
     */
    public Boolean getUseCACertificate(){ return useCACertificate;}

    public void setUseCACertificate(Boolean useCACertificate){this.useCACertificate = useCACertificate;}
}
