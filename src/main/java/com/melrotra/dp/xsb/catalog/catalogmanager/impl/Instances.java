/*
 * Holds values for one instance: a primary key, an instance number, a base flag, a data count and
 * a size. Each public constant spells the name of the private field declared after it.
 */
package com.melrotra.dp.xsb.catalog.catalogmanager.impl;

public class Instances{
	private String _id;
	
	public static final String PK_FIELD = "_pk";
	private String _pk;
	
	public static final String INSTANCE_FIELD = "instance";
	private Long instance;

	public static final String BASE_FIELD = "base";
	/**
	 * Defaults to TRUE, so getBase returns TRUE until setBase changes it.
	 */
	private Boolean base=Boolean.TRUE;

	public static final String DATACOUNT_FIELD = "dtCnt";
	private Long dtCnt;

	public static final String STSIZE_FIELD = "stSize";
	private Long stSize;
	
	public String getPrimaryKey() {
		return _pk;
	}
	public void setPrimaryKey(String _pk) {
		this._pk = _pk;
	}
	public Long getInstance() {
		return instance;
	}
	public void setInstance(Long Instance) {
		this.instance = Instance;
	}
	public Boolean getBase() {
		return base;
	}
	public void setBase(Boolean Base) {
		this.base = Base;
	}
	public Long getStSize() {
		return stSize;
	}
	public void setStSize(Long stSize) {
		this.stSize = stSize;
	}
	public Long getDtCnt() {
		return dtCnt;
	}
	public void setDtCnt(Long dtCnt) {
		this.dtCnt = dtCnt;
	}
}
