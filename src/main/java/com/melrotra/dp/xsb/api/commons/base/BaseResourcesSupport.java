package com.melrotra.dp.xsb.api.commons.base;

/**
 * A resource that stands for one page of a collection: its links, the page number and the total
 * count of items.
 */
public class BaseResourcesSupport extends BaseResourceSupport {

	private int page;
	private int total;

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}
}
