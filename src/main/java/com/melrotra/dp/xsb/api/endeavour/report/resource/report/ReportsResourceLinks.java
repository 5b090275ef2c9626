/*
 * Builds the links for the report collection. The self link carries the current filters, sorters,
 * paging and embed, and the create link points at the controller root. When both paging values are
 * present, first, previous and next page links are added, plus a last-page link only while entries
 * remain beyond the current page.
 */
package com.melrotra.dp.xsb.api.endeavour.report.resource.report;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.commons.base.Embed;
import com.melrotra.dp.xsb.api.commons.base.Sorters;
import com.melrotra.dp.xsb.api.endeavour.report.commons.helper.ReportCommonLink;
import com.melrotra.dp.xsb.api.endeavour.report.controller.ReportController;
import com.melrotra.dp.xsb.commons.XSBFilterWithOp;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

/**
 * Entity class for Reports resource links. This class builds the links of a
 * reports collection.
 *
 */
public class ReportsResourceLinks extends BaseResourceLinks {

    public void buildLinks(String filterType,
                           XSBFilterWithOp[] xsbFilterWithOps, Sorters sorters, String pageStart, String pageSize, Embed embed,
                           int totalEntries, int totalOnPage) {

        WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(ReportController.class);

        Link self = ReportCommonLink.createSelfLink(controllerLink, filterType,
                xsbFilterWithOps, sorters, pageStart, pageSize, embed);

        setSelf(self);

        Link create = controllerLink.withRel("create");
        setCreate(create);

        if (pageStart != null && pageSize != null) {
            setFirstPage(ReportCommonLink.createFirstPageLink(controllerLink,
                    filterType, xsbFilterWithOps, sorters, pageStart, pageSize,
                    embed));

            setPrevPage(ReportCommonLink.createPrevPageLink(controllerLink,
                    filterType, xsbFilterWithOps, sorters, pageStart, pageSize, embed));

            // The next-page link receives the number of entries on the current page, not the total
            // count.
            setNextPage(ReportCommonLink.createNextPageLink(controllerLink,
                    filterType, xsbFilterWithOps, sorters, pageStart, pageSize, embed,
                    totalOnPage));

            // Both values must parse as integers, or Integer.parseInt throws
            // NumberFormatException. Example: with pageStart 0, pageSize 10 and 25 entries, 10 <
            // 25, so a last link is added. With pageStart 20, 30 is not less than 25, so no last
            // link is added.
            if (Integer.parseInt(pageStart) + Integer.parseInt(pageSize) < totalEntries) {
                setLastPage(ReportCommonLink.createLastPageLink(controllerLink, filterType,
                        xsbFilterWithOps, sorters, pageSize, embed, totalEntries));
            }
        }
    }
}
