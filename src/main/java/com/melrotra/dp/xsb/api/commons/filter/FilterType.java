/*
 * Maps the two filter-type words "all" and "any" to enum constants and checks a filterType and
 * filter pair against them; the string constants are query-string templates whose {value}
 * placeholder takes the filter text.
 */
package com.melrotra.dp.xsb.api.commons.filter;

import com.melrotra.dp.xsb.commons.XSBException;

public enum FilterType
{
	ALL_STRING("all"), ANY_STRING("any");
	
	private final String name;
	
	FilterType(String s) {
		name = s;
	}

	public boolean equalsName(String otherName) {
		return (otherName == null) ? false : name.equals(otherName);
	}

	public String toString() {
		return name;
	}
	
    public final static String FILTER_ALL_STRING = "?filterType=all&filter={value}";

    public final static String FILTER_ANY_STRING = "?filterType=any&filter={value}";
    
    public final static String FILTER_STRING = "?filter={value}";
    
    public final static String FILTER_TYPE_STRING = "filterType";
	
    /**
     * A filterType without a filter is rejected; a null filterType needs no further check,
     * otherwise it must match "all" or "any" exactly, case included.
     */
    public static void validate(String filterType, String filter) 
	{
    	if((filterType != null) && (filter == null))
    		throw new XSBException("The filteType is not empty but filter is empty.");
    	
    	if(filterType == null)
    		return;
    	
		if(!filterType.equals(ALL_STRING.toString()) && 
		   !filterType.equals(ANY_STRING.toString()))
			throw new XSBException("FilterType is invalid, only support all|any");
	}

    /**
     * A null filterType counts as "all", so isAllType(null) is true while isAllType("any") is
     * false.
     */
    public static boolean isAllType(String filterType)
    {
        if((filterType != null) && !filterType.equals(ALL_STRING.toString()))
            return false;
        return true;
           
    }
    
	public static boolean isAnyType(String filterType)
	{
		if(filterType.equals(ANY_STRING.toString()))
			return true;
		return false;
	}

}
