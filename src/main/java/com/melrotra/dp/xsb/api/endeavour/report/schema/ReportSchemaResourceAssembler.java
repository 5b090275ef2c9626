/*
 * Builds a localized parameter schema for a report so a client can see which inputs the report
 * takes. Either entry point first resolves a report to its parent, when it has one, and reads that
 * report's parameters through the shared helper. Plain and cascading parameters are split by the
 * helper and each visible one becomes a schema item keyed by its output name. Data types are
 * folded into a small set of schema type names, and fixed metadata and links are attached last.
 */
package com.melrotra.dp.xsb.api.endeavour.report.schema;

import com.melrotra.dp.xsb.api.endeavour.report.commons.ReportCommonConstants;
import com.melrotra.dp.xsb.api.endeavour.report.commons.helper.ReportCommonHelper;
import com.melrotra.dp.xsb.api.endeavour.report.messages.Messages;
import com.melrotra.dp.xsb.commons.context.support.EnumResourceBundleMessageSource;
import com.melrotra.dp.xsb.reports.dto.ReportDetail;
import com.melrotra.dp.xsb.reports.dto.ReportParameter;
import com.melrotra.dp.xsb.service.reports.ReportDataType;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * ReportSchemaResourceAssembler - Assembles the parameter schema resource of a report
 */
@Component
public class ReportSchemaResourceAssembler {

	private static final Logger logger = LoggerFactory.getLogger(ReportSchemaResourceAssembler.class);
	
	/**
	 * Supplies the localized schema comment text, looked up by the locale passed to toResource.
	 */
	@Autowired
	@Qualifier("schemaTextResource")
	private EnumResourceBundleMessageSource schemaTextResource;

	@Autowired
	@Qualifier("logMessageResource")
	private EnumResourceBundleMessageSource logMessageResource;
	
    /**
     * Loads report details and parameters and splits parameters into plain and cascading groups.
     */
    @Autowired
    private ReportCommonHelper reportCommonHelper;
    
    /**
     * Resolves the given report to its parent first, then delegates by id, so the id lookup below
     * may step up one more level if that parent has its own parent.
     */
    public ReportSchemaResource toResource(ReportDetail action, Locale locale) {
		ReportDetail parentReport = getParentReport(action, locale);
		return toResource(parentReport.getId(), locale);
    }
	public ReportSchemaResource toResource( Long reportId, Locale locale ) {
		ReportSchemaResource resource = new ReportSchemaResource();
		
		// Only one level is climbed: a report with a parent is replaced by that parent, and the
		// parent's own parent is not followed here.
		ReportDetail parentReport = reportCommonHelper.getReportDetail(Long.valueOf( reportId ), locale);
		if (parentReport.getReportParentId() != null) {
			parentReport = reportCommonHelper.getReportDetail(parentReport.getReportParentId(), locale, false);
		}
		
		// The full parameter list is read once and then split in two, so both filters see the same
		// source list.
		List<ReportParameter> parameters = reportCommonHelper.getAllParameters(parentReport);
		List<ReportParameter> reportParameters = reportCommonHelper.filterReportParameter(parameters);
		List<ReportParameter> cascadingParameters = reportCommonHelper.filterCascadingParameter(parameters);
	
		fillSchemaInfo(resource, reportParameters, cascadingParameters, locale);
	
		// generate metadata
		resource.setComment(schemaTextResource.getMessage(locale, Messages.REPORT_SCHEMA_COMMENT));
		resource.setName(parentReport.getReportName());
		resource.setDisplayName(parentReport.getReportDisplayName());
		// The type and version strings are fixed literals, identical for every report.
		resource.setType("report");
		resource.setVersion("1.2");
		
		ReportSchemaResourceLinks links = new ReportSchemaResourceLinks();
		// Links are built from the resolved parent's id, not from the id the caller passed in.
		links.buildLinks(parentReport.getId().toString());
		resource.setLinks(links);
		
		return resource;
	}
	
	private void fillSchemaInfo(ReportSchemaResource resource, List<ReportParameter> reportParameters, List<ReportParameter> cascadingParameters, Locale locale) {
		Map<String, Object> parameters = new HashMap<String, Object>();
		// The map is attached before it is filled, so items added below appear on the resource
		// directly.
		resource.setParameter(parameters);
		
		// Hidden parameters are skipped entirely. Items are keyed by name, so a later parameter
		// with the same name replaces an earlier one.
		for (ReportParameter reportParameter : reportParameters) {
			if (reportParameter.getIsHidden()) {
				continue;
			}
			ReportSchemaItem item = new ReportSchemaItem();
			item.setName(reportParameter.getName());
			item.setHelpText(reportParameter.getHelpText());
			item.setPromptText(reportParameter.getPromptText());
			item.setReadOnly(false);
			item.setRequired(reportParameter.getIsRequired());
			
			setParameterValueProperties(item, reportParameter);
			parameters.put(item.getName(), item);
		}
		
		for (ReportParameter cascadingParameter :cascadingParameters) {
			if (cascadingParameter.getIsHidden()) {
				continue;
			}
			ReportSchemaItem item = new ReportSchemaItem();
			// Cascading items get a combined output name built from the group name and the
			// parameter name.
			item.setName(ReportCommonConstants.getCascadingParameterForOutput(
					cascadingParameter.getCascadingGroupName(), cascadingParameter.getName()));
			item.setHelpText(cascadingParameter.getHelpText());
			item.setPromptText(cascadingParameter.getPromptText());
			item.setReadOnly(false);
			item.setRequired(cascadingParameter.getIsRequired());
			
			setParameterValueProperties(item, cascadingParameter);
			// Set after the value properties, so every cascading item is an array even when it has
			// no predefined values.
			item.setArray(true);
			parameters.put(item.getName(), item);
		}
	}
	
	private void setParameterValueProperties(ReportSchemaItem item, ReportParameter reportParameter) {
		Map<Object, String> value = reportParameter.getValues();
		
		// A parameter with at least one predefined value becomes an array; an empty or null value
		// map leaves the array flag unchanged.
		if (value != null && value.size() > 0) {
			item.setArray(true);
		} 
		
		item.setType(getSchemaType(ReportDataType.getType(reportParameter.getDataType())));

		// Float parameters are reported as the integer schema type, so this flag is what lets
		// clients accept decimals for them.
		if(ReportDataType.getType(reportParameter.getDataType()) == ReportDataType.TYPE_FLOAT){
			item.setAllowDecimals(true);
		}		

		// Copied only when present, so a null keeps the item's existing default.
		if(reportParameter.getAllowMultipleValue() != null)
			item.setAllowMultipleValue(reportParameter.getAllowMultipleValue());
	}
	
	private String getSchemaType(ReportDataType type){
		
		// Example: TYPE_DATE_TIME yields the TYPE_DATE name, TYPE_DECIMAL yields the TYPE_INTEGER
		// name, and any type not listed yields TYPE_UNKNOWN.
		switch(type){
		
			case TYPE_DATE:
			case TYPE_DATE_TIME:
				return ReportDataType.TYPE_DATE.toString();

			case TYPE_DECIMAL:
			case TYPE_FLOAT:
			case TYPE_INTEGER:
				return ReportDataType.TYPE_INTEGER.toString();

			case TYPE_STRING:
				return type.toString();	

			case TYPE_BOOLEAN:
				return ReportDataType.TYPE_BOOLEAN.toString();

			default:
				return ReportDataType.TYPE_UNKNOWN.toString();
		}
	}
	
	private Number getIncrementValue(Number object1, Number object2) {
		if (object1 instanceof Double) {
			return ((Double) object1).doubleValue() - ((Double) object2).doubleValue();
		} else if (object1 instanceof Integer) {
			return ((Integer) object1).intValue() - ((Integer) object2).intValue();
		} else if (object1 instanceof Long) {
			return ((Long) object1).longValue() - ((Long) object2).longValue();
		} else {
			return null;
		}
	}
	
    /**
     * Returns the given report itself when it has no parent id; otherwise it loads the parent
     * without following that parent's own parent.
     */
    private ReportDetail getParentReport(ReportDetail action, Locale locale) {
    	ReportDetail retVal = action;
		if (retVal.getReportParentId() != null) {
			retVal = reportCommonHelper.getReportDetail(action.getReportParentId(), locale, false);
		}
		
		return retVal;
    }

}
