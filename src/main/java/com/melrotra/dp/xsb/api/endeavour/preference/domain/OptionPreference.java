package com.melrotra.dp.xsb.api.endeavour.preference.domain;

/**
 * One entry of a list preference: the option and its display name, expanded from the option's own
 * preference record when it has a name key.
 */
public class OptionPreference extends Preference {

	private String option;
	private String optionName;

	public String getOption() { return option; }
	public void setOption(String option) { this.option = option; }

	public String getOptionName() { return optionName; }
	public void setOptionName(String optionName) { this.optionName = optionName; }
}
