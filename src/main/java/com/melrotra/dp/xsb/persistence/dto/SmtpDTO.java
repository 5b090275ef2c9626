/*
 * Carries SMTP server settings: host, port, timeout, SSL flag, organisation, linked user and
 * certificate references, a JSON properties string and a record version. User name and password
 * are not plain fields but live in the PRIMARY entry of a map of CredentialDTO objects keyed by
 * credential type. The user name and password setters create that entry on demand and raise
 * credentialsUpdated, while setCredentials replaces the whole map and leaves the flag alone.
 */
package com.melrotra.dp.xsb.persistence.dto;

import com.melrotra.dp.xsb.commons.ResourceProperties;
import com.melrotra.dp.xsb.commons.type.ObjWithHref;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;

public class SmtpDTO extends DTOBase {

	@NotNull
	private String hostAddress;

	private String hostId;

	private String properties;

	private boolean credentialsUpdated = false;
	/**
	 * This stays null until a credential is written or a non-empty list is passed to
	 * setCredentials, and readers treat null as having no credentials.
	 */
	private Map<CredentialDTO.CredentialType, CredentialDTO> credMap;

	private boolean sslConnection = true;

	@Min(0)
	private int portNumber = 0;

	@Min(1000)
	private int timeout = 1000;

	private String orgnization;

	private ObjWithHref user;

	private ObjWithHref certificate;

	private long recordVersion = 0;

	/**
	 * Initializes the credential map with an empty primary credential if it is not set yet.
	 */
	private void initCredentialStore() {

		// Adjust the auth store if not initialized
		if (credMap != null && credMap.containsKey(CredentialDTO.CredentialType.PRIMARY)) {
			// An existing PRIMARY entry is kept as it is, so a user name set earlier survives a
			// later setPassword call.
			return;
		}

		if (credMap == null) {
			credMap = new HashMap<>();
		}
		CredentialDTO x;

		// Prepare the primary credential
		x = new CredentialDTO();
		// The new entry is tagged PRIMARY and as an SMTP resource, and it holds no user name or
		// password until the caller sets one.
		x.setCredentialType(CredentialDTO.CredentialType.PRIMARY);
		x.setResourceType(DTOType.SMTP.name());
		credMap.put(CredentialDTO.CredentialType.PRIMARY, x);

	}

	public Long getSmtpId() {

		return super.getId();
	}

	public void setSmtpId(Long id) {

		super.setId(id);
	}

	public String getSmtpName() {

		return super.getName();
	}

	public void setSmtpName(String name) {

		super.setName(name);
	}

	public String getHostAddress() {

		return hostAddress;
	}

	public void setHostAddress(String hostAddress) {

		this.hostAddress = hostAddress;
	}

	public String getHostId() {

		return hostId;
	}

	public void setHostId(String hostId) {

		this.hostId = hostId;
	}

	public String getUserName() {

		// Returns null until a credential is set, or when the map holds no PRIMARY entry.
		if (credMap == null) {
			return null;
		}

		CredentialDTO x = credMap.get(CredentialDTO.CredentialType.PRIMARY);
		return (x == null) ? null : x.getUserName();
	}

	public void setUserName(String userName) {

		// This guarantees a PRIMARY entry exists, so the lookup below cannot return null. For
		// example, after setCredentials with only a non-PRIMARY credential, this adds an empty
		// PRIMARY entry beside it.
		this.initCredentialStore();
		CredentialDTO x = credMap.get(CredentialDTO.CredentialType.PRIMARY);
		x.setUserName(userName);

		this.credentialsUpdated = true;
	}

	public String getPassword() {

		if (credMap == null) {
			return null;
		}

		CredentialDTO x = credMap.get(CredentialDTO.CredentialType.PRIMARY);
		return (x == null) ? null : x.getUserPassword();
	}

	public void setPassword(String password) {

		this.initCredentialStore();
		CredentialDTO x = credMap.get(CredentialDTO.CredentialType.PRIMARY);
		x.setUserPassword(password);

		this.credentialsUpdated = true;
	}

	public String getProperties() {

		return properties;
	}

	public void setProperties(String properties) {

		this.properties = properties;
	}

	public boolean isCredentialsUpdated() {

		return credentialsUpdated;
	}

	@Override
	public String toString() {

		return "Smtp (" + this.getSmtpName() + ")";
	}

	public List<CredentialDTO> getCredentials() {

		// Each call builds a new list from the map values, so adding to or removing from the list
		// leaves the map unchanged. The order follows HashMap iteration, not insertion order.
		List<CredentialDTO> xList = new ArrayList<>();
		if (credMap != null) {
			xList.addAll(credMap.values());
		}
		return xList;
	}

	/**
	 * Null or empty input resets the map to null, after which getUserName and getPassword return
	 * null. Each credential is keyed by its own type, so if two share a type the later one in the
	 * list wins. credentialsUpdated is left unchanged.
	 */
	public void setCredentials(List<CredentialDTO> credentials) {

		int n = credentials == null ? 0 : credentials.size();
		if (n == 0) {
			// Clean
			credMap = null;
			return;
		}

		// Create
		credMap = new HashMap<>(n);
		for (CredentialDTO x : credentials) {
			credMap.put(x.getCredentialType(), x);
		}
	}

	@Override
	public void setType(String type) {

		this.type = type;

	}

	public ResourceProperties retrievePropertiesAsObject() {

		// A null or zero-length string yields a new empty ResourceProperties instead of being
		// parsed as JSON.
		if (this.properties == null || this.properties.length() == 0) {
			return new ResourceProperties();
		} else {
			return ResourceProperties.deserializeFromJSONString(this.properties);
		}

	}

	public int getPortNumber() {

		return portNumber;
	}

	public void setPortNumber(int portNumber) {

		this.portNumber = portNumber;
	}

	public int getTimeout() {

		return timeout;
	}

	public void setTimeout(int timeout) {

		this.timeout = timeout;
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

	public ObjWithHref getUser() {
		return user;
	}

	public void setUser(ObjWithHref user) {
		this.user = user;
	}

	public ObjWithHref getCertificate() {
		return certificate;
	}

	public void setCertificate(ObjWithHref certificate) {
		this.certificate = certificate;
	}

	public long getRecordVersion() {

		return recordVersion;
	}

	public void setRecordVersion(long recordVersion) {

		this.recordVersion = recordVersion;
	}

}
