package com.melrotra.dp.xsb.api.endeavour.policy.script;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Map;

/**
 * The part of a SCRIPT policy spec that validation reads; the other keys (commands, say) are
 * ignored here.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SCRIPTPolicySpecDefinition {

	private Map<String, Object> option;

	public Map<String, Object> getOption() {
		return option;
	}

	public void setOption(Map<String, Object> option) {
		this.option = option;
	}
}
