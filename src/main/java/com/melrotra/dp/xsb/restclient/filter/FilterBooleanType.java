/*
 * Maps the literal words null, true and false to enum constants; the string checks match exactly
 * and case-sensitively, so "TRUE" or a null string yields false.
 */
package com.melrotra.dp.xsb.restclient.filter;

/**
 * Filter SQL Parameter Boolean type 
 *
 */
public enum FilterBooleanType {
	NULL("null"),
	TRUE("true"),
	FALSE("false");
	
	private final String name;
	private FilterBooleanType(String s) { name = s; }
	public boolean equalsName(String otherName) { return otherName == null ? false : name.equals(otherName); } 
	@Override public String toString() { return this.name; }
	
	public static boolean isNull(String type) {
		return NULL.equalsName(type);
	}
	
	public static boolean isTrue(String type) {
		return TRUE.equalsName(type);
	}
	
	public static boolean isFalse(String type) {
		return FALSE.equalsName(type);
	}
	
	/**
	 * Identity comparison is enough for enum constants; a null argument returns false.
	 */
	public static boolean isNull(FilterBooleanType type) {
		return NULL == type;
	}
	
	public static boolean isTrue(FilterBooleanType type) {
		return TRUE == type;
	}
	
	public static boolean isFalse(FilterBooleanType type) {
		return FALSE == type;
	}
}
