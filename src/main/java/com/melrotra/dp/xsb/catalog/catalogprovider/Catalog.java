package com.melrotra.dp.xsb.catalog.catalogprovider;

import java.util.Map;

/**
 * An interface to be implemented by catalog providers to support catalog multiplexing.
 */
public interface Catalog
{
    /**
     * Connect to a particular catalog instance.
     * 
     * @param connectionProperties the properties that identify a catalog provider instance.
     * 
     * @return A CatalogProvider instance to interact with a catalog provider instance.
     */
    DTOCatalogProvider connect( final Map<String, Object> connectionProperties );
    
    /**
     * Signal to the Catalog that the provided catalog provider instance is no longer needed and may be closed normally.
     * 
     * @param catalogProvider the CatalogProvider instance for the catalog provider instance that can be closed.
     */
    void disconnect( final DTOCatalogProvider catalogProvider );

    /**
     * Prepare the catalog before its first use.
     */
    void initializeCatalog();
}
