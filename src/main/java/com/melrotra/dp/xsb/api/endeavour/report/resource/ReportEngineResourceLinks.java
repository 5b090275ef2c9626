/*
 * Gives the report engine resource a self link at the report controller base followed by "engine".
 */
package com.melrotra.dp.xsb.api.endeavour.report.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.endeavour.report.controller.ReportController;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class ReportEngineResourceLinks extends BaseResourceLinks{

    void buildLinks(){
        WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(ReportController.class);
        Link self = controllerLink.slash("engine").withSelfRel();
        setSelf(self);
    }
}
