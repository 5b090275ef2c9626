/*
 * Builds the self link and the "related" values link for one parameter inside a cascading group;
 * both use the output name derived from group and parameter names. A parameter with no
 * dependencies gets a plain "values" segment. Otherwise, a segment built from the group name and
 * its dependency names takes that place, so its values can be fetched for the chosen upstream
 * parameters.
 */
package com.melrotra.dp.xsb.api.endeavour.report.resource.parameter;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.endeavour.report.commons.ReportCommonConstants;
import com.melrotra.dp.xsb.api.endeavour.report.controller.ReportController;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class ReportCascadingParameterResourceLinks extends BaseResourceLinks {

    private Link values;

    public Link getValues() {
        return values;
    }

    public void setValues(Link values) {
        this.values = values;
    }

    void buildLinks(String reportIdStr, String groupName, String parameterName, String[] dependency) {
        WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(ReportController.class);
        Link self = controllerLink.slash(reportIdStr).slash("parameter").slash(ReportCommonConstants.getCascadingParameterForOutput(groupName, parameterName)).withSelfRel();
        setSelf(self);

        //generate related link
        if(dependency==null||dependency.length==0){
            // A null or empty dependency array is treated the same.
            values = controllerLink.slash(reportIdStr).slash("parameter").slash(ReportCommonConstants.getCascadingParameterForOutput(groupName, parameterName)).slash("values").withRel("related");
        } else {
            values = controllerLink.slash(reportIdStr).slash("parameter").slash(ReportCommonConstants.getCascadingParameterForOutput(groupName, parameterName))
                    .slash(ReportCommonConstants.queryValueIdStr(groupName, dependency)).withRel("related");
        }
    }
}
