/*
 * Gathers the settings of one aggregation request: group fields, a list of AggregateOp steps, sort
 * keys, a FilterCriteria, a record limit and a skip count. Every setter stores the object it is
 * given, so the lists and the criteria stay shared with the caller. Every field is null until it
 * is set, and the string constants are key names that no code here reads.
 */
package com.melrotra.dp.xsb.catalog.catalogmanager;

import java.util.List;

public class Aggregation 
{	
	// member variables
	private List<String> groupFields;
	private List<AggregateOp> operations;
	private List<SortKey> sortKeys;
	private FilterCriteria filterCriteria;
	private Long recordLimit;
	private Long skipCount;

	public static final String AGGREGATE_OP = "op";
	public static final String AGGREGATE_GROUP = "group";
	public static final String AGGREGATE_SORT = "sort";
	public static final String AGGREGATE_RECORD_LIMIT = "recordlimit";
	public static final String AGGREGATE_SKIP_COUNT = "skipcount";

	// getters and setters
	public List<String> getGroupFields() 
	{
		return groupFields;
	}
	/**
	 * Stores the list in groupFields, even though the parameter is named selectFields.
	 */
	public void setGroupFields(List<String> selectFields) 
	{
		this.groupFields = selectFields;
	}
	public List<AggregateOp> getOperations() 
	{
		return operations;
	}
	public void setOperations(List<AggregateOp> operations) 
	{
		this.operations = operations;
	}

	public FilterCriteria getFilterCriteria() 
	{
		return filterCriteria;
	}
	public void setFilterCriteria(FilterCriteria filterCriteria) 
	{
		this.filterCriteria = filterCriteria;
	}
	public Long getRecordLimit() {
		return recordLimit;
	}
	public void setRecordLimit(Long recordLimit) {
		this.recordLimit = recordLimit;
	}
	public List<SortKey> getSortKeys() {
		return sortKeys;
	}
	public void setSortKeys(List<SortKey> sortKeys) {
		this.sortKeys = sortKeys;
	}
	public Long getSkipCount() 
	{
		return skipCount;
	}
	public void setSkipCount(Long skipCount) 
	{
		this.skipCount = skipCount;
	}

}
