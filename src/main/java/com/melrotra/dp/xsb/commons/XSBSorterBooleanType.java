/*
 * Maps three states, null, true and false, to lowercase text. Its static tests accept either a
 * string or a constant.
 */
package com.melrotra.dp.xsb.commons;

public enum XSBSorterBooleanType {
    

    NULL("null"), TRUE("true"), FALSE("false");

    private final String name;

    XSBSorterBooleanType(String value) {
        name = value;
    }

    /**
     * Exact, case-sensitive comparison, so "True" or a null argument never matches.
     */
    public boolean equalsName(String otherName) {
        return otherName == null ? false : name.equals(otherName);
    }

    public String toString() {
        return this.name;
    }

    /**
     * The String overloads compare text, so a null String is never NULL. The constant overloads
     * compare identity, so a null constant is also not NULL.
     */
    public static boolean isNull(String type) {
        return NULL.equalsName(type);
    }
    
    public static boolean isTrue(String type) {
        return TRUE.equalsName(type);
    }
    
    public static boolean isFalse(String type) {
        return FALSE.equalsName(type);
    }
    
    public static boolean isNull(XSBSorterBooleanType type) {
        return NULL == type;
    }
    
    public static boolean isTrue(XSBSorterBooleanType type) {
        return TRUE == type;
    }
    
    public static boolean isFalse(XSBSorterBooleanType type) {
        return FALSE == type;
    }
}
