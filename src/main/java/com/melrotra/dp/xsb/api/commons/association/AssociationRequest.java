/*
 * A mutable bean holding what is sent to the association layer: the input value, its kind and
 * format, rules, a URL domain and link exclusions. Jackson writes the input field through
 * @JsonRawValue, so the string form of the stored object is put into the JSON output as it stands,
 * without quoting or escaping.
 */
package com.melrotra.dp.xsb.api.commons.association;

import com.fasterxml.jackson.annotation.JsonRawValue;

/**
 * Definition in request to be sent to association layer
 */
public class AssociationRequest {
	/**
	 * Tags input with one of the two enum kinds; no setter checks that it matches the object
	 * actually stored.
	 */
	private INPUT_TYPE inputType;
	
	//serialized as raw JSON
	@JsonRawValue
	private Object input;
	
	private String rules;
	
	private String inputFormat;
	
	//the resource base URL (i.e. domain) and exclusions
	private String urlDomain;
	private String excludeLinks;

	public INPUT_TYPE getInputType() {
		return inputType;
	}

	public void setInputType(INPUT_TYPE inputType) {
		this.inputType = inputType;
	}

	public Object getInput() {
		return input;
	}

	public void setInput(Object input) {
		this.input = input;
	}

	public String getRules() {
		return rules;
	}

	public void setRules(String rules) {
		this.rules = rules;
	}

	public String getInputFormat() {
		return inputFormat;
	}

	public void setInputFormat(String inputFormat) {
		this.inputFormat = inputFormat;
	}

	public String getUrlDomain() {
		return urlDomain;
	}

	public void setUrlDomain(String urlDomain) {
		this.urlDomain = urlDomain;
	}

	public String getExcludeLinks() {
		return excludeLinks;
	}

	public void setExcludeLinks(String excludeLinks) {
		this.excludeLinks = excludeLinks;
	}
	
	public enum INPUT_TYPE{
		JSON_INPUT,
		DTOBASE_INPUT
	}
}
