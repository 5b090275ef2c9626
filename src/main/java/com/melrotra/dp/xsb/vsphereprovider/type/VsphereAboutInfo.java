/*
 * A mutable holder of fourteen text values about a server, each kept in a private field with a
 * plain getter and setter and no other logic.
 */
package com.melrotra.dp.xsb.vsphereprovider.type;

/**
 * No constructor is declared, so the default one leaves every field null until its setter runs;
 * nothing checks values, and null, empty or repeated sets are stored as given, the last one
 * winning.
 */
public class VsphereAboutInfo {
	private String apiType;
	private String apiVersion;
	private String build;
	private String fullName;
	private String instanceUuid;
	private String licenseProductName;
	private String licenseProductVersion;
	private String localeBuild;
	private String localeVersion;
	private String name;
	private String osType;
	private String productLineId;
	private String vendor;
	private String version;

	/**
	 * The class defines no equals or hashCode, so two instances with the same values still differ
	 * under equals and in hash-based collections.
	 */
	public String getApiType() {
		return apiType;
	}

	public void setApiType(String apiType) {
		this.apiType = apiType;
	}

	public String getApiVersion() {
		return apiVersion;
	}

	public void setApiVersion(String apiVersion) {
		this.apiVersion = apiVersion;
	}

	public String getBuild() {
		return build;
	}

	public void setBuild(String build) {
		this.build = build;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getInstanceUuid() {
		return instanceUuid;
	}

	public void setInstanceUuid(String instanceUuid) {
		this.instanceUuid = instanceUuid;
	}

	public String getLicenseProductName() {
		return licenseProductName;
	}

	public void setLicenseProductName(String licenseProductName) {
		this.licenseProductName = licenseProductName;
	}

	public String getLicenseProductVersion() {
		return licenseProductVersion;
	}

	public void setLicenseProductVersion(String licenseProductVersion) {
		this.licenseProductVersion = licenseProductVersion;
	}

	public String getLocaleBuild() {
		return localeBuild;
	}

	public void setLocaleBuild(String localeBuild) {
		this.localeBuild = localeBuild;
	}

	public String getLocaleVersion() {
		return localeVersion;
	}

	public void setLocaleVersion(String localeVersion) {
		this.localeVersion = localeVersion;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOsType() {
		return osType;
	}

	public void setOsType(String osType) {
		this.osType = osType;
	}

	public String getProductLineId() {
		return productLineId;
	}

	public void setProductLineId(String productLineId) {
		this.productLineId = productLineId;
	}

	public String getVendor() {
		return vendor;
	}

	public void setVendor(String vendor) {
		this.vendor = vendor;
	}

	/**
	 * Versions are held as text, so String comparison orders them by character, not number:
	 * "10.0".compareTo("6.7") is negative because '1' sorts before '6'.
	 */
	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
