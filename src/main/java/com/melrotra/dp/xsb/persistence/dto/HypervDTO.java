/*
 * Describes one hypervisor host connection on top of DTOBase: address, host id, port, SSL flag,
 * authentication scheme, version, site and a JSON properties string. Credentials live in a map
 * keyed by credential type. The user name and password accessors read and write only the PRIMARY
 * entry; on first write they create it through initCredentialStore and raise credentialsUpdated.
 * setCredentials and getCredentials exchange the whole map as a list.
 */
package com.melrotra.dp.xsb.persistence.dto;

import com.melrotra.dp.xsb.commons.ResourceProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;

public class HypervDTO extends DTOBase {
    @NotNull
    private String hostAddress;
    private String hostId;
    private String properties;

    // Set whenever the user name or password is changed through this object
    private boolean credentialsUpdated = false;
    /**
     * Keyed by type, so it holds at most one credential per type. It stays null until a user name
     * or password is written or setCredentials receives a non-empty list.
     */
    private Map<CredentialDTO.CredentialType, CredentialDTO> credMap;

    private boolean sslConnection = true; //Use ssl unless otherwise instructed
    /**
     * Bean validation rejects negative ports, and 0 is the default.
     */
    @Min(value=0)
    private int portNumber = 0;
    private String authScheme;
    private String version;
    private String siteId;

    /**
     * Creates the map with an empty PRIMARY credential tagged with the HYPERV resource type. If a
     * map already exists it is kept, and the PRIMARY credential is added only if missing.
     */
    private void initCredentialStore() {
        // Returning here keeps an existing PRIMARY credential with its user name and password
        // intact.
        if (credMap != null && credMap.get(CredentialDTO.CredentialType.PRIMARY) != null)
            return;

        if (credMap == null)
            credMap = new HashMap<CredentialDTO.CredentialType, CredentialDTO>();

        CredentialDTO x = new CredentialDTO();
        x.setCredentialType(CredentialDTO.CredentialType.PRIMARY);
        x.setResourceType(DTOType.HYPERV.name());
        credMap.put(CredentialDTO.CredentialType.PRIMARY, x);
    }

    public Long getHypervId() { return super.getId(); }
    public void setHypervId(Long id) { super.setId(id); }

    public String getHypervName() { return super.getName(); }
    public void setHypervName(String name) { super.setName(name); }

    public String getHostAddress() { return hostAddress; }
    public void setHostAddress(String hostAddress) { this.hostAddress = hostAddress; }

    public String getHostId() { return hostId; }
    public void setHostId(String hostId) { this.hostId = hostId; }

    public String getUserName() {
        // Reads never create the map or the PRIMARY entry; if either is missing the result is
        // null.
        if (credMap == null)
            return null;

        CredentialDTO x = credMap.get(CredentialDTO.CredentialType.PRIMARY);
        return (x == null) ? null : x.getUserName();
    }

    public void setUserName(String userName) {
        // After initCredentialStore the PRIMARY entry exists, so x is not null here. The flag is
        // set even when the new value is null or equals the old one.
        initCredentialStore();
        CredentialDTO x = credMap.get(CredentialDTO.CredentialType.PRIMARY);
        x.setUserName(userName);
        credentialsUpdated=true;
    }

    public String getPassword() {
        if (credMap == null)
            return null;

        CredentialDTO x = credMap.get(CredentialDTO.CredentialType.PRIMARY);
        return (x == null) ? null : x.getUserPassword();
    }

    public void setPassword(String password) {
        initCredentialStore();
        CredentialDTO x = credMap.get(CredentialDTO.CredentialType.PRIMARY);
        x.setUserPassword(password);
        credentialsUpdated =true;
    }

    public String getProperties() { return properties; }
    public void setProperties(String properties) { this.properties = properties; }

    public boolean isCredentialsUpdated() { return credentialsUpdated; }

    public String toString() { return "Hyperv (" + getHypervName() + ")"; }

    public List<CredentialDTO> getCredentials() {
        // Builds a fresh list on each call, in HashMap iteration order. Adding to or removing from
        // it leaves the map unchanged, though the credential objects themselves are shared.
        ArrayList<CredentialDTO> xList = new ArrayList<CredentialDTO>();
        if (credMap != null)
            xList.addAll(credMap.values());

        return xList;
    }

    public void setCredentials(List<CredentialDTO> credentials) {
        // A null or empty list resets the map to null. Otherwise the map is rebuilt, and a later
        // credential of the same type replaces an earlier one, so [PRIMARY a, PRIMARY b] keeps
        // only b. credentialsUpdated is not touched.
        int n = (credentials == null) ? 0 : credentials.size();
        if (n == 0) {
            credMap = null;
            return;
        }

        credMap = new HashMap<CredentialDTO.CredentialType, CredentialDTO>(n);
        for (CredentialDTO x : credentials) credMap.put(x.getCredentialType(), x);
    }

    public void setType(String type) { this.type = type; }

    public ResourceProperties retrievePropertiesAsObject() {
        // A null or empty string yields a new empty ResourceProperties without any parsing.
        if ((properties==null) || (properties.length()==0)) return new ResourceProperties();
        return ResourceProperties.deserializeFromJSONString(properties);
    }

    public int getPortNumber() { return portNumber; }
    public void setPortNumber(int portNumber) { this.portNumber = portNumber; }

    public boolean isSSLConnection() { return sslConnection; }
    public void setSSLConnection(boolean sslConnection) { this.sslConnection = sslConnection; }

    public String getAuthScheme() { return authScheme; }
    public void setAuthScheme(String authScheme) { this.authScheme = authScheme; }

    public String getVersion() { return version; }
    public void setVersion(String version) { this.version = version; }

    public String getSiteId() { return siteId; }
    public void setSiteId(String siteId) { this.siteId = siteId; }
}
