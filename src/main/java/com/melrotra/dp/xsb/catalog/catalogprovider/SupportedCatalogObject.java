package com.melrotra.dp.xsb.catalog.catalogprovider;

import com.melrotra.dp.xsb.persistence.dto.DTOBase;

/**
 * A catalog object type a provider supports: its lower-case name and the DTO that describes it.
 */
public class SupportedCatalogObject {

	private String name;

	private DTOBase objectClass;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public DTOBase getObjectClass() {
		return objectClass;
	}

	public void setObjectClass(DTOBase objectClass) {
		this.objectClass = objectClass;
	}
}
