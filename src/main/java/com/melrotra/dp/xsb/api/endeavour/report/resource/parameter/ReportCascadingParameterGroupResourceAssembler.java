package com.melrotra.dp.xsb.api.endeavour.report.resource.parameter;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;
import com.melrotra.dp.xsb.reports.dto.ReportParameter;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The Class ReportCascadingParameterGroupResourceAssembler.
 */
@Component
public class ReportCascadingParameterGroupResourceAssembler {
    /** The report cascading parameter resource assembler. */
    @Autowired
    private ReportCascadingParameterResourceAssembler reportCascadingParameterResourceAssembler;

    /**
     * To resource.
     *
     * @param reportIdStr the report_id
     * @param group_name the group_name
     * @param input the input
     * @return the report cascading parameter group resource
     */
    public ReportCascadingParameterGroupResource toResource(String reportIdStr, String group_name,
        Map<String, BaseResourceSupport> input) {
        ReportCascadingParameterGroupResource reportCascadingParameterGroupResource = new ReportCascadingParameterGroupResource();

        reportCascadingParameterGroupResource.setName(group_name);
        // The type is always the fixed string "group". The help text is empty rather than null.
        reportCascadingParameterGroupResource.setType("group");
        reportCascadingParameterGroupResource.setHelpText("");

        // Build Links
        ReportCascadingParameterGroupResourceLinks links = new ReportCascadingParameterGroupResourceLinks();
        links.buildLinks(reportIdStr, group_name);
        reportCascadingParameterGroupResource.setLinks(links);

        // Parameters
        ReportCascadingParametersResource params = null;
        // A null map or a missing "parameters" entry leaves parameters null. Any other value under
        // that key must be a ReportCascadingParametersResource, or the cast throws.
        if (input != null) {
            params = (ReportCascadingParametersResource) input.get("parameters");
        }
        reportCascadingParameterGroupResource.setParameters(params);

        return reportCascadingParameterGroupResource;
    }

    /**
     * Make resource.
     *
     * @param responseList the response list
     * @param reportIdStr the report_id
     * @param sortedParameters the sorted parameters
     * @param locale the locale
     */
    public void makeResource(List<Object> responseList, String reportIdStr, List<ReportParameter> sortedParameters,
        Locale locale) {

        // Build Parameter Resource which will be sent out as a collection
        for (ReportParameter reportParameter : sortedParameters) {
            // Each parameter gets its own resource. Its dependencies are the same-group parameters
            // before it in sortedParameters, so the list order matters.
            responseList.add(reportCascadingParameterResourceAssembler.toResource(reportIdStr, sortedParameters,
                reportParameter.getCascadingGroupName(), reportParameter.getName(), locale));
        }

    }
}
