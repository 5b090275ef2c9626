/*
 * Adds a catalog kind and a free-form option map to the inherited DTO fields, with no logic beyond
 * storing them.
 */
package com.melrotra.dp.xsb.persistence.dto;

import java.util.HashMap;
import java.util.Map;

/**
 * A catalog database: its name, kind and options (e.g. "RootElementName", "Sharding",
 * "ShardKey").
 */
public class CatalogDTO extends DTOBase {

	public static enum CatalogType {
		GENERIC, VERSIONS, JOBINSTANCE
	}

	private CatalogType catalogType;
	/**
	 * Starts as an empty HashMap so setOption works on a new object; after setOptions(null),
	 * setOption throws NullPointerException.
	 */
	private Map<String, Object> options = new HashMap<String, Object>();

	public CatalogType getCatalogType() {
		return catalogType;
	}

	public void setCatalogType(CatalogType catalogType) {
		this.catalogType = catalogType;
	}

	public Map<String, Object> getOptions() {
		return options;
	}

	public void setOptions(Map<String, Object> options) {
		this.options = options;
	}

	public void setOption(String key, Object value) {
		options.put(key, value);
	}

	@Override
	public void setType(String type) {
		this.type = type;
	}
}
