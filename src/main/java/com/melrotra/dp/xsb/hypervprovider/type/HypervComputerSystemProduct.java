/*
 * Mutable holder of eight string properties of a host's hardware product, filled through setters
 * and read back through getters. No value is checked or converted, so each field stays null until
 * its setter runs.
 */
package com.melrotra.dp.xsb.hypervprovider.type;

/**
 * The host hardware product as the providers hand it on; its UUID identifies a registered host.
 */
public class HypervComputerSystemProduct {

	private String caption;
	private String description;
	private String identifyingNumber;
	private String name;
	private String skuNumber;
	/**
	 * Stays null until setUuid is called; nothing here checks its format or uniqueness.
	 */
	private String uuid;
	private String vendor;
	private String version;

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getIdentifyingNumber() {
		return identifyingNumber;
	}

	public void setIdentifyingNumber(String identifyingNumber) {
		this.identifyingNumber = identifyingNumber;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSkuNumber() {
		return skuNumber;
	}

	public void setSkuNumber(String skuNumber) {
		this.skuNumber = skuNumber;
	}

	/**
	 * Returns the value exactly as last set, or null if it was never set.
	 */
	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getVendor() {
		return vendor;
	}

	public void setVendor(String vendor) {
		this.vendor = vendor;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
