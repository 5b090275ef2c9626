/*
 * Carries the connection settings of one remote host resource: address, port, SSL flag, a JSON
 * properties string and credentials. Credentials sit in a map keyed by credential type.
 * setCredentials and getCredentials convert between that map and a list, and getUserName and
 * getPassword read its PRIMARY entry. Id and name delegate to DTOBase, and properties are parsed
 * into ResourceProperties only on request.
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

public class VsphereDTO extends DTOBase
{
	
	@NotNull
	private String 	hostAddress;    // it can be an IP address, or a fully qualified host name


	private String hostId;
	
	private String 	properties;  	// a JSON blob for storing info about the resource

	private Map<String,Object> appCredentials;

	private Map<CredentialDTO.CredentialType,CredentialDTO>  credMap;
	
	/**
	 * Defaults to true, so a new object uses SSL unless this is cleared.
	 */
	private boolean sslConnection =true;

	/**
	 * Zero is both the default and the lowest value validation accepts.
	 */
	@Min(0)
	private int portNumber=0;
	
	private String orgnization;

	private String siteId;

	private ObjWithHref user;
	
	public Long getVsphereId() {
		return super.getId();
	}
	
	public void setVsphereId(Long id) {
		super.setId(id);
	}


	public String getVsphereName() {
		return super.getName();
	}

	public void setVsphereName(String name) {
		super.setName(name);
	}

	public String getHostAddress() {
		return hostAddress;
	}

	public void  setHostAddress(String hostAddress) {
		this.hostAddress = hostAddress;
	}

	public String getHostId() {
		return hostId;
	}

	public void setHostId(String hostId) {
		this.hostId = hostId;
	}

	/**
	 * Returns null when no credentials are set or there is no PRIMARY entry; other credential
	 * types are ignored.
	 */
	public String getUserName() {
		if (credMap == null)
			return null;

		CredentialDTO x = credMap.get(CredentialDTO.CredentialType.PRIMARY);
		return x == null ? null : x.getUserName();
	}
	
	public String getPassword() {
		if (credMap == null)
			return null;

		CredentialDTO x = credMap.get(CredentialDTO.CredentialType.PRIMARY);
		return x == null ? null : x.getUserPassword();			
	}
	
	public String getProperties() {
		return properties;
	}
	
	public void setProperties(String properties) {
		this.properties = properties;
	}

	
	@Override
	public String toString() {
		return "Vsphere (" + getVsphereName() + ")";
	}


	/**
	 * Builds a new list on each call, empty when no credentials are set. Its order follows the
	 * HashMap, not the list given to setCredentials.
	 */
	public List<CredentialDTO> getCredentials() 
	{
		List<CredentialDTO> xList = new ArrayList<>();
        if (this.credMap != null) 
        	xList.addAll(this.credMap.values());
		return  xList;
	}
	
	public void setCredentials(List<CredentialDTO> credentials) 
	{
		int n= credentials==null? 0: credentials.size();
		// Null or empty input sets the map to null rather than to an empty map.
		if (n==0) {
			credMap=null;
			return;
		}
		this.credMap = new HashMap<> (n);
		// Entries sharing a credential type collapse into one, and the later entry wins, so two
		// PRIMARY credentials leave only the second.
		for (CredentialDTO x: credentials)
			this.credMap.put(x.getCredentialType(), x);		
	}
	
	@Override
    public void setType(String type) 
	{
		// Stores the string unchecked, unlike VsnapshotDTO, which limits type to its enum names.
		this.type = type;
	}
	
	public ResourceProperties retrievePropertiesAsObject() 
	{	
	   	// A null or empty string yields a fresh default ResourceProperties instead of being
	   	// parsed.
	   	if (this.properties == null  || this.properties.length() == 0)
    		 return new ResourceProperties(); 			
		return ResourceProperties.deserializeFromJSONString(this.properties);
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

	public String getSiteId() {
		return siteId;
	}

	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}

	public Map<String,Object> getAppCredentials() {
		return appCredentials;
	}

	public void setAppCredentials(Map<String,Object> appCredentials) {
		this.appCredentials = appCredentials;
	}

	public ObjWithHref getUser() {
		return user;
	}

	public void setUser(ObjWithHref user) {
		this.user = user;
	}

}
