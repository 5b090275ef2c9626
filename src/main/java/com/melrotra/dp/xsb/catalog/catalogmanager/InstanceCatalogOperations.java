package com.melrotra.dp.xsb.catalog.catalogmanager;

import java.util.List;

/**
 * Interface exposed from XSB to perform operation on catalog
 */
public interface InstanceCatalogOperations extends CatalogOperations
{

	/**
	 * Sets the Root element key-value pair for the Catalog session.  
	 * 
	 * @param rootElementKeys
	 */
	public void setRootElements(Object... rootElementKeys);

	/**
	 * Retrieves list of all CollectionInstance
	 * 
	 * @param instanceName
	 * @return list of {@link CollectionInstance}
	 */
	public List<CollectionInstance> getCollectionInstances(String instanceName);

	/**
	 * Removes CollectionInstance from database
	 * 
	 * @param instance
	 */
	public void removeCollectionInstance(CollectionInstance instance);
	
	/**
	 * InstanceName & InstanceID are used to create a session of datasets.
	 * 
	 * @param instanceName
	 * @param instanceID
	 * @param sessionOnly
	 */
	public void createSession(String instanceName, Long instanceID, Boolean sessionOnly);
	
	/**
	 * Deletes the session.
	 */
	public void deleteSession();
}
