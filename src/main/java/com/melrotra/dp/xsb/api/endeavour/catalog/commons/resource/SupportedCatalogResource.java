/*
 * Holds one catalog entry's id, display name, type and provider name as plain get/set fields.
 * SupportedCatalogAssembler fills them, sets type to "folder", takes the name from the provider's
 * message for the catalog name, and attaches the links.
 */
package com.melrotra.dp.xsb.api.endeavour.catalog.commons.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;
import com.melrotra.dp.xsb.commons.annotations.ECJsonProperty;

/**
 * One entry of a catalog listing, shown as a folder with links to its children.
 */
public class SupportedCatalogResource extends BaseResourceSupport {

	/**
	 * SupportedCatalogAssembler fills this from the catalog's getName(), while the entry's links
	 * are built from getId().
	 */
	@ECJsonProperty(name = "id") private String objectId;
	private String name;
	private String type;
	private String catalogProvider;

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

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

	public String getCatalogProvider() {
		return catalogProvider;
	}

	public void setCatalogProvider(String catalogProvider) {
		this.catalogProvider = catalogProvider;
	}
}
