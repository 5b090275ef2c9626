/*
 * A mutable bean for a preference's value settings, where each accessor stores or returns its
 * field as is, with no checks, defaults or copies. Three Boolean getters use the is prefix, and
 * they carry @JsonProperty so their JSON names match the names the setters give. For readOnly, the
 * match holds even though the field behind it is spelled differently.
 */
package com.melrotra.dp.xsb.persistence.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * The value part of a preference: its type, current and default value, limits, unit, format and
 * flags. List preferences also carry their options in values. The field names are the store's
 * "value.*" paths used by PreferenceDTO updates.
 */
public class PreferenceValue {
	private String type;
	private String typeKey;
	private Boolean isArray;
	private Object defaultValue;
	/**
	 * value and defaultValue are separate, so setting one never fills in the other. Both accept
	 * any Object.
	 */
	private Object value;
	private Object minimum;
	private Object maximum;
	private String unit;
	private String unitKey;
	private String format;
	private String formatKey;
	private Boolean required;
	private Boolean readonly;
	/**
	 * Held by reference, and an empty list stays distinct from null.
	 */
	private List<PreferenceOptionValue> values;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTypeKey() {
		return typeKey;
	}

	public void setTypeKey(String typeKey) {
		this.typeKey = typeKey;
	}

	/**
	 * Sets the JSON name to isArray, the same name setIsArray maps to, so reading and writing use
	 * one key.
	 */
	@JsonProperty("isArray")
	public Boolean isArray() {
		return isArray;
	}

	public void setIsArray(Boolean isArray) {
		this.isArray = isArray;
	}

	public Object getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(Object defaultValue) {
		this.defaultValue = defaultValue;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public Object getMinimum() {
		return minimum;
	}

	public void setMinimum(Object minimum) {
		this.minimum = minimum;
	}

	public Object getMaximum() {
		return maximum;
	}

	public void setMaximum(Object maximum) {
		this.maximum = maximum;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getUnitKey() {
		return unitKey;
	}

	public void setUnitKey(String unitKey) {
		this.unitKey = unitKey;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public String getFormatKey() {
		return formatKey;
	}

	public void setFormatKey(String formatKey) {
		this.formatKey = formatKey;
	}

	@JsonProperty("required")
	public Boolean isRequired() {
		return required;
	}

	public void setRequired(Boolean required) {
		this.required = required;
	}

	/**
	 * The field is spelled readonly, so this annotation ties the getter to readOnly, the name
	 * setReadOnly uses.
	 */
	@JsonProperty("readOnly")
	public Boolean isReadOnly() {
		return readonly;
	}

	public void setReadOnly(Boolean readOnly) {
		this.readonly = readOnly;
	}

	public List<PreferenceOptionValue> getValues() {
		return values;
	}

	public void setValues(List<PreferenceOptionValue> values) {
		this.values = values;
	}
}
