package com.melrotra.dp.xsb.reports.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * A named group of report parameters; an optional group is shown only while its parent property
 * holds one of the enabled values.
 */
public class ParameterGroup {

	private String name;
	private String displayName;
	private String parentPropertyName;
	private Object[] enabledValues;
	private List<ReportParameter> parameters = new ArrayList<ReportParameter>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getParentPropertyName() {
		return parentPropertyName;
	}

	public void setParentPropertyName(String parentPropertyName) {
		this.parentPropertyName = parentPropertyName;
	}

	public Object[] getEnabledValues() {
		return enabledValues;
	}

	public void setEnabledValues(Object[] enabledValues) {
		this.enabledValues = enabledValues;
	}

	public void addParameter(ReportParameter parameter) {
		parameters.add(parameter);
	}
}
