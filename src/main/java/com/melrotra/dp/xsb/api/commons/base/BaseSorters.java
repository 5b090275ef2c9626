/*
 * Narrows XSBSorters so callers get BaseSorter values without casting themselves.
 */
package com.melrotra.dp.xsb.api.commons.base;

import com.melrotra.dp.xsb.commons.XSBSorters;

public class BaseSorters extends XSBSorters {
    public BaseSorters(BaseSorter[] sorters) {
		super(sorters);
	}
    
    @Override
	public BaseSorter[] getSorters() {
		// The cast throws ClassCastException unless the stored array's runtime type is
		// BaseSorter[].
		return (BaseSorter[])super.getSorters();
	}

	@Override
	public BaseSorter getSorter(String propertyName) {
		// Any non-BaseSorter result would fail this cast.
		return (BaseSorter)super.getSorter(propertyName);
	}
}
