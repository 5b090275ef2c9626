/*
 * Plain holder for one application server's stored fields, with getters and setters that neither
 * check nor convert, so any field may be null.
 */
package com.melrotra.dp.xsb.serviceprovider.common.application.domain;

/**
 * A registered application server as the application server registry reads it from the store.
 */
public class ApplicationServer {

	/**
	 * Kept as text; the registrar fills it with the id string it was asked for, which must parse
	 * as a long to reach the store.
	 */
	private String id;
	private String name;
	private String hostAddress;
	/**
	 * Boxed, so it stays null when never set.
	 */
	private Integer portNumber;
	private String osType;
	private String applicationType;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public void setPortNumber(Integer portNumber) {
		this.portNumber = portNumber;
	}

	public String getOsType() {
		return osType;
	}

	public void setOsType(String osType) {
		this.osType = osType;
	}

	public String getApplicationType() {
		return applicationType;
	}

	public void setApplicationType(String applicationType) {
		this.applicationType = applicationType;
	}
}
