package com.melrotra.dp.xsb.api.endeavour.report.resource;

import com.melrotra.dp.xsb.api.endeavour.report.commons.ReportCommonConstants;
import com.melrotra.dp.xsb.api.endeavour.report.commons.helper.ReportCommonHelper;
import com.melrotra.dp.xsb.reports.dto.ReportDetail;
import com.melrotra.dp.xsb.reports.dto.ReportParameter;

import java.util.Locale;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The Class NameValuesResourceAssembler.
 */
@Component
public class NameValuesResourceAssembler {

    /** The report common helper. */
    @Autowired
    private ReportCommonHelper reportCommonHelper;

    /**
     * To resource.
     *
     * @param report_id the report_id
     * @param reportDetail the report detail
     * @param cascadingParumeterNameStr the cascading parumeter name str
     * @param valueId the value id
     * @param locale the locale
     * @return the name values resource
     */
    public NameValuesResource toResource(String report_id , ReportDetail reportDetail ,
        String cascadingParumeterNameStr, String valueId, Locale locale) {
    	// Retrieve the report parameter 
    	ReportDetail parentReportDetail = reportDetail;
    	// A child report takes its parameters from its parent, so the parent's detail replaces the
    	// given one. The links still use the requested report_id.
    	if (reportDetail.getReportParentId() != null) {
    		parentReportDetail = reportCommonHelper.getReportDetail(reportDetail.getReportParentId(), locale, false);
    	}
    	
        return processCascadingParameters(report_id, parentReportDetail, cascadingParumeterNameStr, valueId, locale);
    }

    /**
     * Make name value resource.
     *
     * @param selfHref the self href
     * @param values the values
     * @param isCascadingValue the is cascading value
     * @return the name values resource
     */
    private NameValuesResource makeResource(String selfHref, Map<Object, String> values, boolean isCascadingValue) {
        NameValuesResource resource = new NameValuesResource();
        // Links
        NameValuesResourceLinks links = new NameValuesResourceLinks();
        links.buildLinks(selfHref, isCascadingValue);
        resource.setLinks(links);

        // A null or empty map leaves values and default unset, so the resource carries only its
        // self link.
        if (values != null && values.size() > 0) {
            NameValue[] nameValues = NameValue.getValues(values.entrySet());
            // Only the first entry's value type decides whether to look for a -1 default, so
            // non-Integer values never get a default.
            if (nameValues.length > 0 && (nameValues[0].getValue() instanceof Integer)) {
                // The entry with value -1 is the default value
                for (NameValue nameValue : nameValues) {
                    // If several entries hold -1, the last one becomes the default.
                    if ((Integer) nameValue.getValue() == -1) {
                        resource.setDefaultValue(nameValue);
                    }
                }
            }

            resource.setValues(nameValues);
        }
        return resource;
    }

    /**
     * Process cascading parameters.
     *
     * @param report_id the report_id
     * @param reportDetail the report detail
     * @param cascadingParumeterNameStr the cascading parumeter name str
     * @param valueId the value id
     * @param locale the locale
     * @return the name values resource
     */
    private NameValuesResource processCascadingParameters(String report_id , ReportDetail reportDetail ,
        String cascadingParumeterNameStr, String valueId, Locale locale) {
        NameValuesResource nameValuesResource;
        // With no valueId the parameter's own value list is returned. With one, the helper
        // supplies the cascading values for that id.
        if (valueId == null) {
            nameValuesResource = getNameValuesResource(report_id, reportDetail, cascadingParumeterNameStr, locale);
        } else {
            nameValuesResource = getNameValuesIdResource(report_id, reportDetail, cascadingParumeterNameStr, valueId,
                locale);
        }
        return nameValuesResource;
    }

    /**
     * Gets the values id resource.
     *
     * @param report_id the report_id
     * @param reportDetail the report detail
     * @param cascadingParumeterNameStr the cascading parumeter name str
     * @param valueId the value id
     * @param locale the locale
     * @return the values id resource
     */
    private NameValuesResource getNameValuesIdResource(String report_id , ReportDetail reportDetail ,
        String cascadingParumeterNameStr, String valueId, Locale locale) {
        NameValuesResource nameValuesResource = null;

        String selfHref = null;

        // E.g. report_id "7", cascadingParumeterNameStr "N" and valueId "4" give
        // "7/parameter/N/values?id=4".
        selfHref = String.format("%s/parameter/%s/values?id=%s", report_id, cascadingParumeterNameStr, valueId);

        // Set Values of PickList
        Map<Object, String> cascadingParameterValuesMap = reportCommonHelper.getCascadingParameterValues(report_id,
            reportDetail, cascadingParumeterNameStr, valueId, locale);

        nameValuesResource = makeResource(selfHref, cascadingParameterValuesMap, true);
        return nameValuesResource;
    }

    /**
     * Gets the values resource.
     *
     * @param report_id the report_id
     * @param reportDetail the report detail
     * @param cascadingParumeterNameStr the cascading parumeter name str
     * @param locale the locale
     * @return the values resource
     */
    private NameValuesResource getNameValuesResource(String report_id , ReportDetail reportDetail ,
        String cascadingParumeterNameStr, Locale locale) {
        NameValuesResource nameValuesResource;

        // The input string holds both the group and the parameter name, and both are needed to
        // find the parameter.
        String group_name = ReportCommonConstants.getGroupNameFromInput(cascadingParumeterNameStr);
        String cascading_parameter_name = ReportCommonConstants
            .getCascadingParameterNameFromInput(cascadingParumeterNameStr);

        ReportParameter parameterFound = reportCommonHelper.findCascadingParameter(reportDetail,
            group_name, cascading_parameter_name, locale);

        // Set Value Pair
        String selfHref = String.format("%s/parameter/%s/values", report_id, cascadingParumeterNameStr);

        // Passes false, while the id variant passes true; the links take the flag, but the self
        // link depends only on selfHref.
        nameValuesResource = makeResource(selfHref, parameterFound.getValues(), false);
        return nameValuesResource;
    }

}
