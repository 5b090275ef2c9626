/*
 * Two fixed strings: the catalog reference id and the name of the property used for date
 * filtering.
 */
package com.melrotra.dp.xsb.api.endeavour.catalog.generic.controller;

public final class CatalogConstants {
	public static final String CATALOG_REFERENCE_ID = "generic";
	public static final String DATE_FILTER_PROPERTY = "catalogTime";

	private CatalogConstants() {

	}
}
