package com.melrotra.dp.xsb.catalog.catalogprovider;

/**
 * One field definition of an object schema (JSON tag "type" of SupportedObjectSchema).
 */
public class SupportedObjectField {

	private String type;

	public String getType() {
		return type;
	}
}
