/*
 * Holds the state of a paged query: the filter JSON text, the page size, the expiry value and a
 * query id. createSession builds a session from a JSON request body. After that, update is called
 * for each returned catalog object, which adds its uuid to a seed list capped at 10 entries and
 * refreshes the last-used time. toJsonObject describes the session to callers, and expire zeroes
 * its expiry.
 */
package com.melrotra.dp.xsb.api.endeavour.catalog.commons.domain;

import com.melrotra.dp.xsb.api.commons.base.WindowedSeedList;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.controller.CatalogCommonConstants;
import com.melrotra.dp.xsb.commons.XSBException;

import net.sf.json.JSONObject;

public class QuerySession {
	
	private String jsonFilterData;
	private SupportedObject supportedObject;
	private int pageSize;
	private WindowedSeedList seed;
	/**
	 * Set at construction and on every update call, so it marks the last use of the session.
	 */
	private long modifiedTime;
	private long expire;
	/**
	 * Neither the constructor nor createSession assigns this, so it stays 0 until setQid is
	 * called.
	 */
	private int qid;
	
	public QuerySession(SupportedObject supportedObject,String jsonFilterData,int pageSize,long expire){
		this.supportedObject=supportedObject;
		this.jsonFilterData=jsonFilterData;
		this.pageSize=pageSize;
		modifiedTime=System.currentTimeMillis();
		this.expire=expire;
		seed=new WindowedSeedList();
		// Caps the window at 10 uuids however many objects the session returns.
		seed.setMaxSeeds(10);
	}
	
	public static QuerySession createSession(String jsonRequestBody, SupportedObject supportedObject) {
		JSONObject requestJson= JSONObject.fromObject(jsonRequestBody);
		// The filter is read with getString, so the request body must contain a "filter" key.
		String filter=requestJson.getString("filter");
		int size=CatalogCommonConstants.QID_DEFAULT_PAGE_SIZE;
		if(requestJson.containsKey("pageSize")){
			size=requestJson.getInt("pageSize");
			// Only the upper bound is checked. A pageSize above QID_MAX_PAGESIZE throws, while
			// zero or a negative size is accepted as given.
			if(size>CatalogCommonConstants.QID_MAX_PAGESIZE){
				throw new XSBException("pageSize exceeded limit.");
			}
		}
		long expire=CatalogCommonConstants.QID_DEFAULT_EXPIRE;
		if(requestJson.containsKey("expire")){
			expire=requestJson.getLong("expire");
		}
		QuerySession session = new QuerySession(supportedObject,
				filter,
				size,
				expire);
		return session;
	}
	
	public void update(CatalogObject catalogObject){
		seed.add(catalogObject.getUuid()); //update seed with uuid.
		modifiedTime=System.currentTimeMillis(); //update last used timestamp.
	}
	
	/**
	 * A value of 0 replaces whatever expiry the request supplied or the default provided.
	 */
	public void expire(){
		setExpire(0); //deprecate TTL.
	}
	
	/**
	 * The seed list and the modified time are left out, so the result does not show the paging
	 * position or the last use.
	 */
	public JSONObject toJsonObject(){
		JSONObject jsonObject=new JSONObject();
		jsonObject.put("supportedObject", supportedObject.getName());
		jsonObject.put("pageSize", pageSize);
		jsonObject.put("qid",qid);
		jsonObject.put("filter", jsonFilterData);
		jsonObject.put("expire", expire);
		return jsonObject;
	}

	public String getJsonFilterData() {
		return jsonFilterData;
	}

	public void setJsonFilterData(String jsonFilterData) {
		this.jsonFilterData = jsonFilterData;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public long getModifiedTime() {
		return modifiedTime;
	}

	public void setModifiedTime(long modifiedTime) {
		this.modifiedTime = modifiedTime;
	}

	public WindowedSeedList getSeed() {
		return seed;
	}

	public void setSeed(WindowedSeedList seed) {
		this.seed = seed;
	}

	public int getQid() {
		return qid;
	}

	public void setQid(int qid) {
		this.qid = qid;
	}

	public SupportedObject getSupportedObject() {
		return supportedObject;
	}

	public void setSupportedObject(SupportedObject supportedObject) {
		this.supportedObject = supportedObject;
	}

	public long getExpire() {
		return expire;
	}

	public void setExpire(long expire) {
		this.expire = expire;
	}
	
}
