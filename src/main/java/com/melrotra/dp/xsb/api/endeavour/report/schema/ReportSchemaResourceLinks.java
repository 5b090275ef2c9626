package com.melrotra.dp.xsb.api.endeavour.report.schema;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.endeavour.report.controller.ReportController;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

/**
 * Report API Schema Resource Links
 */
public class ReportSchemaResourceLinks extends BaseResourceLinks {

    /**
     * Builds the self link to the report schema and the up link to the report
     * @param reportId
     */
    void buildLinks(String reportId) {

        WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(ReportController.class);

        // Self is {reportId}/schema under the controller base, for example ".../7/schema"; no
        // action query is added here.
        Link self = controllerLink.slash(reportId).slash("schema").withRel("self");
        setSelf(self);

        // Up points at the report itself, for example ".../7".
        Link up = controllerLink.slash(reportId).withRel("up");
        setUp(up);

    }
}
