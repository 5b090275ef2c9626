/*
 * Holds the connection settings for one vCloud endpoint (host, port, SSL switch, organization) and
 * its credentials, reusing the inherited id and name as the vCloud id and name. Credentials sit in
 * a map keyed by credential type. The user-name and password accessors read and write only the
 * PRIMARY entry, and the setters create that entry on first write through initCredentialStore.
 * setCredentials replaces the whole map, so calling it after setUserName or setPassword discards
 * those values unless the list carries a PRIMARY entry.
 */
package com.melrotra.dp.xsb.persistence.dto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;

import com.melrotra.dp.xsb.persistence.dto.CredentialDTO.CredentialType;

public class VcloudDTO extends DTOBase {

    @NotNull
    private String host;

    /**
     * Set to true by setUserName and setPassword; no shown method resets it, so once either is
     * called it stays true for the life of the object.
     */
    private boolean credentialsUpdated = false;

    /**
     * Null until a credential is written or a non-empty list is loaded; holds at most one
     * credential per type, since entries are keyed by their type.
     */
    private Map<CredentialType, CredentialDTO> credMap;

    private boolean sslConnection = true;

    @Min(0)
    private int portNumber = 0;

    private String orgnization;

    /**
     * Keeps an existing map, so credentials loaded by setCredentials survive, and adds a PRIMARY
     * entry tagged with the VCLOUD resource type when it has none.
     */
    private void initCredentialStore() {
        if (credMap != null && credMap.containsKey(CredentialType.PRIMARY)){
            return;
        }

        if (credMap == null){
            credMap = new HashMap<>();
        }

        CredentialDTO credential = new CredentialDTO();
        credential.setCredentialType(CredentialType.PRIMARY);
        credential.setResourceType(DTOType.VCLOUD.name());

        credMap.put(CredentialType.PRIMARY, credential);
    }

    public Long getVcloudId() {
        return super.getId();
    }

    public void setVcloudId(Long id) {
        super.setId (id);
    }

    public String getVcloudName() {
        return super.getName();
    }

    public void setVcloudName(String name) {
        super.setName (name);
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    /**
     * Returns null until some credential exists, or when the map holds no PRIMARY entry.
     */
    public String getUserName() {
        if (credMap == null){
            return null;
        }
        CredentialDTO credential = credMap.get(CredentialType.PRIMARY);
        return credential == null ? null : credential.getUserName();
    }

    public void setUserName(String userName) {
        initCredentialStore();
        CredentialDTO credential = credMap.get(CredentialType.PRIMARY);
        credential.setUserName(userName);
        credentialsUpdated = true;
    }

    public String getPassword() {
        if (credMap == null){
            return null;
        }
        CredentialDTO credential = credMap.get(CredentialType.PRIMARY);
        return credential == null ? null : credential.getUserPassword();
    }

    public void setPassword(String password) {
        initCredentialStore();
        CredentialDTO credential = credMap.get(CredentialType.PRIMARY);
        credential.setUserPassword(password);
        credentialsUpdated = true;
    }

    public boolean isCredentialsUpdated() {
        return credentialsUpdated;
    }

    @Override
    public String toString() {
        return "Vcloud (" + this.getVcloudName() + ")";
    }

    /**
     * Builds a fresh list on each call, so adding to or removing from it leaves the map alone, but
     * its elements are the stored CredentialDTO objects themselves; order follows HashMap
     * iteration.
     */
    public List<CredentialDTO> getCredentials() {
        List<CredentialDTO> credentialList = new ArrayList<>();
        if (credMap != null){
            credentialList.addAll(credMap.values());
        }
        return credentialList;
    }

    public void setCredentials(List<CredentialDTO> credentials) {
        // A null or empty list sets the map to null, after which getUserName and getPassword
        // return null. With duplicate types, a later element replaces an earlier one, so two
        // PRIMARY entries leave only the second.
        int n = (credentials == null) ? 0 : credentials.size();
        if ( n == 0 ) {
            credMap  = null;
            return;
        }

        credMap = new HashMap<>(n);

        for ( CredentialDTO cred : credentials ) {
            credMap.put (cred.getCredentialType(), cred);
        }
    }

    @Override
    public void setType(String type) {
    	this.type = type;
    }

	public int getPortNumber() {
		return portNumber;
	}

	public void setPortNumber(int portNumber) {
		this.portNumber = portNumber;
	}

	public boolean isSSLConnection() {
		return sslConnection;
	}

	public void setSSLConnection(boolean sslConnection) {
		this.sslConnection = sslConnection;
	}

	public String getOrgnization() {
		return orgnization;
	}

	public void setOrgnization(String orgnization) {
		this.orgnization = orgnization;
	}

}
