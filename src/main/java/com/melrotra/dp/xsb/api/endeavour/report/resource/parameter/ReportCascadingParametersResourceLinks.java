/*
 * Gives the member list of a cascading group its self link, reportId/parameter/name/parameters,
 * the same address the group resource publishes as its "parameters" link.
 */
package com.melrotra.dp.xsb.api.endeavour.report.resource.parameter;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.endeavour.report.controller.ReportController;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class ReportCascadingParametersResourceLinks extends BaseResourceLinks {

    void buildLinks(String reportIdStr, String name) {
        WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(ReportController.class);
        Link self = controllerLink.slash(reportIdStr).slash("parameter").slash(name).slash("parameters").withSelfRel();
        setSelf(self);
    }
}
