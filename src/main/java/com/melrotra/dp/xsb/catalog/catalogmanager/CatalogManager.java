package com.melrotra.dp.xsb.catalog.catalogmanager;

import com.melrotra.dp.xsb.persistence.dto.CatalogDTO;
import com.melrotra.dp.xsb.persistence.dto.CatalogStatsDTO;

import java.util.List;
import java.util.Map;

/**
 * Keeps catalog references by id and hands out CatalogOperations for one catalog at a time,
 * optionally with options set on it.
 */
public interface CatalogManager {

    /**
     * Key names for an instance name and an instance id. They are plain strings, so anyone using
     * them must match the exact case and spelling.
     */
    public static final String INSTANCE_NAME_KEY = "INSTNAME";
    public static final String INSTANCE_ID_KEY = "INSTID";

    // Limit for any value to be inserted in catalog
    public static final int VALUE_LENGTH_UPPER_LIMIT = 1000;

    /**
     * Adds a Catalog reference.
     * 
     * @param catalog
     *            Catalog Reference to be added
     */
    public void add(CatalogDTO catalog);

    /**
     * Gets a Catalog details.
     * 
     * @param catalogId
     *            Id of the Catalog
     * @return Catalog Reference
     */
    public CatalogDTO get(String catalogId);

    /**
     * Updates a Catalog details.
     * 
     * @param catalog
     *            Catalog to be updated
     */
    public void update(CatalogDTO catalog);

    /**
     * Deletes a Catalog reference.
     * 
     * @param catalogId
     *            Id of the Catalog
     */
    public void delete(String catalogId);

    /**
     * Fetches all Catalogs.
     * 
     * @return List of all Catalogs
     */
    public List<CatalogDTO> listAll();

    /**
     * Returns an implementation of CatalogOperations for defined Catalog Type
     * 
     * @param catalogId
     *            Catalog ID
     * @return CatalogOperations
     */
    public CatalogOperations getCatalogProvider(String catalogId);

    /**
     * Returns an implementation of CatalogOperations for defined Catalog Type and also sets the options.
     * 
     * @param catalogId
     *            Catalog ID
     * @param options
     *            to be set for the catalog operation.
     * @return CatalogOperations
     */
    public CatalogOperations getCatalogProvider(String catalogId, Map<String, Object> options);

    /**
     * Return statistics for requested catalog.
     * 
     * @param catalogId
     */
    public CatalogStats getCatalogStats(String catalogId);

    /**
     * Returns system statistics.
     */
    public CatalogStatsDTO getStatistics();

    /**
     * Returns an unique number.
     * 
     * @param sequenceName
     */
    public Long getNextUniqueId(String sequenceName);
}
