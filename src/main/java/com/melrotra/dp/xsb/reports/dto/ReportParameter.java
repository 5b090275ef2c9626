/*
 * Describes one report parameter: its prompt, data type, flags, choice values, selected values and
 * optional cascading group and parameter group. Callers fill it through setters or clone it with
 * the copy constructor. The two *ToJsonString methods then write its values into a caller-owned
 * map keyed by parameter name or cascading group name. Jackson writes only the fields marked with
 * @JsonProperty.
 */
package com.melrotra.dp.xsb.reports.dto;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE, getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public class ReportParameter {
	public static final String PARAMETERS = "parameters";
	public static final String CASCADING_PARAMETERS = "cascadingParameters";
	public static final String PROPERTIES = "properties";
	@JsonProperty
	private String name;
	private String promptText;
	@JsonProperty
	private String dataType;
	private String displayType;
	private String helpText;
	private String listLimit;
	/**
	 * Starts at 0 and is not carried over by the copy constructor, so a copy always has order
	 * index 0.
	 */
	private int orderIndex = 0;
	private Boolean isRequired;
	private Boolean doNotEchoOutPut;
	private Boolean isHidden;
	private String defaultValue;
	private String selectAllValue;
	private Boolean valueType;
	/**
	 * The JSON key is the plural "allowMultipleValues", while the Java field and accessors use the
	 * singular name.
	 */
	@JsonProperty("allowMultipleValues")
	private Boolean allowMultipleValue;
	private Boolean cascadingParameter;
	@JsonProperty
	private String cascadingGroupName;
	@JsonProperty
	private ParameterGroup parameterGroup;
	@JsonProperty
	private Map<Object, String> values;
	@JsonProperty
	private Map<Object, String> selectedValues;
	@JsonProperty
	private int casacdingParameterIndex;

	/**
	 * These keys name the entries in the per-parameter maps built by selectedValuesToJsonString
	 * and valuesToJsonString.
	 */
	public static final String PROMPT_TEXT = "promptText";
	public static final String VALUE = "value";
	public static final String DATA_TYPE = "dataType";

	public ReportParameter() {

	}

	/**
	 * Copies each field through its setter except orderIndex, parameterGroup, selectedValues and
	 * casacdingParameterIndex, which keep their defaults. The values map is assigned by reference,
	 * so both objects share it.
	 */
	public ReportParameter(ReportParameter rp) {
		this.setName(rp.getName());
		this.setPromptText(rp.getPromptText());
		this.setDataType(rp.getDataType());
		this.setDisplayType(rp.getDisplayType());
		this.setHelpText(rp.getHelpText());
		this.setListLimit(rp.getListLimit());
		this.setIsRequired(rp.getIsRequired());
		this.setDoNotEchoOutPut(rp.getDoNotEchoOutPut());
		this.setIsHidden(rp.getIsHidden());
		this.setDefaultValue(rp.getDefaultValue());
		this.setAllowMultipleValue(rp.getAllowMultipleValue());
		this.setValues(rp.getValues());
		this.setValueType(rp.getValueType());
		this.setCascadingGroupName(rp.getCascadingGroupName());
		this.setIsCascadingParameter(rp.getIsCascadingParameter());
		this.setSelectAllValue(rp.getSelectAllValue());
	}



	public String getName() {
		return name;
	}



	public void setName(String name) {
		this.name = name;
	}



	public String getPromptText() {
		return promptText;
	}



	public void setPromptText(String promptText) {
		this.promptText = promptText;
	}



	public String getDataType() {
		return dataType;
	}



	public void setDataType(String dataType) {
		this.dataType = dataType;
	}



	public String getDisplayType() {
		return displayType;
	}



	public void setDisplayType(String displayType) {
		this.displayType = displayType;
	}



	public String getHelpText() {
		return helpText;
	}



	public void setHelpText(String helpText) {
		this.helpText = helpText;
	}



	public String getListLimit() {
		return listLimit;
	}



	public void setListLimit(String listLimit) {
		this.listLimit = listLimit;
	}



	public Boolean getIsRequired() {
		return isRequired;
	}



	public void setIsRequired(Boolean isRequired) {
		this.isRequired = isRequired;
	}



	public Boolean getDoNotEchoOutPut() {
		return doNotEchoOutPut;
	}



	public void setDoNotEchoOutPut(Boolean doNotEchoOutPut) {
		this.doNotEchoOutPut = doNotEchoOutPut;
	}



	public Boolean getIsHidden() {
		return isHidden;
	}



	public void setIsHidden(Boolean isHidden) {
		this.isHidden = isHidden;
	}



	public String getDefaultValue() {
		return defaultValue;
	}



	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public Boolean getValueType() {
		return valueType;
	}

	public void setValueType(Boolean valueType) {
		this.valueType = valueType;
	}

	public Boolean getAllowMultipleValue() {
		return allowMultipleValue;
	}



	public void setAllowMultipleValue(Boolean allowMultipleValue) {
		this.allowMultipleValue = allowMultipleValue;
	}

	/**
	 * A null flag counts as false, so callers get a primitive without a null check.
	 */
	public boolean isAllowMultipleValue() {
		if(allowMultipleValue!=null){
			return allowMultipleValue;
		}
		return false;
	}



	public Map<Object, String> getValues() {
		return values;
	}



	public void setValues(Map<Object, String> values) {
		this.values = values;
	}

	public void setCascadingGroupName(String name) {
		this.cascadingGroupName = name;
	}

	public void setIsCascadingParameter(Boolean cascading) {
		this.cascadingParameter = cascading;
	}

	public Boolean getIsCascadingParameter(){
		return this.cascadingParameter;
	}

	/**
	 * A null flag counts as false, as in isAllowMultipleValue.
	 */
	public boolean isCascadingParameter() {
		if(cascadingParameter!=null){
			return cascadingParameter;
		}
		return false;
	}

	public String getCascadingGroupName() {
		return this.cascadingGroupName;
	}

	public Map<Object, String> getSelectedValues() {
		return selectedValues;
	}

	public void setSelectedValues(Map<Object, String> selectedValues) {
		this.selectedValues = selectedValues;
	}



	public int getCasacdingParameterIndex() {
		return casacdingParameterIndex;
	}



	public void setCasacdingParameterIndex(int casacdingParameterIndex) {
		this.casacdingParameterIndex = casacdingParameterIndex;
	}

	/**
	 * Writes nothing when selectedValues is null or empty. For example, with dataType "string",
	 * name "country" and selectedValues {"US" -> "United States"}, it puts "country" -> {dataType:
	 * "string", promptText: "United States", value: "US"}. An existing entry under that name is
	 * replaced.
	 */
	public void selectedValuesToJsonString(Map<String, Object> map){
		if(selectedValues!=null && selectedValues.size()>0){
			Map<String, Object> v= new LinkedHashMap<String, Object>();
			v.put(DATA_TYPE, dataType);
			 // Each pass reads key index 0, so the promptText and value written come from the
			 // first key in the map's iteration order.
			 for(int i=0;i<selectedValues.size();i++){
				 Object parameterValue = selectedValues.keySet().toArray()[0];
				 String parameterName = selectedValues.get(parameterValue);
				 v.put(PROMPT_TEXT, parameterName);
				 v.put(VALUE, parameterValue);
			 }
			 map.put(name, v);
		}
	}
	/**
	 * Unlike selectedValuesToJsonString, this nests the entry one level deeper. It goes under the
	 * parameter name inside a map stored under cascadingGroupName. Calls for several parameters of
	 * the same group therefore build up one shared group map.
	 */
	public void valuesToJsonString(Map<String, Object> map) {
		if(values!=null && values.size()>0){
			Map<String, Object> groupM = new LinkedHashMap<String, Object>();
			// Reuse the map already stored for this cascading group, if any
			if(map.size()>0){
				// Each top-level key is cast to String, so any non-String key in the caller's map
				// throws ClassCastException.
				Object[] name = map.keySet().toArray();
				for(int i=0;i<name.length;i++){
					String groupName = (String) name[i];
					if(Objects.equals(groupName, this.cascadingGroupName)){
						// The stored group value must be a LinkedHashMap, or this cast throws.
						groupM = (LinkedHashMap) map.get(this.cascadingGroupName);
					}
				}
			}
			 Map<String, Object> v= new LinkedHashMap<String, Object>();
			 v.put(DATA_TYPE, dataType);
			 for(int i=0;i<values.size();i++){
				 Object parameterValue = values.keySet().toArray()[0];
				 String parameterName = values.get(parameterValue);
				 v.put(PROMPT_TEXT, parameterName);
				 v.put(VALUE, parameterValue);
			 }
			// A parameter with the same name already in the group is overwritten.
			groupM.put(this.name,v );
			map.put(this.cascadingGroupName, groupM);

		}
		
	}

	public ParameterGroup getParameterGroup() {
		return parameterGroup;
	}

	public void setParameterGroup(ParameterGroup parameterGroup) {
		this.parameterGroup = parameterGroup;
	}
	
	/**
	 * True only when a group is set and its parent property name is non-null.
	 */
	public boolean hasOptionalParameterGroup() {
		if (parameterGroup != null) {
			if (parameterGroup.getParentPropertyName() != null)
				return true;
			else
				return false;
		}
		return false;
	}

	public boolean hasParameterGroup() {
		if(parameterGroup != null)
			return true;
		else
			return false;	
	}

	public int getOrderIndex() {
		return orderIndex;
	}

	public void setOrderIndex(int orderIndex) {
		this.orderIndex = orderIndex;
	}

	public String getSelectAllValue() {
		return selectAllValue;
	}

	public void setSelectAllValue(String selectAll) { 
		this.selectAllValue = selectAll;
	}

}
