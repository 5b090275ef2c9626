package com.melrotra.dp.xsb.catalog.catalogmanager;

import com.melrotra.dp.xsb.persistence.dto.DTOBase;
import com.melrotra.dp.xsb.persistence.dto.QueryIterator;

import java.util.List;
import java.util.Map;

/**
 * <p>
 * Interface to be implemented by the various catalog management plugins to provide catalog changes including delete,insert
 * ,get for a persistent store.
 * </p>
 */

public interface CatalogOperations {

    void insert(DTOBase dto);

    void insert(DTOBase[] dtos);

    void insert(DTOBase dto, FilterCriteria.CollectionCriteria collection);

    void insert(DTOBase[] dtos, FilterCriteria.CollectionCriteria collection);

    void insert(String catalogName, String catalogInfo);

    void upsert(DTOBase dto, FilterCriteria filter, Map<String, Object> options);
  
    /**
     * @deprecated use {@link #query(com.melrotra.dp.xsb.persistence.dto.DTOBase, com.melrotra.dp.xsb.catalog.catalogmanager.FilterCriteria, com.melrotra.dp.xsb.catalog.catalogmanager.FilterCriteria, int, int)}
     */
    @Deprecated
    List<? extends DTOBase> query(DTOBase dto, FilterCriteria filter, int limit, int projectionType);

    /**
     * Replaces the deprecated four-argument query. The filter is split into a client filter and a
     * server filter, and each is passed separately.
     */
    List<? extends DTOBase> query(DTOBase dto, FilterCriteria clientFilter, FilterCriteria severFilter, int limit, int projection);

    /**
     * Here the projection is a map rather than an int, and limit and skip page through the
     * results.
     */
    List<? extends DTOBase> query(DTOBase dto, FilterCriteria filter, Map<String,Object> projection, int limit, int skip);

    List<? extends DTOBase> query(DTOBase dto, FilterCriteria filter, int pageSize, String sortKey);

    /**
     * This overload names the catalog by string instead of using a DTO, and returns its result as
     * a String rather than a DTO list.
     */
    String query(String catalogName, FilterCriteria filter, int limit, int projection);

    QueryIterator query(DTOBase dto, FilterCriteria filter);

    QueryIterator query(String catalogName, FilterCriteria filter);

    public Long getTotalRecordCount(DTOBase dto, FilterCriteria filter);

    public Long getTotalRecordCount(String catalogName, FilterCriteria filter);

    /**
     * Returns the distinct values for the given object and field from the underlying catalog
     * @param dto : the name of the object to project from
     * @param distinctField : the field within the object for which you want to return the unique values for
     * @param filter : the filter criteria
     * @return : a list of values that are distinct for the given field
     */
    public <T> List<T> getDistinctRecords(String dto, String distinctField,FilterCriteria.CollectionCriteria collection,FilterCriteria filter,Class<T> type);

    void update(DTOBase dto, FilterCriteria filter, Map<String, Object> options);

    void update(String catalogName, FilterCriteria filter, Map<String, Object> options);

    void setInstanceID(String instanceID, Long objectID, Boolean more);

    void setOptions(Map<String, Object> options);

    void setOptions(Map<String, Object> options, Boolean more);

    List<String> getUniqueObjects();

    void delete(String catalogName, FilterCriteria filter);

    void delete(DTOBase dto, FilterCriteria filter);

    String getAggregationResult(String catalogName, Aggregation aggregation);

    CatalogStats getCatalogStats();

    void save(DTOBase dto);

    void save(DTOBase[] dto);

    void save(DTOBase dto, FilterCriteria.CollectionCriteria collection);

    void save(DTOBase[] dto, FilterCriteria.CollectionCriteria collection);

    /**
     * These constants are shared through the interface, so implementations and callers must agree
     * on their exact text; renaming a value breaks that match.
     */
    public static final String FILTER_USING_ROOT_ELEMENT = "FilterUsingRootElement";

    public static final String ROOT_ELEMENT_KEY = "RootElement_KEY";

    public static final String ROOT_ELEMENT_KEYVALUE = "RootElement_VALUE";

    /**
     * Every path built with this constant depends on the single character; "a" + FIELD_SEPARATOR +
     * "b" gives "a/b".
     */
    public static final String FIELD_SEPARATOR = "/";
}
