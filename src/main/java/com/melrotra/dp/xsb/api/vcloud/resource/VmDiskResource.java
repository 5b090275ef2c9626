/*
 * Holds one VM hard disk as a Jackson bean with an id, element name, description and size.
 */
package com.melrotra.dp.xsb.api.vcloud.resource;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;

/**
 * A hard disk of a VM of a vCloud Director for translation to a json with hateoas.
 */
public class VmDiskResource extends BaseResourceSupport {

	/**
	 * Serialized under the JSON key "id" rather than "diskId".
	 */
	@JsonProperty("id")
	private String diskId;
	private String elementName;
	private String description;
	/**
	 * A long, so sizes above 2147483647 fit. An unset size reads as 0.
	 */
	private long diskSize;

	public String getDiskId() {
		return diskId;
	}

	public void setDiskId(String diskId) {
		this.diskId = diskId;
	}

	public String getElementName() {
		return elementName;
	}

	public void setElementName(String elementName) {
		this.elementName = elementName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public long getDiskSize() {
		return diskSize;
	}

	public void setDiskSize(long diskSize) {
		this.diskSize = diskSize;
	}
}
