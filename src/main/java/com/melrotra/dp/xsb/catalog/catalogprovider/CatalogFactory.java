package com.melrotra.dp.xsb.catalog.catalogprovider;

import java.util.Map;

/**
 * An interface implemented by a Catalog based on a catalog provider name or interface.
 */
public interface CatalogFactory
{
    /**
     * Get a catalog for a catalog provider.
     * 
     * @param name the non-human-presentable name of the catalog provider to use.
     * @param description a human-presentable description of the name.
     * 
     * @return the Catalog instance that encapsulates the catalog provider.
     */
    Catalog getCatalog( final String name, final Map<String, String> description );
}
