/*
 * Turns report parameter objects into API resources and builds the name-to-value map used to run a
 * report. toResource copies the display fields, then setValue adds an optional-group dependency,
 * works out the type, range, choices and default, and attaches a self link.
 * addSelectedParameterValues writes every default first and then puts validated selections under
 * the same keys, so a selection replaces its default. PercentageFree values held as fractions are
 * scaled to whole percents in ranges, defaults and selected values.
 */
package com.melrotra.dp.xsb.api.endeavour.report.resource.parameter;

import com.melrotra.dp.xsb.api.commons.util.LinkHash;
import com.melrotra.dp.xsb.api.endeavour.report.commons.ReportCommonConstants;
import com.melrotra.dp.xsb.api.endeavour.report.controller.ReportController;
import com.melrotra.dp.xsb.api.endeavour.report.resource.NameValue;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.reports.dto.ParameterGroup;
import com.melrotra.dp.xsb.reports.dto.ReportParameter;
import com.melrotra.dp.xsb.service.reports.ReportDataType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.stereotype.Component;

@Component
public class ReportParameterResourceAssembler {

	private static final String DEPENDENCY_TYPE_VISIBLE = "visible";

	
	/**
	 * Passes useListDataType as true, so a parameter with a non-empty value map is typed as a list
	 * unless the numeric-range branch sets its type.
	 */
	public ReportParameterResource toResource(String reportIdStr, ReportParameter reportParameter){
		return toResource(reportIdStr, reportParameter, true);
	}
	public ReportParameterResource toResource(String reportIdStr, ReportParameter reportParameter,boolean useListDataType) {
		ReportParameterResource resource = new ReportParameterResource();
		String name = null;
		
		name = reportParameter.getName();

		
		resource.setDisplayName(name);
		resource.setHelpText(reportParameter.getHelpText());
		resource.setRequired(reportParameter.getIsRequired());
		resource.setAllowMultipleValue(reportParameter.getAllowMultipleValue());
		if(reportParameter.getPromptText()!=null)
		{
			// Removes every colon from the prompt, so "Start date:" becomes "Start date".
			resource.setPromptText(reportParameter.getPromptText().replace(":", ""));
		}
		resource.setSelectAllValue(reportParameter.getSelectAllValue());
		
		// setValue sets the type, default, choices or range, dependencies and links.
		setValue(resource, reportIdStr, reportParameter,useListDataType);
		
		// Runs last, so it sets the group name from the parameter's group, or null when there is
		// none, over anything setValue stored.
		resource.setParameterGroupName( null != reportParameter.getParameterGroup() ? reportParameter.getParameterGroup().getName() : null);
		
		return resource;
	}



	/**
	 * Builds <controller base>/<reportId>/parameter/<parameterName> and stores it under the key
	 * "self".
	 */
	private LinkHash createLinks(String reportIdStr, String parameterName) {
		// self
		WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(ReportController.class);
		
		LinkHash retVal = new LinkHash();
		Link self = controllerLink.slash(reportIdStr).slash("parameter").slash(parameterName).withSelfRel();
		retVal.add("self", self);
		return retVal;
	}

	private void setValue(ReportParameterResource resource, String reportIdStr, ReportParameter reportParameter,boolean useListDataType) {
		String name = reportParameter.getName();
		// The dependency step runs first because setParameterValue sets the type and default on
		// every path, so its values replace the ones set here.
		if(reportParameter.hasOptionalParameterGroup())
		{
			setDependenciesForOptionalParameterGroup(resource, reportParameter,useListDataType);
		}

		setParameterValue(resource,  reportParameter	,useListDataType);
		
		resource.setLinks(createLinks(reportIdStr, name));
	}

	/**
	 * Records one dependency of type "visible" on the group's parent property, using only the
	 * first enabled value; the enabled-value array must hold at least one element or indexing
	 * throws.
	 */
	private void setDependenciesForOptionalParameterGroup(
			ReportParameterResource resource, ReportParameter reportParameter,boolean useListDataType) {
		ParameterGroup group = reportParameter.getParameterGroup();
		Object [] validValues = group.getEnabledValues();
		String groupName = group.getName();
		
		String parentPropertyName  = group.getParentPropertyName();
		
		Dependency dependency = new Dependency(parentPropertyName  ,DEPENDENCY_TYPE_VISIBLE, validValues[0].toString());
		resource.setType(getDataType(reportParameter,useListDataType));
		resource.setDefaultValue(reportParameter.getDefaultValue());
		resource.setDependencies(new Object[]{dependency});
		resource.setParameterGroupName(groupName);
		
	}
	
	/**
	 * Inner class, not static, so it can only be created through an assembler instance; the
	 * resource exposes it through its getters.
	 */
	public class Dependency
	{
				private String property;
				private String type;
				private String value;
				Dependency(String property, String type, String value)
				{
					this.property = property;
					this.type = type;
					this.value = value;
					
				}
				public String getProperty() {
					return property;
				}
				public void setProperty(String property) {
					this.property = property;
				}
				public String getType() {
					return type;
				}
				public void setType(String type) {
					this.type = type;
				}
				public String getValue() {
					return value;
				}
				public void setValue(String value) {
					this.value = value;
				}
				
	}

	private void setParameterValue(ReportParameterResource resource, ReportParameter reportParameter,boolean useListDataType) {
	

		// PercentageFree gets "%" and the names in SUPPORTED_DAY_UNIT get "day"; every other name
		// gets no unit.
		setUnit(resource,reportParameter.getName());
		Map<Object,String> value = reportParameter.getValues();
		if(value != null && value.size() >0)
		{
			
			// Incremental parameters with numeric keys are shown as a range instead of a choice
			// list.
			if(ReportDataType.isIncremental(reportParameter.getName()))
			{
				Object[] keys = value.keySet().toArray();
				// Non-numeric keys skip the range and fall through to the generic type and default
				// below, without a choice list.
				if(keys[0] instanceof Number)
				{
					// Sorting needs keys of one mutually comparable type; the range needs at least
					// two keys, because keys[1] is read.
					Arrays.sort(keys);
					// Fractions become whole percents: keys 0.25, 0.5, 0.75 and 1.0 give min 25,
					// max 100 and increment (0.5 - 0.25) * 100 = 25, and the type becomes integer.
					if(reportParameter.getName().equals("PercentageFree") && keys[0] instanceof Double)
					{
						resource.setMinValue(convertPercentageFree(keys[0]));
						resource.setMaxValue(convertPercentageFree(keys[keys.length-1]));
						resource.setIncrementValue(convertPercentageFree(getIncrementValue(keys[1],keys[0])));
						resource.setType(ReportDataType.TYPE_INTEGER.toString());
					
					}
					else
					{
						// Keys 10, 20 and 30 give min 10, max 30 and increment 20 - 10 = 10, taken
						// from the two smallest keys.
						resource.setMinValue(keys[0]);
						resource.setMaxValue(keys[keys.length-1]);
						resource.setIncrementValue(getIncrementValue(keys[1],keys[0]));
						resource.setType(ReportDataType.getString(reportParameter.getDataType()));
					
					}
					
					
					
					// The range default is never wrapped in an array, even when several values are
					// allowed.
					resource.setDefaultValue(getDefaultValue(reportParameter.getName(), reportParameter.getDataType(), reportParameter.getDefaultValue()));
					// Returning here skips the list type, the array wrapping and the group name
					// below.
					return;
				}
				
			}
			else 
			{
				// Only non-incremental parameters get their entries as name/value choices.
				resource.setValues(NameValue.getValues(reportParameter.getValues().entrySet()));
			}
			
		}
			// Reached when there are no values, the parameter is not incremental, or its keys are
			// not numeric.
			resource.setType(getDataType(reportParameter,useListDataType));
			Object defaultValue = getDefaultValue(reportParameter.getName(), reportParameter.getDataType(), reportParameter
					.getDefaultValue());
			if(reportParameter.isAllowMultipleValue())
			{
				// A multi-value parameter gets its single default as a one-element array.
				resource.setDefaultValue(new Object[] { defaultValue });	
			}
			else
			{
				resource.setDefaultValue(defaultValue );
			}
			
			if(reportParameter.hasParameterGroup())
			{
				resource.setParameterGroupName(reportParameter.getParameterGroup().getName());
			}
	}
	
	
	private void setUnit(ReportParameterResource resource,String name) {
		
		// PercentageFree is tested first, so it gets "%" even though it is also in
		// SUPPORTED_DAY_UNIT.
		if(name.equals("PercentageFree"))
		{
			resource.setUnit("%");
		}
		else if(isDayUnit(name))
		{
			resource.setUnit("day");
		}
		
	}
	
	/**
	 * Double-brace initialisation makes an anonymous HashSet subclass, which is why it declares a
	 * serialVersionUID.
	 */
	private static final Set<String> SUPPORTED_DAY_UNIT = new HashSet<String>()
	{
		private static final long serialVersionUID = 1L;

		{
			add("PercentageFree");
			add("LastPowerOn");
			add("LastPowerOff");
			add("LastSuspended");
			add("DaysSinceLastPowerOff");
		}
	};
	
	private boolean isDayUnit(String name)
	{
		if(SUPPORTED_DAY_UNIT.contains(name))
			return true;
		else
			return false;
		}


	/**
	 * Subtracts using the type of the first argument, so both must be the same boxed type; Integer
	 * 20 and 10 give 10, and any type other than Double, Integer or Long gives null.
	 */
	private Object getIncrementValue(Object object1, Object object2) {
		if(object1 instanceof Double)
		{
			return (Double)object1-(Double)object2;
		}
		if(object1 instanceof Integer)
		{
			return (Integer)object1-(Integer)object2;
		}
		if(object1 instanceof Long)
		{
			return (Long)object1-(Long)object2;
		}
		return null;
		
	}


	private String getDataType(ReportParameter reportParameter,
			boolean useListDataType) {
		
		// A non-empty value map gives the list type only when useListDataType is set; otherwise
		// the declared type string is used.
		if(useListDataType && reportParameter.getValues() != null && reportParameter.getValues().size() > 0)
		{
			return ReportDataType.TYPE_LIST.toString();
		}else
		{
			return ReportDataType.getString(reportParameter.getDataType());
		}
		
		
	}




	/**
	 * Multiplies by 100 and truncates toward zero, so 0.257 becomes 25; any value that is not a
	 * Float is cast to Double.
	 */
	private Integer convertPercentageFree(Object value ) {
		if(value instanceof Float)
		{
			return (Float.valueOf( ((Float)value) * 100)).intValue();
		}
		else
		{
			return (Double.valueOf( ((Double)value) * 100)).intValue();
		}
		
		
	}



	/**
	 * Parses the default string by declared type, so integer, float and decimal defaults must be
	 * numeric strings or parsing throws NumberFormatException. PercentageFree "0.25" becomes 25, a
	 * boolean default "TRUE" becomes true and a null one stays null, and other types keep the
	 * string.
	 */
	public Object getDefaultValue(String name ,String dataType, String defaultValue){
		ReportDataType type =ReportDataType.getType(dataType);
		if(type.equals(ReportDataType.TYPE_INTEGER))
		{
			return Integer.parseInt(defaultValue);
		}
		else if(type.equals(ReportDataType.TYPE_FLOAT))
		{
			Float dv = Float.parseFloat(defaultValue);
			
				if(name.equals("PercentageFree"))
				{
					return (Float.valueOf( dv* 100)).intValue();
				}
				else
				{
					return dv;
				}
			
		}
		else if(type.equals(ReportDataType.TYPE_DECIMAL))
		{
			
			Double dv = Double.parseDouble(defaultValue);
			
				if(name.equals("PercentageFree"))
				{
					return (Double.valueOf( dv * 100)).intValue();
				}
				else
				{
					return dv ;
				}
		}else if(type.equals(ReportDataType.TYPE_BOOLEAN)) 
			{
						if(defaultValue !=null)
							return defaultValue.equalsIgnoreCase("true".toString());
					}
		
		return defaultValue;
	}
	
	/**
	 * Scales PercentageFree Float or Double values to whole percents and formats Date values of
	 * date type as yyyy-MM-dd'T'HH:mm:ss in the default time zone; all other values pass through
	 * unchanged.
	 */
	private Object getDisplayValue(ReportParameter reportParameter, Object value) {
		String name = reportParameter.getName();
		ReportDataType type = ReportDataType.getType(reportParameter.getDataType());

		// Percentage Free

		if (name.equals("PercentageFree")) {
			if (value instanceof Float) {
				return (Float.valueOf(((Float) value) * 100)).intValue();
			} else if (value instanceof Double) {
				return (Double.valueOf(((Double) value) * 100)).intValue();
			}
		} else if (value instanceof Date && type.equals(ReportDataType.TYPE_DATE)) {
			// A new formatter on each call keeps any shared SimpleDateFormat state out of this
			// method.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			return dateFormat.format((Date) value);
		}
		return value;
	}

	private void addDefaultReportParameterValues(Map<String, Object> paramMap,		List<ReportParameter> reportParameters) {

		if (null == reportParameters) {
			return;
		}

		for (ReportParameter reportParameter : reportParameters) {
			 
			// Only parameters whose hidden flag is explicitly false get a default; a null flag is
			// skipped like a hidden parameter.
			if(reportParameter.getIsHidden()!= null && !reportParameter.getIsHidden())
			 {
				Object defaultValue = getDefaultValue(reportParameter.getName(), reportParameter.getDataType(),
						reportParameter.getDefaultValue());
				
				if (isMultipleSelectedParameter(reportParameter)) {
					paramMap.put(reportParameter.getName(), new Object[] { defaultValue });
				} else {
					paramMap.put(reportParameter.getName(), defaultValue);
				}
			}

		}
	
	}

	/**
	 * Each selected name must be one of the report's parameter names, or XSBException is thrown.
	 * The selected map's keys, not its strings, become the values.
	 */
	private void addSelectedReportParameterValues(Map<String, Object> paramMap,		List<ReportParameter> reportParameters,	List<ReportParameter> selectedReportParameters) {

		if (null == selectedReportParameters || null == reportParameters) {
			return;
		}
		List<String> validParams = createParameterNameList(reportParameters);

		for (ReportParameter reportParameter : selectedReportParameters) {
			if (!validParams.contains(reportParameter.getName())) {
				throw new XSBException("Invalid parameter: " + reportParameter.getName());
			}
			Map<Object, String> map = reportParameter.getSelectedValues();
			if (map != null && map.size() > 0) {
				if (isMultipleSelectedParameter(reportParameter)) {
					Object[] values = map.keySet().toArray();
					for (int i = 0; i < values.length; i++) {
						values[i] = getDisplayValue(reportParameter, values[i]);
					}
					paramMap.put(reportParameter.getName(), values);
				} else {
					// A single-valued parameter takes the first key in the map's key-set order.
					paramMap.put(reportParameter.getName(), getDisplayValue(reportParameter, map.keySet().toArray()[0]));
				}
			}

		}
	}

	/**
	 * Uses each parameter's values map rather than its selected values and skips display
	 * conversion. Keys combine the cascading group and the parameter name, and the name and the
	 * group are each checked against their own list.
	 */
	private void addSelectedCascadingParameterValues(Map<String, Object> paramMap,List<ReportParameter> reportParameters, List<ReportParameter> selectedCascadingParameters) {

		if (null == selectedCascadingParameters || null == reportParameters) {
			return;
		}

		List<String> validParams = createParameterNameList(reportParameters);
		
		List<String> validGroups = createGroupNameList(reportParameters);
		
		for (ReportParameter reportParameter : selectedCascadingParameters) {
				if(!validParams.contains(reportParameter.getName()) || !validGroups.contains(reportParameter.getCascadingGroupName())	)
			 	{
					throw new XSBException("Invalid parameter: " + ReportCommonConstants.getCascadingParameterForOutput(reportParameter.getCascadingGroupName(),reportParameter.getName()));
				}
			
			Map<Object, String> map = reportParameter.getValues();
			if (map != null && map.size() > 0) {
				if (isMultipleSelectedParameter(reportParameter)) {
					paramMap.put(ReportCommonConstants.getCascadingParameterForOutput(reportParameter.getCascadingGroupName(),reportParameter.getName()), map.keySet().toArray());
				} else {
					paramMap.put(ReportCommonConstants.getCascadingParameterForOutput(reportParameter.getCascadingGroupName(),reportParameter.getName()), map.keySet().toArray()[0]);
				}

			}
		}
	
	}

	/**
	 * The list keeps duplicates and null group names; it is only used for contains checks.
	 */
	private List<String> createGroupNameList(
			List<ReportParameter> reportParameters) {
		List<String> retVal = new ArrayList<>();
		for(ReportParameter reportParameter : reportParameters)
		{
			retVal.add(reportParameter.getCascadingGroupName());
		}
		return retVal;
	}



	private List<String> createParameterNameList(List<ReportParameter> reportParameters) {
		List<String> retVal = new ArrayList<>();
		for (ReportParameter reportParameter: reportParameters)
		{
			retVal.add(reportParameter.getName());
		}
		return retVal;
	}

	/**
	 * Unlike report parameters, cascading defaults are added without any hidden-flag filter.
	 */
	private void addDefaultCascadingParameterValues(Map<String, Object> paramMap, List<ReportParameter> cascadingParameters) {
		if (null == cascadingParameters) {
			return;
		}
	
		for (ReportParameter reportParameter : cascadingParameters) {
			Object defaultValue = getDefaultValue(reportParameter.getName(), reportParameter.getDataType(),
					reportParameter.getDefaultValue());
			
			if (isMultipleSelectedParameter(reportParameter)) {
				paramMap.put(ReportCommonConstants.getCascadingParameterForOutput(reportParameter.getCascadingGroupName(),reportParameter.getName()), new Object[] { defaultValue });
			} else {
				paramMap.put(ReportCommonConstants.getCascadingParameterForOutput(reportParameter.getCascadingGroupName(),reportParameter.getName()), defaultValue);
			}
	
		}
	}

	public void addDefaultParameterValues(Map<String, Object> paramMap, List<ReportParameter> reportParameters,List<ReportParameter> cascadingParameters) {
		addDefaultReportParameterValues(paramMap, reportParameters);
		addDefaultCascadingParameterValues(paramMap, cascadingParameters);

	}

	/**
	 * Defaults go in first, so parameters with no selection keep their default and selected ones
	 * overwrite it under the same key.
	 */
	public void addSelectedParameterValues(Map<String, Object> paramMap, List<ReportParameter> reportParameters,
			List<ReportParameter> selectedReportParameters, List<ReportParameter> cascadingParameters,
			List<ReportParameter> selectedCascadingParameters) {

		addDefaultParameterValues(paramMap, reportParameters, cascadingParameters);

		addSelectedReportParameterValues(paramMap, reportParameters, selectedReportParameters);
		addSelectedCascadingParameterValues(paramMap, cascadingParameters, selectedCascadingParameters);
	}


	private boolean isMultipleSelectedParameter(ReportParameter reportParameter) {
		// A null allow-multiple flag counts as single-valued.
		if(null != reportParameter.getAllowMultipleValue() && reportParameter.getAllowMultipleValue())
		{
			return true;
		}
		return false;
	}
	
}
