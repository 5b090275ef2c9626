/*
 * Reads query results page by page across a list of collections, one collection at a time,
 * returning either DTOs or a JSON array string. setCollectionLists fixes the collections and their
 * count before reading. Each nextAsList or nextAsJson call opens the next collection's cursor
 * through the parent operation whenever dbCursor is null, drains it into the page, and moves on
 * until the requested count is met or every collection is used. A cursor left open with rows
 * remaining carries over to the next call, so pages continue where the last one stopped, and every
 * returned identifier gets the collection's custom instance string appended.
 */
package com.melrotra.dp.xsb.catalog.catalogmanager.impl;

import com.mongodb.client.FindIterable;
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

public class QueryIteratorInstanceBased implements QueryIterator{
	private static final Logger logger = LoggerFactory
			.getLogger(QueryIteratorInstanceBased.class);
	private List<CollectionInfoForQuery> collectionLists = null;
	/**
	 * Index into collectionLists of the collection being read; it starts at -1 so the first
	 * advance lands on 0, and reaching totalCollectionCnt means all collections are used.
	 */
	private int currentCollection = -1 ;
	private int totalCollectionCnt = 0;
	/**
	 * Null means the current collection is finished or not yet opened, which makes the next read
	 * advance to the following collection.
	 */
	private FindIterable<Document> dbCursor = null;
	private FilterCriteria filterCriteria; 
	private DTOBase dtoBaseObject = null;
	private String catalogObjectName = null;
	/**
	 * Live cursor over dbCursor; it is closed when the next collection is opened or in close().
	 */
	private MongoCursor<Document> cursorToIterate;
	private InstanceBasedCatalogOperation parentObj ;
	private boolean useDTOBase = false;
	
	QueryIteratorInstanceBased(FilterCriteria filterCriteria, String catalogObjectName , DTOBase dtoBaseObject , InstanceBasedCatalogOperation catalogOperations){
		this.parentObj = catalogOperations;
		
		this.filterCriteria= filterCriteria;
		this.catalogObjectName = catalogObjectName;
		this.dtoBaseObject = dtoBaseObject;
		
		// Without a DTO template only nextAsList refuses to run; JSON paging still works.
		useDTOBase = dtoBaseObject!=null;
		
		logger.info("Created a new session for query iterator");
	}

	
	
	public InstanceBasedCatalogOperation getParentObj() {
		return parentObj;
	}



	public void setParentObj(InstanceBasedCatalogOperation parentObj) {
		this.parentObj = parentObj;
	}



	@Override
	public void setIndexOverflowError(boolean indexOverflowError) {
		
	}



	@Override
	public List<? extends DTOBase> nextAsList(int dataCount) {
		return nextAsList(0, dataCount);
	}
	
	
	@Override
	public String nextAsJson(int dataCount) {
		return nextAsJson(0, dataCount);
	}
	
	
	
	@Override
	public List<? extends DTOBase> nextAsList(int skipCount, int dataCount) {
	
		// Null comes back only when every collection was used before this call; a call that later
		// finds nothing returns an empty list instead.
		if (!isMoreDataPresent()) {
			return null;
		}
		if (!useDTOBase) {
			throw new XSBException(
					"nextAsList not supported");
		}
		Boolean hasMoreData = true;
		Long dataCountReq = Long.valueOf(dataCount);
		int dataSkipCount = skipCount;
		List data = new ArrayList();
		List<? extends DTOBase> response ;
		while (hasMoreData) {
			if (dbCursor == null) {
				getCursorForNextCollection();
			}
			if (dbCursor != null && cursorToIterate.hasNext()) {
				while (cursorToIterate.hasNext()) {
					// Skipped documents count across collections: if skipping drains this cursor,
					// the outer loop opens the next collection and keeps skipping there.
					if (dataSkipCount > 0) {
						cursorToIterate.next();
						dataSkipCount--;
					} else {
						response= buildDataFromIteratorWithCollectionNameWithLimit( dtoBaseObject, collectionLists.get(currentCollection).getCustomInstanceStr(), dataCountReq);
						// A full page returns with the cursor still open so the next call resumes
						// here; a short page means this cursor ran dry, e.g. asking for 10 with 4
						// left adds 4, lowers the need to 6 and drops dbCursor so the next
						// collection is opened.
						if(response.size()>=dataCountReq){
							data.addAll(response);
							return data;
						}
						else {
							data.addAll(response);
							dataCountReq=dataCountReq - response.size();
							closeCursor();
							
						}
						
					} 
				}
				
			} else {
				if (dbCursor != null) {
					closeCursor();
					
				}
			}
			hasMoreData = isMoreDataPresent();
		}
		return data;
	
		
	}

	
/**
 * Converts up to dataLimit documents from the current cursor into instances of dtoBase's class
 * through the parent's Mongo converter.
 */
public  List  buildDataFromIteratorWithCollectionNameWithLimit( DTOBase dtoBase, String prefixStr ,
				 Long dataLimit)
		{ 
					
				List dataList = new ArrayList();
				Long dataCount = 0L;
				
				while( cursorToIterate.hasNext() && dataCount < dataLimit ){
					Document x = cursorToIterate.next();
				
					DTOBase dtoObj = parentObj.getMongoOps().getConverter().read(dtoBase.getClass(), x);
					// the UUID is suffixed with the instance so it stays unique across collections
					dtoObj.setUUID(dtoObj.getUUID()+"_"+prefixStr);
					
					dataList.add(dtoObj);
					dataCount++;					
				}
					
				return dataList;
		}
	
	
	@Override
	public String nextAsJson(int skipCount, int dataCount) {
		if (!isMoreDataPresent()) {
			return null;
		}
		Boolean hasMoreData = true;
		Long dataCountReq = Long.valueOf(dataCount);
		int dataSkipCount = skipCount;
		StringBuilder stBuilder = new StringBuilder();
		stBuilder.append("[");
		// Tells the filler whether the first element needs a leading comma; it stays false after
		// the first batch so documents from later collections are joined with commas.
		Boolean initialQuery = true;
		Long responseSize;
		while (hasMoreData) {
			if (dbCursor == null) {
				getCursorForNextCollection();
			}
			if (dbCursor != null && cursorToIterate.hasNext()) {
				while (cursorToIterate.hasNext()) {
					if (dataSkipCount > 0) {
						cursorToIterate.next();
						dataSkipCount--;
					} else {
						
						responseSize=fillDataFromIteratorWithLimit( initialQuery, true,stBuilder, collectionLists.get(currentCollection).getCustomInstanceStr() , dataCountReq);
						initialQuery = false;
						// Same paging rule as nextAsList: a full page closes the array and keeps
						// the cursor for the next call, a short one moves to the next collection.
						if(responseSize>=dataCountReq){
							stBuilder.append("]");
							return stBuilder.toString();
						}
						else {
							dataCountReq = dataCountReq - responseSize;
							closeCursor();
							
						}
						
					} 
				}
				
			} else {
				if (dbCursor != null) {
					closeCursor();
					
				}
			}
			hasMoreData = isMoreDataPresent();
		}
		stBuilder.append("]");
		
		return stBuilder.toString();
	}

	@Override
	public Long getTotalRecordCount() {
		return null;
	}

	public void setDbCursor(FindIterable<Document> dbCursor){
		this.dbCursor = dbCursor;
	}
	/**
	 * Closes the previous collection's cursor, then advances currentCollection; past the last
	 * collection it leaves dbCursor null, so isMoreDataPresent turns false.
	 */
	private void getCursorForNextCollection() {
		if (cursorToIterate != null) {
			cursorToIterate.close();
			cursorToIterate = null;
		}
		if (dbCursor != null) {
			cursorToIterate=null;
			closeCursor();
			
		}
		currentCollection++;

		if (currentCollection >= totalCollectionCnt){
			return;
		}
		
		dbCursor = parentObj.getDBCursorMatchingCriteria(new DBCollectionInfo(collectionLists.get(currentCollection),
				0L) , filterCriteria,
						0,-1,null);
		cursorToIterate = dbCursor.cursor();
		
		
	}
	
	/**
	 * Only drops the FindIterable reference, which marks the collection as finished; the
	 * MongoCursor itself is closed on the next advance or in close().
	 */
	private void closeCursor() {
		if (dbCursor != null) {
			dbCursor = null;
		}
	
	}

	public List<CollectionInfoForQuery> getCollectionLists() {
		return collectionLists;
	}



	/**
	 * The count is cached here for isMoreDataPresent; a null list counts as zero collections.
	 */
	public void setCollectionLists(List<CollectionInfoForQuery> collectionLists) {
		this.collectionLists = collectionLists;
		if( this.collectionLists != null){
			totalCollectionCnt = this.collectionLists.size();
		}
		else{
			totalCollectionCnt = 0;
		}
	}



	/**
	 * True until currentCollection passes the last index; before the first read it is -1 and
	 * counts as more data, even with zero collections.
	 */
	private boolean isMoreDataPresent() {
		if(currentCollection < totalCollectionCnt){
			return true;
		}
		return false;
		
	}
	
	/**
	 * Appends up to limit documents as JSON, writing a comma before each one except the first when
	 * initialRequest is true, and returns how many it wrote.
	 */
	private long fillDataFromIteratorWithLimit( boolean initialRequest,boolean escapeID ,StringBuilder stBuilder , String prefixStr,
			long limit) {
		boolean firstTime = initialRequest;
		long lCount=0;

		while (cursorToIterate.hasNext() && limit > lCount) {
			if (!firstTime) {
				stBuilder.append(",");
			}

			firstTime = false;
			Document x = cursorToIterate.next();
			if (escapeID) {
				// The _id is rewritten as its string form plus the instance suffix, e.g. id abc in
				// instance x becomes "abc_x", keeping ids distinct across collections.
				Object id = x.get("_id");
				if (id != null) {
					x.remove("_id");
					x.put("_id", id.toString()+"_"+prefixStr);
				}
			}
			stBuilder.append(x.toJson());
			lCount++;
		}

		return lCount;

	}
	@Override
	public void close() {
		logger.info("Closed the session for query iterator");
		if (cursorToIterate != null) {
			cursorToIterate.close();
		}
		closeCursor();
		
		
		cursorToIterate = null;
		
	}
	
}
