/*
 * Holds a license schema's header fields and two maps of schema items. The NON_NULL inclusion
 * makes Jackson leave out every property that is still null, so a partly filled schema serializes
 * only the fields that were set.
 */
package com.melrotra.dp.xsb.api.endeavour.license.schema;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;

import java.util.Map;

/**
 * The license schema: its name, type, version and comment, and the schema items of the license
 * entities and data, keyed by item name.
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class LicenseSchemaResource extends BaseResourceSupport {

	/**
	 * Each header field is unset by default, so it is left out of the output until it is assigned.
	 */
	private String name;
	private String type;
	private String version;
	private String comment;
	/**
	 * An empty map is not null, so it is still written, as an empty object.
	 */
	private Map<String, LicenseSchemaItem> licenseEntities;
	private Map<String, LicenseSchemaItem> licenseData;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public Map<String, LicenseSchemaItem> getLicenseEntities() {
		return licenseEntities;
	}

	public void setLicenseEntities(Map<String, LicenseSchemaItem> licenseEntities) {
		this.licenseEntities = licenseEntities;
	}

	public Map<String, LicenseSchemaItem> getLicenseData() {
		return licenseData;
	}

	public void setLicenseData(Map<String, LicenseSchemaItem> licenseData) {
		this.licenseData = licenseData;
	}
}
