/*
 * Pairs a catalog name with a CatalogAssociation and delegates the name, key, type, location and
 * extInfo getters to it. catalogAssociation must be set before any of those getters is called, or
 * they throw a NullPointerException.
 */
package com.melrotra.dp.xsb.api.endeavour.catalog.commons.domain;

import com.melrotra.dp.xsb.persistence.dto.CatalogAssociation;

import java.util.Map;

public class BaseCatalogAssociation {
	private String catalogName;
	private CatalogAssociation catalogAssociation;

	public CatalogAssociation getCatalogAssociation() {
		return catalogAssociation;
	}

	public void setCatalogAssociation(CatalogAssociation catalogAssociation) {
		this.catalogAssociation = catalogAssociation;
	}

	public String getName() {
		return this.catalogAssociation.getName();
	}
	
	public String getPrimaryKey() {
		return this.catalogAssociation.getPrimaryKey();
	}

	public String getType() {
		return this.catalogAssociation.getType();
	}
	
	public String getLocation() {
		return this.catalogAssociation.getLocation();
	}
	
	public Map<String,Object> getExtInfo() {
		return this.catalogAssociation.getExtInfo();		
	}
	public String getCatalogName() {
		return catalogName;
	}

	public void setCatalogName(String catalogName) {
		this.catalogName = catalogName;
	}
	
	/**
	 * Returns the "_associated_object" entry from extInfo. It gives null when the map is null,
	 * when the key is absent, or when the stored value is null.
	 */
	public Object getAssociatedObject() {
		
		Map<String,Object> extinfo = this.catalogAssociation.getExtInfo();
		if (null!=extinfo&& extinfo.containsKey("_associated_object")) {
			return extinfo.get("_associated_object");
		}
		return null;
		
	}
}
