/*
 * Declares the operations a DTO-backed catalog provider offers on top of CatalogProvider:
 * creating, saving, updating and deleting DTOs, optionally in a named namespace, and counting and
 * querying them by filter. It also covers schema, stats, aggregates, distinct values, views,
 * parent-child associations and export. Queries come in three forms: offset and limit pages, pages
 * continued from the last primary key returned, and a QueryIterator. The constants name the
 * versions, associations and file-link namespaces and the pk property.
 */
package com.melrotra.dp.xsb.catalog.catalogprovider;

import com.melrotra.dp.xsb.catalog.catalogmanager.CatalogStats;
import com.melrotra.dp.xsb.persistence.dto.CatalogAssociation;
import com.melrotra.dp.xsb.persistence.dto.DTOBase;
import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;
import com.melrotra.dp.xsb.persistence.dto.QueryIterator;

import java.util.List;
import java.util.Map;

public interface DTOCatalogProvider extends CatalogProvider
{
	public static final String VERSION_1_0_0 = "1.0.0";
	public static final String VERSIONS_NAMESPACE = "_versions";
	public static final String ASSOCIATIONS_NAMESPACE = "_associations";
	public static final String FILELINK_NAMESPACE = "_filelink";
	public static final String PK = "pk";
	
	
	/**
	 * Overloads without a namespace argument leave the namespace choice to the implementation.
	 */
	public void create(DTOBase dto);
	
	public void create(DTOBase[] dtos);
	
	public void create(DTOBase dto, String namespace);
	
	public void create(DTOBase[] dtos, String namespace);
	
	public void save(DTOBase dto);
	
	public void save(DTOBase[] dtos);
	
	public void save(DTOBase dto, String namespace);
	
	public void save(DTOBase[] dtos, String namespace);
		
	/**
	 * delete and update act on the rows the filter string selects; update also takes a map of
	 * values keyed by name.
	 */
	public void delete(DTOBase dto, String namespace, String filter);
	
	public void update(DTOBase dto, String namespace, Map<String,Object> mapValue, String filter);
	
	public Long getTotalRecords(DTOBase dto, String namespace, String filter);
	
	/**
	 * offset and limit page the results; the overload below also passes a select statement.
	 */
	public List query(DTOBase dto, String namespace, String filter, int offset, int limit, String folder);
	
	public List query(DTOBase dto, String namespace, String filter, String selectStatement, int offset, int limit, String folder); 
	
	/**
	 * Takes the last primary key returned in place of an offset.
	 */
	public List queryWithSeed(DTOBase dto, String namespace, String filter, int limit, String lastPK, String folder);
	
	/**
	 * Returns an iterator instead of a page, so results can be read in batches.
	 */
	public QueryIterator query(DTOBase dto, String namespace, String filter, String folder);
	
	public String getSchema(DTOBase dto);
	
	public CatalogStats getStats();
	
	/**
	 * Open the provider's catalog; params may be null.
	 */
	public void init(Map<String, Object> params);
	
	public List<SupportedCatalogObject> getSupportedCatalogObjects();
	
	public String getAggregation(DTOBase dto, String namespace, String aggrQuery);
	
	public List getDistinct(DTOBase dto, String namespace, String distinctQuery);
	
	public void catalogCondense(String appName, int currentSequence);

        public void deleteLatestInstancesForHost(String hostName);

        /***
	    * returns all the views.
	    * @return List<String>
	    */
	   public List<String> listViews();

	   public List<SupportedCatalogObject> getSupportedCatalogObjects(String siteId);
	   
	   
	   /**
	    * @param parentPath - parent path
	    * @param namespace -namespace
	    * @param LikeQueryPrefix
	    * @return whether the parent path has children
	    */
	   public boolean hasChildren(String parentPath, String namespace, String LikeQueryPrefix);
	   
	   /**
	    * @param dto
	    * @param namespace -namespace
	    * @param filter
	    * @param offset
	    * @param sizeEx
	    * @param LikeQueryPrefix
	    * @return the list of child
	    */
	   public List<CatalogAssociation> getChildren(DTOBase dto, String namespace, String filter, int offset, int sizeEx, String LikeQueryPrefix);
	   
	   /**
	    * Same as the getChildren above, with a select statement added.
	    */
	   public List<CatalogAssociation> getChildren(DTOBase dto, String namespace, String filter, int offset, int sizeEx, String LikeQueryPrefix, String selectStatement);
	   
	   public CatalogAssociation generateCatalogAssociation(String path, DTOProviderBase provider, String namespace);   
	   
	   //##### FILE LINK
	   public void exportData(DTOBase dto, String namespace, String expressionToSearch, String exportTo, String fileName);

}
