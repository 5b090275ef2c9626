/*
 * Maps SQL comparison and predicate keywords to enum constants; getOperator turns a label into a
 * constant and isValidOperator tests that result against the INVALID sentinel.
 */
package com.melrotra.dp.xsb.restclient.filter;

/**
 * Filter SQL operator 
 *
 */
public enum FilterOperator {
	EQUAL("="),
	NOT_EQUAL("<>"),
	LESS_THAN("<"),
	LARGER_THAN(">"),
	LESS_OR_EQUAL("<="),
	LARGER_OR_EQUAL(">="),
	ALL("ALL"),
	ANY("ANY"),
	LIKE("LIKE"),
	NOT_LIKE("NOT LIKE"),
	IN("IN"),
	NOT_IN("NOT IN"),
	EXISTS("EXISTS"),
	IS_NULL("IS NULL"),
	IS_NOT_NULL("IS NOT NULL"),
	INVALID("invalid");
	
	private final String name;

	FilterOperator(String label) {
		 name = label; 
	}

	public boolean equalsName(String otherName) { 
		return otherName == null ? false : name.equals(otherName); 
	} 
	
	@Override
	public String toString() { 
		return this.name; 
	}
	
	/**
	 * Labels match exactly and case-sensitively, so "like" gives INVALID while "LIKE" gives LIKE;
	 * null defaults to EQUAL, making isValidOperator(null) true.
	 */
	public static FilterOperator getOperator(String operator) {
		if (operator == null) {
			return EQUAL;
		}
		
		for (FilterOperator op: FilterOperator.values()) {
			if (op.toString().equals(operator)) {
				return op;
			}
		}
		
		return INVALID;
	}
	
	public static boolean isValidOperator(String operator) {
		if (FilterOperator.getOperator(operator) != INVALID) {
			return true;
		}
		
		return false;
	}
	
	public static boolean isValidOperator(FilterOperator operator) {
		if (operator != INVALID) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Tests the argument against EQUAL's label, not this constant's, so every constant gives the
	 * same answer.
	 */
	public boolean isEqaul(String operator) {
		return EQUAL.equalsName(operator);
	}
}
