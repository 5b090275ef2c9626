package com.melrotra.dp.xsb.catalog.catalogprovider;

import java.util.Map;

/**
 * A generic interface for factories that handle the creation/allocation of catalog provider instances. 
 */
public interface CatalogInstanceFactory
{
    /**
     * A property name that can be used to identify the name of the catalog provider being requested.
     */
    String NAME_PROPERTY = "com.melrotra.dp.xsb.catalog.catalogprovider.name";
    
    /**
     * Get a catalog provider instance.
     * 
     * @param name the non-human-presentable name of the catalog provider to use.
     * @param description a human-presentable description of the name.
     * 
     * @return the Catalog that encapsulates the catalog implementation.
     */
    Catalog getCatalog( final String name, final Map<String, String> description );
}
