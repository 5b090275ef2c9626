/*
 * Turns the parameters of one cascading group into a collection resource with group-level links.
 * Sorting and the building of each parameter's resource are delegated to
 * ReportCascadingParameterResourceAssembler. Each parameter lists as its dependencies every
 * parameter that comes before it in the sorted order.
 */
package com.melrotra.dp.xsb.api.endeavour.report.resource.parameter;

import com.melrotra.dp.xsb.api.endeavour.report.commons.ReportCommonConstants;
import com.melrotra.dp.xsb.reports.dto.ReportParameter;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The Class ReportCascadingParametersResourceAssembler.
 */
@Component
public class ReportCascadingParametersResourceAssembler {
    /** The report cascading parameter resource assembler. */
    @Autowired
    private ReportCascadingParameterResourceAssembler reportCascadingParameterResourceAssembler;

    /**
     * To resource.
     *
     * @param reportIdStr the report_id
     * @param cascadingParameters the cascading parameters
     * @return the report cascading parameters resource
     */
    public ReportCascadingParametersResource toResource(String reportIdStr,
        List<ReportParameter> cascadingParameters) {
        ReportCascadingParametersResource resource = new ReportCascadingParametersResource();
        List<ReportCascadingParameterResource> parameters = new ArrayList<ReportCascadingParameterResource>();

        // The group name comes from the first element of the unsorted list. An empty list
        // therefore makes get(0) throw, and only that element's group is used for the links.
        String groupName = cascadingParameters.get(0).getCascadingGroupName();
        List<ReportParameter> sortedParams = reportCascadingParameterResourceAssembler.sort(cascadingParameters);

        // Build Parameter Resource which will be sent out as a collection
        List<String> dependencyList = new ArrayList<String>();
        String[] dependencyArray = null;
        for (ReportParameter sortedParam : sortedParams) {
            // Reset on every pass, so the first parameter gets a null dependency array rather than
            // an empty one.
            dependencyArray = null;
            if (dependencyList.size() > 0) {
                dependencyArray = new String[dependencyList.size()];
                dependencyList.toArray(dependencyArray);
            }
            parameters.add(reportCascadingParameterResourceAssembler.toResource(reportIdStr, sortedParam,
                dependencyArray));
            // The name is added only after the parameter's own resource is built, so no parameter
            // lists itself. For sorted A, B, C the dependencies are null, [A] and [A, B], each in
            // the group-qualified output form.
            dependencyList.add(ReportCommonConstants.getCascadingParameterForOutput(sortedParam.getCascadingGroupName(), sortedParam.getName()));
        }

        // Links
        ReportCascadingParametersResourceLinks links = new ReportCascadingParametersResourceLinks();
        links.buildLinks(reportIdStr, groupName);
        resource.setLinks(links);
        resource.setParameters(parameters);

        return resource;
    }
}
