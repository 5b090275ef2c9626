/*
 * Holds the connection settings of one host: address, host id, port, SSL flag, owning user link,
 * organization, site and a JSON properties string. The id and name live in DTOBase and are reached
 * through the IBM-prefixed wrappers. retrievePropertiesAsObject turns the stored string into a
 * ResourceProperties object when it is needed.
 */
package com.melrotra.dp.xsb.persistence.dto;

import com.melrotra.dp.xsb.commons.ResourceProperties;
import com.melrotra.dp.xsb.commons.type.ObjWithHref;

import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;

/**
 * Representation of a Data Container (e.g. IBMSVC)
 * 
 * 
 */
public class IBMSVCDTO extends DTOBase{

	/**
	 * Bean Validation rejects a null address when a validator checks this object; nothing in the
	 * class itself enforces it.
	 */
	@NotNull
	private String hostAddress;
	private String hostId;
	private ObjWithHref user;
	private String properties;
	/**
	 * New objects use an SSL connection unless the setter turns it off.
	 */
	private boolean sslConnection=true;

	@Min(value=0)
	private int portNumber=0;
	private String orgnization;
	private String siteId;


	/* Readability wrappers*/	
	public Long getIBMId() {
		return super.getId();
	}
	public void setIBMId(Long id) {
		super.setId(id);
	}
	
	public String getIBMName() {
		return super.getName();
	}
	public void setIBMName(String name) {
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

	public ObjWithHref getUser() {
		return user;
	}


	public void setUser(ObjWithHref user) {
		this.user = user;
	}


	public String getProperties() {
		return properties;
	}

	public void setProperties(String properties) {
		this.properties = properties;
	}
	
	

	@Override
	public String toString() {
		return "IBM (" + getIBMName() +")";
	}

	/**
	 * Stores the type string as given, with no check against any enum.
	 */
	@Override
	public void setType(String type) {
		this.type = type;
	}
	/**
	 * Helper for getting the properties object.   This method is not a true constructor of  the properties attribute.
	 */
	public ResourceProperties retrievePropertiesAsObject()
	{
		// Null and empty strings both give a fresh empty ResourceProperties; otherwise the JSON is
		// parsed anew on every call, so edits to the returned object never reach the properties
		// field.
		if(properties != null && properties.length() != 0) {
			return ResourceProperties.deserializeFromJSONString(properties);
		}else {
			return new ResourceProperties();
		}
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
	public void setSSLConnection(boolean sSLConnection) {
		this.sslConnection = sSLConnection;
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

}
