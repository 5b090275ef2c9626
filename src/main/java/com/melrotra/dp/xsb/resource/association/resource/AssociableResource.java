package com.melrotra.dp.xsb.resource.association.resource;

import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;

/**
 * A resource that associations (SLAs, options) are applied to: its href, id, catalog metadata path and catalog object.
 */
public class AssociableResource {

	private String href;
	private String id;
	private String metadataPath;
	private DTOProviderBase dto;

	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMetadataPath() {
		return metadataPath;
	}

	public void setMetadataPath(String metadataPath) {
		this.metadataPath = metadataPath;
	}

	public DTOProviderBase getDto() {
		return dto;
	}

	public void setDto(DTOProviderBase dto) {
		this.dto = dto;
	}
}
