/*
 * Pairs a collection's query settings with a start position; the package-private constructor sets
 * both, and nothing changes them later.
 */
package com.melrotra.dp.xsb.catalog.catalogmanager.impl;

public class DBCollectionInfo{
	private CollectionInfoForQuery infoObj;
	private long startPos;
	DBCollectionInfo(CollectionInfoForQuery infoObj, long pos){
		this.infoObj=infoObj;
		this.startPos=pos;
	}
	public long getStartPos() {
		return startPos;
	}
	public CollectionInfoForQuery getInfoObj() {
		return infoObj;
	}
}
