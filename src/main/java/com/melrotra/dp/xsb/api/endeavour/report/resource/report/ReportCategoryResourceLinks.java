/*
 * Builds the links for a single report category. The self link points at categories/{id} and uses
 * the id as its title. Two related links point at the report listing with filterType=all: one
 * filtered by category alone, and one also filtered by custom=false so that it lists only canned
 * reports. The id is used as given in both the path and the filter values.
 */
package com.melrotra.dp.xsb.api.endeavour.report.resource.report;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.commons.filter.Filter;
import com.melrotra.dp.xsb.api.endeavour.report.controller.ReportController;
import com.melrotra.dp.xsb.restclient.filter.FilterBooleanType;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class ReportCategoryResourceLinks extends BaseResourceLinks {

    private Link cannedReports;

    private Link reports;

    public Link getCannedReports() {
        return cannedReports;
    }

    public void setCannedReports(Link cannedReports) {
        this.cannedReports = cannedReports;
    }

    public Link getReports() {
        return reports;
    }

    public void setReports(Link reports) {
        this.reports = reports;
    }

    void buildLinks(String id) {
        WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(ReportController.class);

        Link self = controllerLink.slash("categories").slash(id).withSelfRel();
        self = self.withTitle(id);
        setSelf(self);

        Filter[] filterForReport = new Filter[] { new Filter("category", id) };

        // Adding custom=false narrows the listing to canned reports. With filterType all and a
        // category set, ReportsResourceAssembler keeps only the matching reports whose parent id
        // is null.
        Filter[] filterForCannedReport = new Filter[] { new Filter("category", id),
                new Filter("custom", FilterBooleanType.FALSE.toString()) };

        // Filter.toURIString renders the filters into the {value} placeholder of this query
        // template, relative to ReportController.
        String uriString = Filter.toURIString(ReportController.class,
                "?filterType=all&filter={value}", filterForReport);
        reports = Link.of(uriString, "related");

        uriString = Filter.toURIString(ReportController.class,
                "?filterType=all&filter={value}", filterForCannedReport);
        // Both links share the rel "related", so clients can tell them apart only by their field
        // names, reports and cannedReports.
        cannedReports = Link.of(uriString, "related");
    }
}
