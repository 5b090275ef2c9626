package com.melrotra.dp.xsb.serviceprovider.catalog.netapp;

import java.util.List;

/**
*
* Interface to retrieve objects from Netapp provider.
* 
*/
public interface GetProviderObjects {
	
	/**
	 * Catalogs the provider objects
	 * 
	 * @return Catalogue statistics
	 */
	public List<CatalogingStats> catalogProviderObject();
	
	/**
	 * Retrieve the provider object name
	 * 
	 * @return the provider object name
	 */
	public abstract String getProviderObjectName();
}
