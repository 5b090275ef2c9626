/*
 * Lists the operators a filter may use, each with its textual form, and resolves strings to
 * constants so callers can validate an operator and spot list operators. A missing operator is
 * read as EQUAL and unknown text as INVALID.
 */
package com.melrotra.dp.xsb.commons;

public enum XSBFilterOperator 
{
	
	EQUAL("="), 
	NOT_EQUAL("<>"), 
	LESS_THAN("<"), 
	LARGER_THAN(">"), 
	LESS_OR_EQUAL("<="),
	LARGER_OR_EQUAL(">="),
	ALL("ALL"),
	ANY("ANY"),
	LIKE("LIKE"),
	REGEX("REGEX"),
	NOT_LIKE("NOT LIKE"),
	IN("IN"),
	NOT_IN("NOT IN"),
	EXISTS("EXISTS"),
	IS_NULL("IS NULL"),
	IS_NOT_NULL("IS NOT NULL"),
	INVALID("invalid");
	
	
    private final String name;

    private XSBFilterOperator(String label) {
        this.name = label;
    }

    public boolean equalsName(String otherName) {
        return (otherName == null) ? false : this.name.equals(otherName);
    }

    public String toString() {
        return this.name;
    }
    
     /**
      * Null resolves to EQUAL; otherwise the exact label is searched, so "NOT IN" matches but "not
      * in" gives INVALID.
      */
     public static XSBFilterOperator getOperator( String operator )
     {
    	 if ( null == operator ) 
    		 return EQUAL;
    	 
    	 for ( XSBFilterOperator op : XSBFilterOperator.values() )
    		 if ( op.toString().equals( operator ) )
    			 return op;
    	 
    	 return INVALID;
    }
     
    /**
     * Because null resolves to EQUAL, a null operator counts as valid.
     */
    public static boolean isValidOperator( String operator )
    {
    	if ( getOperator( operator ) != INVALID )
    		return true;    	
    
    	return false;
    }
     
	public static boolean isValidOperator( XSBFilterOperator operator )
	{
		if ( operator != INVALID )
			return true;    	

		return false;
	}
    
    /**
     * Compares the argument with EQUAL's label whatever constant it is called on, so "=" gives
     * true and null gives false.
     */
    public boolean  isEqaul( String operator )
    {
    	return EQUAL.equalsName( operator );
    }

    /**
     * True only for the labels "IN" and "NOT IN".
     */
    public static boolean isListOperator( String operator)
    {
    	if (( getOperator( operator ) != IN ) && ( getOperator( operator ) != NOT_IN ) )
    		return false;
    	
    	return true;
    }
}
