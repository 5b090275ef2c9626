/*
 * Maps the three filter states null, true and false to lowercase labels, and tests either a raw
 * string or an enum value against one of them.
 */
package com.melrotra.dp.xsb.commons;

public enum XSBFilterBooleanType 
{
	NULL("null"), TRUE("true"), FALSE("false");

    private final String name;

    private XSBFilterBooleanType(String label) {
        this.name = label;
    }

    /**
     * The match is exact and case-sensitive, and a null argument gives false, so "TRUE" or null
     * never match.
     */
    public boolean equalsName(String otherName) {
        return (otherName == null) ? false : this.name.equals(otherName);
    }

    public String toString() {
        return this.name;
    }
    
    public static boolean isNull( String type )
    {
    	return NULL.equalsName ( type );
    }
    
    public static boolean isTrue( String type )
    {
    	return TRUE.equalsName ( type );
    }
    
    public static boolean isFalse( String type )
    {
    	return FALSE.equalsName ( type );
    }   
    
    /**
     * Identity comparison is enough for enum constants, and a null argument gives false.
     */
    public static boolean isNull( XSBFilterBooleanType type )
    {
    	return NULL == type;
    }
    
    public static boolean isTrue( XSBFilterBooleanType type )
    {
    	return TRUE == type;
    }
    
    public static boolean isFalse( XSBFilterBooleanType type )
    {
    	return FALSE == type;
    } 
}
