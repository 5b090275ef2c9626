package com.melrotra.dp.xsb.api.endeavour.trigger.domain;

import java.util.List;

/**
 * The schedules of one page with the page number and the total the search reported.
 */
public class SchedulePage {

	private Integer page;
	private Integer total;
	private List<Schedule> currentPage;

	public void setPage(Integer page) {
		this.page = page;
	}

	public Integer getTotal() {
		return total;
	}

	public void setTotal(Integer total) {
		this.total = total;
	}

	public List<Schedule> getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(List<Schedule> currentPage) {
		this.currentPage = currentPage;
	}
}
