/*
 * Bounds for RANGE terms. LuceneTemplate turns each non-null bound into the field's number type
 * or, for text types, into its string form.
 */
package com.melrotra.dp.xsb.lucene;

/**
 * The bounds of a RANGE term; a null bound leaves that side open.
 */
public class XSBRange<T> {

	private T lowerBound;
	private T upperBound;
	/**
	 * The flags default to false, so bounds 1 and 5 on an INT field match only 2 to 4.
	 */
	private boolean lowerInclusive;
	private boolean upperInclusive;

	public T getLowerBound() {
		return lowerBound;
	}

	public void setLowerBound(T lowerBound) {
		this.lowerBound = lowerBound;
	}

	public T getUpperBound() {
		return upperBound;
	}

	public void setUpperBound(T upperBound) {
		this.upperBound = upperBound;
	}

	public boolean isLowerInclusive() {
		return lowerInclusive;
	}

	public void setLowerInclusive(boolean lowerInclusive) {
		this.lowerInclusive = lowerInclusive;
	}

	public boolean isUpperInclusive() {
		return upperInclusive;
	}

	public void setUpperInclusive(boolean upperInclusive) {
		this.upperInclusive = upperInclusive;
	}
}
