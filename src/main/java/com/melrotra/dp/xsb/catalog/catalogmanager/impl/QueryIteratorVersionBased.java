/*
 * Pages through one Mongo cursor handed in by setDbCursor, returning each batch as DTOs or as a
 * JSON array string. cursorToIterate is the same cursor object as dbCursor, so closing dbCursor
 * ends both. Each call first discards skipCount documents and then returns up to dataCount from
 * the position reached; the cursor stays open between calls so later pages continue from there.
 * Once the cursor is exhausted it is closed and calls return null.
 */
package com.melrotra.dp.xsb.catalog.catalogmanager.impl;

import com.mongodb.client.MongoCursor;
import com.melrotra.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.persistence.dto.DTOBase;
import com.melrotra.dp.xsb.persistence.dto.QueryIterator;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QueryIteratorVersionBased implements QueryIterator{
	private static final Logger logger = LoggerFactory
			.getLogger(QueryIteratorVersionBased.class);
	private MongoCursor<Document> dbCursor = null;
	private DTOBase dtoBaseObject = null;
	private String catalogObjectName = null;
	private MongoCursor<Document> cursorToIterate;
	private VersionBasedCatalogOperation parentObj ;
	private boolean useDTOBase = false;
	private FilterCriteria filterCriteria;

	QueryIteratorVersionBased(FilterCriteria filterCriteria, String catalogObjectName , DTOBase dtoBaseObject , VersionBasedCatalogOperation catalogOperations){
		this.parentObj = catalogOperations;
		this.filterCriteria= filterCriteria;
		this.catalogObjectName = catalogObjectName;
		this.dtoBaseObject = dtoBaseObject;
		
		useDTOBase = dtoBaseObject!=null;
		
		logger.info("Created a new session for query iterator");
		
	}
	

	@Override
	public void setIndexOverflowError(boolean indexOverflowError) {
		
	}

	public VersionBasedCatalogOperation getParentObj() {
		return parentObj;
	}


	public void setParentObj(VersionBasedCatalogOperation parentObj) {
		this.parentObj = parentObj;
	}

	@Override
	public List<? extends DTOBase> nextAsList(int dataCount) {
		return nextAsList(0, dataCount);
	}

	@Override
	public String nextAsJson(int dataCount) {
		return nextAsJson(0, dataCount);
	}
	
	private boolean isMoreDataPresent(){
		// False both before setDbCursor and after closeCursor, since both leave dbCursor null.
		if(dbCursor != null && cursorToIterate.hasNext()){
			return true;
		}
		return false;
		
	}
	
	@Override
	public List<? extends DTOBase> nextAsList(int skipCount, int dataCount) {
		// An exhausted cursor gives null before the DTO check, so even an iterator without a DTO
		// template gets null here rather than an exception.
		if(!isMoreDataPresent()){
			return null;
		}
		
		if( !useDTOBase){
			throw new XSBException("nextAsList not supported");
		}
		Boolean hasMoreData = true;
		Long dataCountReq = Long.valueOf(dataCount);
		int dataSkipCount = skipCount;
		
		while (hasMoreData) {
			 if (dbCursor != null
					&& cursorToIterate.hasNext()) {
				while (cursorToIterate.hasNext()) {
					// If skipping uses up every remaining document, the else branch closes the
					// cursor and the method returns null rather than an empty list.
					if (dataSkipCount > 0) {
						cursorToIterate.next();
						dataSkipCount--;
					} else {						
						// Returns the first batch directly, at most dataCountReq items, leaving
						// the cursor open for the next call.
						return buildDataFromIterator((dtoBaseObject).getClass(),dataCountReq);
					} 
				}
				
			} else {
				if (dbCursor != null) {
					closeCursor();
					
				}
			}
			hasMoreData = isMoreDataPresent();
		}
		
		closeCursor();
		
		return null;
	}

	public String nextAsJson(int skipCount, int dataCount) {
		if(!isMoreDataPresent()){
			return null;
		}
		Boolean hasMoreData = true;
		Long dataCountReq = Long.valueOf(dataCount);
		int dataSkipCount = skipCount;
		
		while (hasMoreData) {
			 if (dbCursor != null
					&& cursorToIterate.hasNext()) {
				while (cursorToIterate.hasNext()) {
					if (dataSkipCount > 0) {
						cursorToIterate.next();
						dataSkipCount--;
					} else {
						// The JSON page is built in one pass from the current position, with the
						// same skip and null rules as nextAsList.
						return buildDataFromIteratorWithLimit(true,dataCountReq);
					} 
				}
				
			} else {
				if (dbCursor != null) {
					closeCursor();
					
				}
			}
			hasMoreData = isMoreDataPresent();
		}
		
		closeCursor();
		
		return null;
	}

	@Override
	public Long getTotalRecordCount() {
		
		return null;
	}
	public void setDbCursor(MongoCursor<Document> dbCursor){
		// Cleared first so that passing null leaves both fields null.
		cursorToIterate = null;
		this.dbCursor = dbCursor;
		
		if (this.dbCursor != null) {
			cursorToIterate = this.dbCursor ;
			
		}
	}
	/**
	 * Closes the one shared cursor and clears both references; later calls find dbCursor null and
	 * only reset cursorToIterate.
	 */
	private void closeCursor() {
		if (dbCursor != null) {
			dbCursor.close();
			dbCursor = null;
		}
		cursorToIterate = null;
	}
	
	/**
	 * Reads up to limit documents into instances of dtoBase through the parent's Mongo converter.
	 */
	@SuppressWarnings("unchecked")
	protected List buildDataFromIterator( Class dtoBase, long limit)
	{
		List dataList = new ArrayList();
		long lCount=0;
		while( cursorToIterate.hasNext() && limit > lCount){
				Document x = cursorToIterate.next();
				dataList.add(parentObj.getMongoOps().getConverter().read(dtoBase, x));
				lCount++;
		}
		
		return dataList;
	}
	
	
	/**
	 * Builds a complete JSON array of up to limit documents, e.g. two documents give
	 * "[{...},{...}]" and none gives "[]".
	 */
	protected String buildDataFromIteratorWithLimit( boolean escapeID, long limit)
	{ 
				StringBuilder stBuilder = new StringBuilder();
				boolean firstTime = true;
				stBuilder.append("[");
				
				long lCount=0; 
		
				while( cursorToIterate.hasNext() && limit > lCount){
					if( !firstTime)
					{
						stBuilder.append(",");
					}
					firstTime = false;
					Document x = cursorToIterate.next();
					if(escapeID)
					{
						// the id is written back as a plain string
						Object id = x.get("_id");
						if( id != null )
						{
							x.remove("_id");
							x.put("_id", id.toString());
						}
					}
					stBuilder.append(x.toJson());
					lCount++;
				}
				stBuilder.append("]");
				return stBuilder.toString();
	}

	@Override
	public void close() {
		logger.info("Closed the session for query iterator");
		
		closeCursor();
		
	}
	
}
