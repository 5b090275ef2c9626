/*
 * Builds the self link for a name-values resource by appending the given path to the base of the
 * report controller.
 */
package com.melrotra.dp.xsb.api.endeavour.report.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.endeavour.report.controller.ReportController;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class NameValuesResourceLinks extends BaseResourceLinks{

    void buildLinks(String path, boolean templated){
        WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(ReportController.class)
                .slash(path);
        Link self = controllerLink.withSelfRel();
        setSelf(self);
    }
}
