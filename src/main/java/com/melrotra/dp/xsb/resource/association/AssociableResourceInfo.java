package com.melrotra.dp.xsb.resource.association;

/**
 * One node of a resource's metadata path: the path up to it, its type and its id.
 */
public class AssociableResourceInfo {

	private String metadataPath;
	private String type;
	private String id;

	public AssociableResourceInfo() {
	}

	public AssociableResourceInfo(String metadataPath, String type, String id) {
		this.metadataPath = metadataPath;
		this.type = type;
		this.id = id;
	}

	public String getMetadataPath() {
		return metadataPath;
	}

	public void setMetadataPath(String metadataPath) {
		this.metadataPath = metadataPath;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
