/*
 * Holds shared string constants for this catalog service's controllers; it only exposes static
 * fields.
 */
package com.melrotra.dp.xsb.api.endeavour.catalog.applicationms.controller;

public final class CatalogConstants {

    /**
     * Private constructor prevents instantiation.
     */
    private CatalogConstants() {
    }

    public static final String DATE_FILTER_PROPERTY = "catalogTime";
    public static final String CATALOG_REFERENCE_ID = "applicationms";

}
