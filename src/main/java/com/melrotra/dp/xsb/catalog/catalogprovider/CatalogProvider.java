package com.melrotra.dp.xsb.catalog.catalogprovider;

import com.melrotra.dp.xsb.commons.SessionIdentifier;
import com.melrotra.dp.xsb.commons.license.LICENSE_ENTITIES;
import com.melrotra.dp.xsb.persistence.dto.QueryIterator;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Operations on catalog objects addressed by object type name. Filters, sorts, fields and
 * aggregations travel as strings, and several results come back as JSON text. Errors in those
 * strings therefore show up only at run time, inside the implementation.
 */
public interface CatalogProvider
{
	/**
	 * Compile-time constant: callers embed the value when they are compiled, so a change reaches
	 * them only after they are recompiled.
	 */
	public static final String DB_DATE_KEY = "sessionId";
    /**
     * DTOCatalogProvider redeclares VERSION_1_0_0 with the same value, which hides this one. Keep
     * the two equal so either reference gives the same version.
     */
    public static final String VERSION_1_0_0  = "1.0.0";

    /**
     * Function to create object
     * 
     * @param objectType type of the object.
     * @param objectName name of the object.
     */
    public void createCatalogObject( final String objectType, final String objectName );
    
    /**
     * Function to create the object
     * 
     * @param objectType type of the object.
     * @param fields Field List
     * @param schema schema of the object.
     */
    public void createSupportedObject( final String objectType, final String fields[], SupportedObjectSchema schema );
	
    /**
     * Function to update object
     * 
     * @param objectType type of the object.
     * @param objectId id of the object to be updated
     * @param values map of values to be applied to the entity.
     */ 
    public void updateCatalogObject( final String objectType, final String objectId, final Map<String, Object> values );
    
    /**
     * Function to count total records
     * 
     * @param objectType type of the object.
     * @param filter name of the filter to use
     * @param sessionId Id of the session
     */
    public Long getTotalRecords( final String objectType, final String filter, final String sessionId );

    /**
     * Function to delete object
     * 
     * @param objectType name of the object type
     * @param objectId id of the object to be deleted
     */
    public void deleteCatalogObject( final String objectType, final String objectId );

    /**
     * Delete supported object
     * 
     * @param objectType name of the object type
     */
    public void deleteSupportedObject( final String objectType );

    /**
     * Delete Catalog schema
     */
    public void deleteCatalog();

    /**
     * This function gets records as an iterator interface. Caller must call iterator.close() at end.
     * 
     * @param objectType name of the object type
     * @param filter query filter for get operation.
     * @param sort the sort interface can be used for sorting displayed objects by user specified value.
     * @param fields a list of fields that should be returned by the iterator.
     * 
     * @return QueryIterator interface.
     */
    public QueryIterator query( final String objectType, final String filter, final String sort, final String fields );

    /**
     * This function get records object based on paging and sorting details Ntoe : This is inefficient way with a lot of
     * overhead. For optimization use query which uses iterator
     * 
     * @param skip the number of records in to list which will be skipped before returning
     * @param limit the number of records to be returned on for list.
     */
    public String query( final String objectType, final String filter, final String sort, final int skip, final int limit );

    /**
     * This function gets the collections
     * 
     * @return List of collections available in the database
     */
    public List<String> getSupportedObjects();

    /**
     * This function get record schema and returns json as string
     * 
     * @param objectType name of the object type
     */
    public String getSchema( final String objectType );

    /**
     * This function updates the schema with the set of objects passed in the map
     * 
     * @param objectType name of the object type
     * @param schema the set of objects to update the schema with
     */
    public void updateSchema( final String objectType, final Map<String, Object> schema );

    /**
     * This function gets stats for the database.
     * 
     * @return String
     */
    public String getStats(final String objectType);

    /**
     * This function get aggregation and returns result as string which is of json formate
     * 
     * @param objectType name of the object type
     * @param filter filter to apply to aggregation
     * @param aggregation aggregation string
     */
    public String getAggregation(final String objectType, final String filter, final String aggregation);
    
    /**
     * Returns distinct values for a field
     * 
     * @param objectType
     * @param field name of the field we are interested in for distinct
     * @param filter optional filter strings
     * @return list of strings.
     */
    public List getDistinct( final String objectType, String field, String filter );

    /**
     * List the definitions for the product license entites, and the current number of each in the system
     * 
     * @return LinkedHashMap of the types
     */
    public LinkedHashMap<LICENSE_ENTITIES, Integer> listLicenseObjects();
    
    /**
     * Returns the security filter criteria for an object type.
     * 
     * @param objectType name of the object type
     * @param uuid identifier used to build the criteria
     * @return the filter criteria
     */
    public String getSecurityFilterCriteria(final String objectType, String uuid);

    /**
     * Session ids come as a set, so each is passed once. batchLimit and maxRecords are plain ints,
     * and this interface places no range on them.
     */
    public Long[] condenseCatalogByJobSession( String objectType, final Set<String> sessionIds, Long jobpk, final SessionIdentifier session, int batchLimit, int maxRecords);
}
