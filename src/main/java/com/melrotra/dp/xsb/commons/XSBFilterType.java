/*
 * Names the two filter combination modes, all and any, carries query-string templates whose
 * {value} placeholder takes the filter, and checks or classifies a filterType request value.
 */
package com.melrotra.dp.xsb.commons;

public enum XSBFilterType
{
	ALL_STRING("all"), ANY_STRING("any");
	
	private final String name;
	
	public static final String FILTER_ALL_STRING = "?filterType=all&filter={value}";
	public static final String FILTER_ANY_STRING = "?filterType=any&filter={value}";
	public static final String FILTER_STRING = "?filter={value}";
	public static final String FILTER_TYPE_STRING = "filterType";
	
	XSBFilterType( String label ) {
        this.name = label;
    }

    public boolean equalsName(String otherName) {
        return (otherName == null) ? false : this.name.equals(otherName);
    }

    public String toString() {
        return this.name;
    }
    
    /**
     * A filterType without a filter is rejected first; with no filterType nothing else is checked,
     * and otherwise only the exact lowercase "all" or "any" passes.
     */
    public static void validate(String filterType, String filter)
    {
    	
    	if ( ( filterType != null ) && ( filter == null ) )
    		throw new XSBException( "The filteType is not empty but filter is empty." );
    	
    	if ( filterType == null )
    		return;
    	
    	if ( !( filterType.equals( ALL_STRING.toString()) ) &&  !( filterType.equals( ANY_STRING.toString()) ) )
			throw new XSBException( "FilterType is invalid, only support all|any" );
    	
    }
    
    
    /**
     * A missing filterType counts as all, so null and "all" give true while "any" or "ALL" give
     * false.
     */
    public static boolean isAllType( String filterType )
    {
    	if ( ( filterType != null ) && !( filterType.equals( ALL_STRING.toString()) ) )
			return false;
    	
    	return true;    	
    } 
    
    /**
     * Unlike isAllType, null gives false here.
     */
    public static boolean isAnyType( String filterType )
    {
    	if ( ( filterType != null ) && filterType.equals( ANY_STRING.toString()) )
			return true;
    	
    	return false;    	
    }

}
