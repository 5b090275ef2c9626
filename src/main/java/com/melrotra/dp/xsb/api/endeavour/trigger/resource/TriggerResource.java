/*
 * Carries a trigger's data for JSON output on top of BaseResourceSupport; the plain getters and
 * setters store and return fields without checks, so any field may be null until set.
 */
package com.melrotra.dp.xsb.api.endeavour.trigger.resource;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;
import com.melrotra.dp.xsb.api.endeavour.trigger.domain.TriggerProperty;
import com.melrotra.dp.xsb.commons.annotations.ECJsonIgnoreNullValue;

public class TriggerResource extends BaseResourceSupport {

	/**
	 * Serialized under the JSON key "id" rather than the field name, so clients see id while Java
	 * code uses triggerId.
	 */
	@JsonProperty("id")
	private String triggerId;

	private String name;

	private String type;

	private String category;

	@ECJsonIgnoreNullValue
	private String sysObj;

	@ECJsonIgnoreNullValue
	private Object triggerInfo;

	private TriggerProperty properties;
	
	/* RBAC Path for the resource*/
	private String rbacPath;
	
	/**
	 * A Boolean rather than a boolean, so it has three states: unset (null), true and false.
	 */
	private Boolean onHold;

	public String getTriggerId() {
		return triggerId;
	}

	public void setTriggerId(String triggerId) {
		this.triggerId = triggerId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public TriggerProperty getProperties() {
		return properties;
	}

	public void setProperties(TriggerProperty properties) {
		this.properties = properties;
	}

	public Object getTriggerInfo() {
		return triggerInfo;
	}

	public void setTriggerInfo(Object triggerInfo) {
		this.triggerInfo = triggerInfo;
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

	public String getrbacPath() {
		return rbacPath;
	}

	public void setrbacPath(String rbacPath) {
		this.rbacPath = rbacPath;
	}

	public Boolean getOnHold() {
		return onHold;
	}

	public void setOnHold(Boolean onHold) {
		this.onHold = onHold;
	}

}
