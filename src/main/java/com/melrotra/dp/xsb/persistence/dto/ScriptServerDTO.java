/*
 * Holds connection details for a script server as a plain bean on top of DTOBase: host address,
 * port, OS type, a key authentication flag, and three Object slots that are stored and returned
 * exactly as given.
 */
package com.melrotra.dp.xsb.persistence.dto;

import javax.validation.constraints.NotNull;

public class ScriptServerDTO extends DTOBase {
	@NotNull
	private String hostAddress;
	private Integer portNumber;
	private String osType;
	private Boolean useKeyAuthentication;
	private Object osKey;
	private Object osUser;
	private Object opProperties;
	
	public String getHostAddress() {
		return hostAddress;
	}

	public void setHostAddress(String hostAddress) {
		this.hostAddress = hostAddress;
	}

	public Integer getPortNumber() {
		return portNumber;
	}

	public void setPortNumber(Integer portNumber) {
		this.portNumber = portNumber;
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

	/**
	 * The body is empty, so a type passed in is dropped and no field in this class is set.
	 */
	@Override
	public void setType(String type) {
	}
	
	public void setOpProperties(Object properties) {
		this.opProperties = properties;
		
	}
	public Object getOpProperties() {
		return this.opProperties;
	}
}
