/*
 * Three-valued sort flag (null, true, false) whose text is its lowercase name, with static helpers
 * that compare either a string or an enum constant.
 */
package com.melrotra.dp.xsb.api.commons.base;

public enum SorterBooleanType {
	NULL("null"), TRUE("true"), FALSE("false");

	private final String name;

	private SorterBooleanType(String text) {
		this.name = text;
	}

	/**
	 * Comparison is case-sensitive, so "TRUE" does not match; null input gives false rather than
	 * an exception.
	 */
	public boolean equalsName(String otherName) {
		return (otherName == null) ? false : this.name.equals(otherName);
	}

	public String toString() {
		return this.name;
	}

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
	 * Identity comparison suffices for enum constants; a null argument gives false.
	 */
	public static boolean isNull(SorterBooleanType type) {
		return NULL == type;
	}

	public static boolean isTrue(SorterBooleanType type) {

		return TRUE == type;
	}

	public static boolean isFalse(SorterBooleanType type) {
		return FALSE == type;
	}

}
