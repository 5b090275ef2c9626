package com.melrotra.dp.xsb.catalog.catalogmanager.impl;

import com.melrotra.dp.xsb.catalog.catalogmanager.CatalogOperations;
import com.melrotra.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.persistence.dto.DTOBase;
import com.melrotra.dp.xsb.persistence.dto.QueryIterator;

import java.util.List;
import java.util.stream.Collectors;

import org.bson.BsonArray;
import org.bson.Document;

/**
 * Concrete Implementation of {@link QueryIterator} 
 */
public class QueryIteratorImpl implements QueryIterator {
	/**
	 * Filter criteria
	 */
	private FilterCriteria filterCriteria = null;
	/**
	 * Filter criteria without the paging _id filter, used for the total count
	 */
	private FilterCriteria countFilterCriteria = null;
	/**
	 * Catalog object name
	 */
	private String catalogObjectName = null;
	/**
	 * Catalog DTO object
	 */
	private DTOBase dtoBaseObject = null;
	/**
	 * Catalog operations
	 */
	private CatalogOperations catalogOperations = null;
	/**
	 * maintain internally MongoID after a fetch.
	 */
	private String prevMongoID = null;
	/**
	 * Flag to identify if DTOBase based query has to be used.
	 */
	private boolean useDTOBase = false;
	
	/**
	 * Cleared when a query returns no data or a short page. After that, every next call returns
	 * null.
	 */
	private boolean bHasMoreData = true;
	
	/**
	 * Do nothing.
	 */
	public void close() {
		
	}

	/**
	 * Constructor with necessary parameters for the instantiation
	 * 
	 * @param filterCriteria fetch the elements based on the filter criteria
	 *  
	 * @param catalogObjectName fetch information from document or collection where the catalog Object is stored.
	 * 
	 * @param dtoBaseObject Catalog DTO object which will be used to operate the catalog 
	 * 
	 * @param catalogOperations catalog operations object to perform the operation
	 */
	QueryIteratorImpl(FilterCriteria filterCriteria,String catalogObjectName, 
						DTOBase dtoBaseObject,CatalogOperations catalogOperations) {
		this.catalogOperations = catalogOperations;
		this.filterCriteria = filterCriteria;
		if(filterCriteria!=null) {
			// Works on a copy because paging rewrites the _id filter, and the caller's criteria
			// must stay unchanged.
			this.filterCriteria = FilterCriteria.getClone(filterCriteria);
			this.countFilterCriteria = FilterCriteria.getClone(filterCriteria);
		}
		this.catalogObjectName = catalogObjectName;
		this.dtoBaseObject = dtoBaseObject;

		this.useDTOBase = dtoBaseObject!=null;
	}


	/**
	 * Apply correct filters to fetch the data on page basis.
	 * 
	 * @return FilterCriteria - return filterCriteria to fetch the data
	 */
	private FilterCriteria getFilterCriteriaForQuery() {
		// Keyset paging: after the first page, any _id filter is replaced by "_id > last id
		// fetched". For example, if the last page ended at "a7", the next query asks for _id >
		// "a7". skipCount then applies after that id on every call.
		if(prevMongoID!=null) {
			if(filterCriteria==null)
				filterCriteria = new FilterCriteria();
			filterCriteria.removeFilter("_id");
			filterCriteria.add("_id", FilterCriteria.FilterOp.getFilterOp(">"), new Object[] { prevMongoID });
		}
		return filterCriteria;
	}



	/**
	 * Get the next page of DTOBase objects.
	 * 
	 * @param skipCount to skip the number of records to start the fetch
	 * 
	 * @param dataCount - Maximum data count that has to be fetched.
	 * 
	 * @return List of DTOBase that was fetched.
	 * 
	 * @throws XSBException when catalog query is not supported.
	 */
	@Override
	public List<? extends DTOBase> nextAsList(int skipCount, int dataCount) {
		if(!bHasMoreData)
			return null;
		if(useDTOBase) {
			List<? extends DTOBase> result = catalogOperations.query(dtoBaseObject, 
					getFilterCriteriaForQuery(),skipCount, dataCount);
			if(result==null || result.size()==0) {
				//Mark there is no further query possible.
				bHasMoreData=false;
				return result;
			}
			// Only an empty or null result ends the iteration here. A short page still leads to
			// one more query.
			prevMongoID = result.get(result.size()-1).getUUID();
			return result;
		}
		throw new XSBException("nextAsList not supported");
	}

	/**
	 * Gets the set of json strings in a page given skip count and data count.
	 * 
	 * @param skipCount to skip the number of records to start the fetch
	 * 
	 * @param dataCount - Maximum data count that has to be fetched.
	 * 
	 * @return string - json.
	 * 
	 */
	@Override
	public String nextAsJson(int skipCount, int dataCount) {
		if(!bHasMoreData)
			return null;
		String objectName = useDTOBase?dtoBaseObject.getClass().getSimpleName():catalogObjectName;
		String result = catalogOperations.query(objectName, getFilterCriteriaForQuery(),skipCount, dataCount);
		if(result==null) {
			bHasMoreData=false;
			return result;
		}
		if(result!=null) {
			if(result.startsWith("[")) {
				List<Document> documents = (List) BsonArray.parse(result).stream().map(CatalogOperationBase::bsonToDocument)
						.collect(Collectors.toList());
				if(documents.size()>0) 
					prevMongoID = documents.get(documents.size()-1).getString("_id");
				//Null safety - if collection is empty
				if(documents.isEmpty() || documents.size()<dataCount) {
					bHasMoreData=false;
				}
			} else if (result.startsWith("{")) {
				// A single object response records its id and does not end the iteration.
				prevMongoID=Document.parse(result).getString("_id");
			}
		}
		return result;
	}


	/**
	 * Gets the total record count of the catalog operation.
	 * 
	 * @return Long - Total record count of the catalog operation.
	 * 
	 */
	@Override
	public Long getTotalRecordCount() {
		// The count uses the criteria as given, without the paging _id filter, so it covers
		// all matching records.
		if(useDTOBase)
			return catalogOperations.getTotalRecordCount(dtoBaseObject, countFilterCriteria);
		else 
			return catalogOperations.getTotalRecordCount(catalogObjectName, countFilterCriteria);
	}

	/**
	 * Get the list of DTOBase based on the data count.
	 * Skip count is 0
	 *
	 * @param dataCount - Maximum data count that has to be fetched.
	 * 
	 * @return List of DTOBase that was fetched.
	 * 
	 * @throws XSBException when catalog query is not supported.
	 */
	@Override
	public List<? extends DTOBase> nextAsList(int dataCount) {
		return nextAsList(0,dataCount);
	}

	/**
	 * Gets the set of json strings in a page given skip count and data count.
     * Skip count is 0
	 * 
	 * @param dataCount - Maximum data count that has to be fetched.
	 * 
	 * @return string - json.
	 * 
	 */
	@Override
	public String nextAsJson(int dataCount) {
		return nextAsJson(0,dataCount);
	}

	/**
	 * Set index overflow error. No implementation.
	 * 
	 * @param indexOverflowError - indicate the index overflow error
	 */
	@Override
	public void setIndexOverflowError(boolean indexOverflowError) {

	}



}
