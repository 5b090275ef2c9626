/*
 * Builds the first, previous and next page links of a paged report resource. Each link comes from
 * ReportCommonLink using the same controller link, filter type, filters and paging strings. The
 * two overloads differ only in the last value handed to the next-page builder. Java picks the
 * overload from the static type of that argument: a long total of entries, or an int count of
 * items on the current page.
 */
package com.melrotra.dp.xsb.api.endeavour.report.commons;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.endeavour.report.commons.helper.ReportCommonLink;
import com.melrotra.dp.xsb.commons.XSBFilterWithOp;

import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

/**
 * NON_NULL leaves any link that is still null out of the serialized JSON.
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public abstract class PageBaseResourceLinks extends BaseResourceLinks {

	/**
	 * Passes the overall entry count to the next-page builder, so it can compare it with pageStart
	 * and pageSize.
	 */
	public void setPageLinks(WebMvcLinkBuilder controllerLink, String filterType, XSBFilterWithOp[] xsbFilterWithOps, String pageStart, String pageSize, long totalEntries) {

		setFirstPage(ReportCommonLink.createFirstPageLink(controllerLink, filterType, xsbFilterWithOps, null, pageStart, pageSize, null));
		setPrevPage(ReportCommonLink.createPrevPageLink(controllerLink, filterType, xsbFilterWithOps, null, pageStart, pageSize, null));
		setNextPage(ReportCommonLink.createNextPageLink(controllerLink, filterType, xsbFilterWithOps, null, pageStart, pageSize, null, totalEntries));
	}

	/**
	 * Passes only the number of items on the current page, for callers that have no overall total.
	 */
	public void setPageLinks(WebMvcLinkBuilder controllerLink, String filterType, XSBFilterWithOp[] xsbFilterWithOps, String pageStart, String pageSize, int totalOnPage) {

		setFirstPage(ReportCommonLink.createFirstPageLink(controllerLink, filterType, xsbFilterWithOps, null, pageStart, pageSize, null));
		setPrevPage(ReportCommonLink.createPrevPageLink(controllerLink, filterType, xsbFilterWithOps, null, pageStart, pageSize, null));
		setNextPage(ReportCommonLink.createNextPageLink(controllerLink, filterType, xsbFilterWithOps, null, pageStart, pageSize, null, totalOnPage));
	}
}
