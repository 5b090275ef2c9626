/*
 * Adds a caption, a description and a static-MAC flag to the properties inherited from
 * CimResourceAllocationSettingData; the accessors only store and return values.
 */
package com.melrotra.dp.xsb.hypervprovider.type.wmi;

/**
 * Msvm_EmulatedEthernetPortSettingData: a legacy network adapter; the rest of its properties are those of CimResourceAllocationSettingData.
 */
public class MsvmEmulatedEthernetPortSettingData extends CimResourceAllocationSettingData {

	private String caption;
	private String description;
	/**
	 * Primitive boolean, so it starts as false. Unlike the boxed fields elsewhere, an unset value
	 * cannot be told apart from false.
	 */
	private boolean staticMacAddress;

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

	public boolean isStaticMacAddress() {
		return staticMacAddress;
	}

	public void setStaticMacAddress(boolean staticMacAddress) {
		this.staticMacAddress = staticMacAddress;
	}
}
