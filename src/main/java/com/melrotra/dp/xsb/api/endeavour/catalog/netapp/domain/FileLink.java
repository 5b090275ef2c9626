package com.melrotra.dp.xsb.api.endeavour.catalog.netapp.domain;

/**
 * A link of a NetApp file to another copy of it: the link's type and the path it points at.
 */
public class FileLink {

	private String type;
	private String path;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
