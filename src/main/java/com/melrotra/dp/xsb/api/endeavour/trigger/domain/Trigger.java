package com.melrotra.dp.xsb.api.endeavour.trigger.domain;

/**
 * The body of a trigger create or update request. The properties are read as a
 * ScheduleTriggerProperty.
 */
public class Trigger {

	/**
	 * The kinds of trigger; a schedule is the only one.
	 */
	public enum TriggerType {
		Schedule
	}

	private String name;
	private String subpolicyName;
	private String category;
	private String sysObj;
	private Object properties;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSubpolicyName() {
		return subpolicyName;
	}

	public void setSubpolicyName(String subpolicyName) {
		this.subpolicyName = subpolicyName;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getSysObj() {
		return sysObj;
	}

	public void setSysObj(String sysObj) {
		this.sysObj = sysObj;
	}

	public Object getProperties() {
		return properties;
	}

	public void setProperties(Object properties) {
		this.properties = properties;
	}
}
