package com.melrotra.dp.xsb.persistence.dto;

/**
 * One choice of a list preference: the option, its display name, and the name (with its message
 * key) of the preference that holds its value.
 */
public class PreferenceOptionValue {
	private String option;
	private String optionName;
	private String name;
	private String nameKey;

	public String getOption() {
		return option;
	}

	public void setOption(String option) {
		this.option = option;
	}

	public String getOptionName() {
		return optionName;
	}

	public void setOptionName(String optionName) {
		this.optionName = optionName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNameKey() {
		return nameKey;
	}

	public void setNameKey(String nameKey) {
		this.nameKey = nameKey;
	}
}
