package com.melrotra.dp.xsb.api.endeavour.report.resource.parameter;

import com.melrotra.dp.xsb.api.endeavour.report.commons.ReportCommonConstants;
import com.melrotra.dp.xsb.api.endeavour.report.commons.exception.XSBReportParameterNotExistException;
import com.melrotra.dp.xsb.api.endeavour.report.commons.helper.ReportCommonHelper;
import com.melrotra.dp.xsb.api.endeavour.report.messages.LogMessages;
import com.melrotra.dp.xsb.commons.context.support.EnumResourceBundleMessageSource;
import com.melrotra.dp.xsb.reports.dto.ReportParameter;
import com.melrotra.dp.xsb.service.reports.ReportDataType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * The Class ReportCascadingParameterResourceAssembler.
 */
@Component
public class ReportCascadingParameterResourceAssembler {

    /** The Constant logger. */
    private static final Logger logger = LoggerFactory.getLogger(ReportCascadingParameterResourceAssembler.class);

    /** The parameter resource assembler. */
    @Autowired
    private ReportParameterResourceAssembler reportParameterResourceAssembler;

    /** The log message resource. */
    @Autowired
    @Qualifier("logMessageResource")
    private EnumResourceBundleMessageSource logMessageResource;

    /**
     * Assembles a {@link ReportCascadingParameterResource} from a {@link ReportParameter}.
     *
     * @param reportIdStr the report_id
     * @param cascadingParameter the cascading parameter
     * @param dependency the dependency
     * @return the report cascading parameter resource
     */
    public ReportCascadingParameterResource toResource(String reportIdStr, ReportParameter cascadingParameter,
        String[] dependency) {
        // Used when dependencies are already collected; the type is always reported as a list.
        return toResource(reportIdStr, cascadingParameter, dependency, true);
    }

    /**
     * To resource.
     *
     * @param reportIdStr the report_id
     * @param cascadingParameter the cascading parameter
     * @param dependency the dependency
     * @param isList the is list
     * @return the report cascading parameter resource
     */
    public ReportCascadingParameterResource toResource(String reportIdStr, ReportParameter cascadingParameter,
        List<String> dependency, boolean isList) {
        String[] dependencyArray = null;
        // An empty list becomes null, so the links fall back to the plain values link.
        if (dependency != null && dependency.size() > 0) {
            dependencyArray = new String[dependency.size()];
            dependencyArray = dependency.toArray(dependencyArray);
        }
        return toResource(reportIdStr, cascadingParameter, dependencyArray, isList);
    }

    /**
     * To resource.
     *
     * @param reportIdStr the report_id
     * @param cascadingParameter the cascading parameter
     * @param dependency the dependency
     * @param isList the is list
     * @return the report cascading parameter resource
     */
    public ReportCascadingParameterResource toResource(String reportIdStr, ReportParameter cascadingParameter,
        String[] dependency, boolean isList) {

        ReportCascadingParameterResource resource = new ReportCascadingParameterResource();
        // A null parameter yields an empty resource without links instead of an exception.
        if (cascadingParameter == null) {
            return resource;
        }
        // Set Parameter Name
        String parameterName = null;
        // This combined group and parameter name serves as the resource name and as the key for
        // the default value.
        parameterName = ReportCommonConstants.getCascadingParameterForOutput(
            cascadingParameter.getCascadingGroupName(), cascadingParameter.getName());
        resource.setName(parameterName);

        // Set Help
        resource.setHelpText(cascadingParameter.getHelpText());

        // Set Data Type
        resource.setType(isList ? ReportDataType.TYPE_LIST.toString() : cascadingParameter
            .getDataType());

        // Set Default Value
        Object defaultValue = reportParameterResourceAssembler
            .getDefaultValue(parameterName, cascadingParameter.getDataType(),
                cascadingParameter.getDefaultValue());
        // If allow multiple values then default value should be a list all the
        // times.
        if ((cascadingParameter.getAllowMultipleValue() != null) && cascadingParameter.getAllowMultipleValue()) {
            // With multiple values allowed, the single default is wrapped in a one-element array,
            // so clients always get a list. A null default becomes an array holding null.
            Object[] objects = new Object[] {defaultValue};
            resource.setDefaultValue(objects);
        } else {
            resource.setDefaultValue(defaultValue);
        }

        // Set Select All value
        resource.setSelectAllValue(cascadingParameter.getSelectAllValue());

        // Set is required
        resource.setRequired(cascadingParameter.getIsRequired());

        // Set prompt text without colons
        if (cascadingParameter.getPromptText() != null) {
            // All colons are removed, e.g. "Region:" becomes "Region".
            resource.setPromptText(cascadingParameter.getPromptText().replace(":", ""));
        }

        // Passed unchanged, so this may be null when the flag is unset, unlike the check above.
        resource.setAllowMultipleValue(cascadingParameter.getAllowMultipleValue());

        // Set Dependency
        resource.setDependency(dependency);

        // Build Links
        ReportCascadingParameterResourceLinks links = new ReportCascadingParameterResourceLinks();
        // The links are built from the raw group and parameter names, not from the combined output
        // name.
        links.buildLinks(reportIdStr, cascadingParameter.getCascadingGroupName(), cascadingParameter.getName(),
            dependency);
        resource.setLinks(links);

        return resource;
    }

    /**
     * To resource.
     *
     * @param reportIdStr the report_id
     * @param sortedParams the sorted params
     * @param cascadingGroupName the cascading group name
     * @param cascadingParameterName the cascading parameter name
     * @param locale the locale
     * @return the report cascading parameter resource
     */
    public ReportCascadingParameterResource toResource(String reportIdStr, List<ReportParameter> sortedParams,
        String cascadingGroupName, String cascadingParameterName, Locale locale) {
        return toResource(reportIdStr, sortedParams, cascadingGroupName, cascadingParameterName, locale, true);
    }

    /**
     * To resource.
     *
     * @param reportIdStr the report_id
     * @param sortedParams the sorted params
     * @param cascadingGroupName the cascading group name
     * @param cascadingParameterName the cascading parameter name
     * @param locale the locale
     * @param isList the is list
     * @return the report cascading parameter resource
     */
    public ReportCascadingParameterResource toResource(String reportIdStr, List<ReportParameter> sortedParams,
        String cascadingGroupName, String cascadingParameterName, Locale locale, boolean isList) {
        // The dependencies are every earlier parameter of the same group in sortedParams. E.g.
        // group G sorted A, B, C: asking for C gives the output names of A and B. Other groups are
        // ignored.
        List<String> dependency = new ArrayList<String>();

        for (ReportParameter param : sortedParams) {
            if (param.getCascadingGroupName().equals(cascadingGroupName)) {
                if (param.getName().equals(cascadingParameterName)) {
                    return toResource(reportIdStr, param, dependency, isList);
                } else {
                    dependency.add(ReportCommonConstants.getCascadingParameterForOutput(param
                        .getCascadingGroupName(), param.getName()));
                }
            }
        }

        // Reached only when the group has no parameter with that name. Logs the localized message,
        // then throws with the same name and report id.
        logger.error(
            logMessageResource.getMessage(locale, LogMessages.XSBReportParameterNotExistException,
                new Object[] {cascadingParameterName, reportIdStr}));
        throw new XSBReportParameterNotExistException(cascadingParameterName,
            reportIdStr);
    }

    /**
     * Sort.
     *
     * @param cascadingParameters the cascading parameters
     * @return the list
     */
    public final List<ReportParameter> sort(List<ReportParameter> cascadingParameters) {
        // The order returned here decides which parameters count as dependencies of which.
        return ReportCommonHelper.sortCascadingParameters(cascadingParameters);
    }

}
