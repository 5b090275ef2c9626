/*
 * Holds an optional lower and upper bound as Longs and tests values against them; a null bound
 * leaves that side open.
 */
package com.melrotra.dp.xsb.catalog.catalogmanager;

public class DateRange 
{
	// range lower limit
	private  Long fromDate;

	// range upper limit
	private  Long toDate;

	public void setFromDate(Long date) 
	{
		this.fromDate = date;
	}

	public void setFromDate(String date) 
	{
		// new Long(String) throws NumberFormatException on a null or non-numeric string, and the
		// old bound is then kept.
		this.fromDate = new Long(date);
	}

	public void setToDate(Long date) 
	{
		this.toDate = date;
	}

	public void setToDate(String date) 
	{
		this.toDate = new Long(date);
	}

	public Long getToDateAsLong()
	{
		return toDate;
	}

	public Long getFromDateAsLong()
	{
		return fromDate;
	}

	/**
	 * Both bounds are inclusive. With from 10 and to 20, the values 10 and 20 give TRUE, 21 gives
	 * FALSE, and a null value always gives FALSE.
	 */
	public Boolean isValueWithinRange(Long value)
	{
		Boolean inRange = Boolean.FALSE;
		// return false if no value specified
		if( value == null )
		{
			return inRange;
		}

		// check the lower limit
		if(fromDate != null && value < fromDate)
		{
			return inRange;
		}
		
		// check the upper limit
		if(toDate != null && value > toDate)
		{
			return inRange;
		}

		return Boolean.TRUE;
	}
	
	public Boolean isLatestOnlyMode()
	{
		// Returns TRUE only when the lower bound is null and the upper bound is set.
		if(fromDate == null )
			if(toDate != null)
				return Boolean.TRUE;
		
		return Boolean.FALSE;
	}
}
