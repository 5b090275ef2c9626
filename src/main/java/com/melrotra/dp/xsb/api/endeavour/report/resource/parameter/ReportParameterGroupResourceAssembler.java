/*
 * Turns a report's ParameterGroup into a ReportParameterGroupResource marked with type "group".
 * The resource's name is the group name and its prompt text is the display name, with a self link
 * at reportId/parameter/groupName under the report controller. The list overload takes the group
 * from the first parameter, so it needs a non-empty list; an empty list makes get(0) throw.
 */
package com.melrotra.dp.xsb.api.endeavour.report.resource.parameter;

import com.melrotra.dp.xsb.api.commons.util.LinkHash;
import com.melrotra.dp.xsb.api.endeavour.report.controller.ReportController;
import com.melrotra.dp.xsb.reports.dto.ParameterGroup;
import com.melrotra.dp.xsb.reports.dto.ReportParameter;

import java.util.List;

import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class ReportParameterGroupResourceAssembler  {

    public ReportParameterGroupResource toResource(final String reportId, ParameterGroup parameterGroup) {
        ReportParameterGroupResource retVal = new ReportParameterGroupResource();
        String groupName = parameterGroup.getName();
        retVal.setLinks(creatLinks(reportId, groupName));
        retVal.setName(parameterGroup.getName());
        retVal.setType("group");
        retVal.setPromptText(parameterGroup.getDisplayName());
        return retVal;
    }

    /**
     * All parameters in the list are taken to share one group; only the first one's group is used.
     */
    public ReportParameterGroupResource toResource(final String reportId, List<ReportParameter> reportParameters) {
        return toResource(reportId, reportParameters.get(0).getParameterGroup());
    }

    private LinkHash creatLinks(final String reportId, String groupName){
        WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(ReportController.class);

        LinkHash retVal = new LinkHash();
        //parameter group level link: self
        retVal.add("self",controllerLink.slash(reportId).slash("parameter").slash(groupName).withSelfRel());
        return retVal;
    }
}
