/*
 * A mutable bean for one preference's fields, with getters and setters that store and return
 * values as they are, with no checks, defaults or copies. Beside the value-side fields it shares
 * with PreferenceValue, it also has the name, category, subtype, version and uiOption fields. It
 * has none of PreferenceValue's typeKey, unitKey or formatKey fields.
 */
package com.melrotra.dp.xsb.persistence.dto;

import java.util.List;

/**
 * A preference as given in a request body or a preference definition file, before it is turned
 * into a PreferenceDTO.
 */
public class PreferenceInfo {
	private String name;
	private String type;
	private String category;
	private String subtype;
	private String format;
	private String unit;
	private String version;
	/**
	 * Declared as Object, so a number, string, list or map all fit. Nothing here converts it or
	 * checks it against type, minimum or maximum.
	 */
	private Object value;
	private Object defaultValue;
	private Object minimum;
	private Object maximum;
	/**
	 * Stored and returned by reference, so later changes to the caller's list show up here.
	 */
	private List<PreferenceOptionValue> values;
	/**
	 * These flags are Boolean wrappers, so each has a third state, null, meaning the flag was not
	 * given.
	 */
	private Boolean isArray;
	private Boolean required;
	private Boolean readOnly;
	private Boolean uiOption;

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

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getSubtype() {
		return subtype;
	}

	public void setSubtype(String subtype) {
		this.subtype = subtype;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public Object getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(Object defaultValue) {
		this.defaultValue = defaultValue;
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

	public List<PreferenceOptionValue> getValues() {
		return values;
	}

	public void setValues(List<PreferenceOptionValue> values) {
		this.values = values;
	}

	/**
	 * Returns null when never set, and unboxing that null in a condition throws
	 * NullPointerException.
	 */
	public Boolean isArray() {
		return isArray;
	}

	public void setIsArray(Boolean isArray) {
		this.isArray = isArray;
	}

	public Boolean isRequired() {
		return required;
	}

	public void setRequired(Boolean required) {
		this.required = required;
	}

	public Boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(Boolean readOnly) {
		this.readOnly = readOnly;
	}

	public Boolean isUiOption() {
		return uiOption;
	}

	public void setUiOption(Boolean uiOption) {
		this.uiOption = uiOption;
	}
}
