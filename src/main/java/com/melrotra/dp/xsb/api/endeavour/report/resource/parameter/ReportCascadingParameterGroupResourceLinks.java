/*
 * Links a cascading parameter group to itself and to its member parameters. For report "12" and
 * group "region", self is 12/parameter/region under the controller base and "parameters" adds a
 * final parameters segment. buildLinks fills both links.
 */
package com.melrotra.dp.xsb.api.endeavour.report.resource.parameter;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.endeavour.report.controller.ReportController;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class ReportCascadingParameterGroupResourceLinks extends BaseResourceLinks {

    private Link parameters;

    public Link getParameters() {
        return parameters;
    }

    public void setParameters(Link parameters) {
        this.parameters = parameters;
    }

    void buildLinks(String reportIdStr, String name) {
        WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(ReportController.class);
        Link self = controllerLink.slash(reportIdStr).slash("parameter").slash(name).withSelfRel();
        setSelf(self);

        parameters = controllerLink.slash(reportIdStr).slash("parameter").slash(name).slash("parameters").withRel("parameters");
    }
}
