/*
 * Sorter built from a field name and a direction, both passed unchanged to XSBSorter.
 */
package com.melrotra.dp.xsb.api.commons.base;

import com.melrotra.dp.xsb.commons.XSBSorter;

public class BaseSorter extends XSBSorter {

	public BaseSorter(String field, String direction) {
		super(field, direction);
	}

}
