/*
 * Mutable holder for a queried name and value plus a criteria count, which start as zero, an empty
 * name and null.
 */
package com.melrotra.dp.xsb.persistence.mongodb.impl;

public class QueryCriteria 
{
	private int criteriaCount = 0;
	private String queriedName = "";
	private Object queriedValue = null;
	
	public int getCriteriaCount()
	{
		return criteriaCount;
	}
	public void setCriteriaCount(int criteriaCount)
	{
		this.criteriaCount = criteriaCount;
	}
	public String getQueriedName()
	{
		return queriedName;
	}
	public void setQueriedName(String queriedName)
	{
		this.queriedName = queriedName;
	}
	public Object getQueriedValue()
	{
		return queriedValue;
	}
	public void setQueriedValue(Object queriedValue)
	{
		this.queriedValue = queriedValue;
	}
	
	/**
	 * Adds one to the count; setting the name or value leaves the count unchanged, so callers must
	 * count themselves.
	 */
	public void incCriteriaCount()
	{
		criteriaCount += 1;
	}

}
