/*
 * Holds a help text and a prompt text as two Messages values, both set by the constructor and each
 * readable or replaceable on its own.
 */
package com.melrotra.dp.xsb.api.endeavour.license.schema;

import com.melrotra.dp.xsb.api.endeavour.license.messages.Messages;

public class SchemaItemText {
	
	private Messages helpText;
	
	private Messages promptText;

	/**
	 * Both references are stored as given without null checks, so either getter can return null.
	 */
	public SchemaItemText(Messages helpText, Messages promptText) {
		this.helpText = helpText;
		this.promptText = promptText;
	}

	public Messages getHelpText() {
		return helpText;
	}

	public void setHelpText(Messages helpText) {
		this.helpText = helpText;
	}

	public Messages getPromptText() {
		return promptText;
	}

	public void setPromptText(Messages promptText) {
		this.promptText = promptText;
	}


}
