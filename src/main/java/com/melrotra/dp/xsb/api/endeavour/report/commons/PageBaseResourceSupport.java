/*
 * Holds the 1-based page number of a paged report resource and derives it from the offset and size
 * strings used for paging.
 */
package com.melrotra.dp.xsb.api.endeavour.report.commons;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public abstract class PageBaseResourceSupport extends BaseResourceSupport {

    private int page;

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	/**
	 * The page number is offset / size + 1 with integer division: "20" and "10" give 3, and "25"
	 * and "10" also give 3. A null offset counts as 0, and a null size gives page 1. A non-numeric
	 * string throws NumberFormatException, and a size of "0" throws ArithmeticException.
	 */
	public void setPageNum(String pageStart, String pageSize) {
		int pageStartValue = 0;
	    if(pageStart != null)
	    	pageStartValue = Integer.parseInt(pageStart);
	    if(pageSize != null) {
	    	int pageSizeValue = Integer.parseInt(pageSize);
	    	setPage(pageStartValue/pageSizeValue+1);
	    }
	    else
	    	setPage(1);
	}
}
