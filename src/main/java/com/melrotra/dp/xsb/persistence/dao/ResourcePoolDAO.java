package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.AggregationDTO;
import com.melrotra.dp.xsb.persistence.dto.ResourcePoolDTO;
import com.melrotra.dp.xsb.persistence.dto.ResourcePoolSearchCriteria;

import java.util.List;

/**
 * ResourcePool data access object
 */
public interface ResourcePoolDAO extends GenericDAO<Long, ResourcePoolDTO>
{
    /**
     * Returns a primitive long, so the count can never be null, unlike the Long-valued
     * getObjectCount in other DAOs. This interface has the same layout as RoleDAO and UserDAO: a
     * count, a criteria search with a restriction width, and a criteria delete that returns
     * affected rows rather than objects. It also has add, get, update and delete by id, the sort
     * and update field name lists, and aggregate over a millisecond date range.
     */
    public long getTotalResourcePoolCount ();

	/**
	 * Execute a search for Resource Pools based on the search criteria and restriction width
	 *
	 * @param searchCriteria
	 * @param restrictionWidth
	 */
	public List<ResourcePoolDTO> executeSearch (ResourcePoolSearchCriteria searchCriteria, long restrictionWidth);

	/**
	 * Delete representation of Resource Pool in db and forward delete to XSB<br>
	 * Search parameters are passed to the delete operation filter.
	 *
	 * @param searchCriteria search criteria
	 * @return number of rows deleted, not necessarily object count, as this is a SQL op and may affect other areas as well.
	 */
	public long delete (ResourcePoolSearchCriteria searchCriteria);

	/**
	 * Add an entry in the XSB DB for this resource pool.
	 *
	 * @param resourcePool containing the details to initialize the new resource pool
	 */
	public Long addResourcePool (ResourcePoolDTO resourcePool);

	/**
	 * This method looks up resource pool object from local database and returns it to caller.
	 *
	 * @param resourcePool object to be searched
	 * @return resource pool object
	 */
	public Object createResourcePool (ResourcePoolDTO resourcePool);

	/**
	 * This method looks up resource pool object from local database and returns it to caller.
	 *
	 * @param resourcePoolId identifier for resource pool
	 * @return resource pool object
	 */
	public ResourcePoolDTO getResourcePool (Long resourcePoolId);

	/**
	 * Delete the resource pool from local database.
	 *
	 * @param resourcePoolId identifier for resource pool
	 */
	public void deleteResourcePool (Long resourcePoolId);

	/**
	 * Update the resource pool. Find the resource pool by id, update with the passed in resource pool object, and save to database.
	 *
	 * @param existingResourcePoolId existing resource pool DTO id
	 * @param resourcePool DTO with updates
	 * @return entity object for updated resource pool
	 */
	public ResourcePoolDTO updateResourcePool (Long existingResourcePoolId, ResourcePoolDTO resourcePool);

	/**
	 * Search for resource pools applying restrictions in search string
	 *
	 * @param resourcePoolSearchCriteria		search criteria
	 * @return	list of resource pool objects
	 */
	public List<ResourcePoolDTO> searchResourcePools (ResourcePoolSearchCriteria resourcePoolSearchCriteria);

	/**
	 * Return a list of sort field names supported for resource pool search
	 * @return
	 */
	public List<String> listResourcePoolSortFields ();

	/**
	 * Return a list of field names that support update for resource pool objects
	 * @return
	 */
	public List<String> listResourcePoolUpdateFields ();

    /**
     * Do server-side aggregation of fields associated with a resource pool.
     *
     * @param field name
     * @param function aggregation function (sum|average|max|min|count)
     * @param groupBy resource pool field
     * @param filter filter on a resource pool field
     * @param startDate milliseconds since epoch to restrict aggregation (start date)
     * @param endDate milliseconds since epoch to restrict aggregation (end date)
     * @return
     */
    public AggregationDTO aggregate (String field, String function, String groupBy, String filter, Long startDate, Long endDate);
}
