/*
 * Builds the navigation links for the category collection. The self and up links are always set,
 * and the first, previous and next page links are added only when both paging values are present.
 * No last-page link is built here, unlike in ReportsResourceLinks.
 */
package com.melrotra.dp.xsb.api.endeavour.report.resource.report;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.commons.base.Sorters;
import com.melrotra.dp.xsb.api.endeavour.report.commons.helper.ReportCommonLink;
import com.melrotra.dp.xsb.api.endeavour.report.controller.ReportController;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class ReportCategoriesResourceLinks extends BaseResourceLinks {
    /**
     * Package-private, so only code in this package can call it. The filter type, filters and
     * embed are passed as null because a category listing carries none of them.
     */
    void buildLinks(Sorters sorters, String pageStart, String pageSize,
            int totalEntries) {

        WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(ReportController.class);

        Link up = controllerLink.withRel("up");

        Link self = ReportCommonLink.createSelfLink(controllerLink, null, null,
                sorters, pageStart, pageSize, null);

        // Paging links need both values; if only one of them is given, no paging link is added.
        if (pageStart != null && pageSize != null) {
            setFirstPage(ReportCommonLink.createFirstPageLink(controllerLink, null, null,
                    sorters, pageStart, pageSize, null));

            setPrevPage(ReportCommonLink.createPrevPageLink(controllerLink, null, null,
                    sorters, pageStart, pageSize, null));

            // Only the next-page link receives the total entry count.
            setNextPage(ReportCommonLink.createNextPageLink(controllerLink, null, null,
                    sorters, pageStart, pageSize, null, totalEntries));
        }

        setSelf(self);
        setUp(up);
    }

}
