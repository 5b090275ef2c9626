package com.melrotra.dp.xsb.persistence.dto;

/**
 * A JSON schema of one object type of a catalog, kept in the system catalog by version.
 */
public class Schema extends DTOProviderBase {
	private String catalogName;
	private String objectName;
	private String version;
	private String jsonSchema;

	public String getCatalogName() {
		return catalogName;
	}

	public void setCatalogName(String catalogName) {
		this.catalogName = catalogName;
	}

	public String getObjectName() {
		return objectName;
	}

	public void setObjectName(String objectName) {
		this.objectName = objectName;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getJsonSchema() {
		return jsonSchema;
	}

	public void setJsonSchema(String jsonSchema) {
		this.jsonSchema = jsonSchema;
	}
}
