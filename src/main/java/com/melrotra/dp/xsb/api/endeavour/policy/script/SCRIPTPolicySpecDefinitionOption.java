package com.melrotra.dp.xsb.api.endeavour.policy.script;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The option section of a SCRIPT policy spec, as far as validation reads it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SCRIPTPolicySpecDefinitionOption {

	private String mainCommand;

	public String getMainCommand() {
		return mainCommand;
	}

	public void setMainCommand(String mainCommand) {
		this.mainCommand = mainCommand;
	}
}
