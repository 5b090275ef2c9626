package com.melrotra.dp.xsb.api.endeavour.license.schema;

/**
 * A license schema item: the common schema item fields read from the schema JSON, plus the
 * localized help text the assembler sets.
 */
public class SchemaItem extends com.melrotra.dp.xsb.commons.schema.SchemaItem {

	private String helpText;

	public String getHelpText() {
		return helpText;
	}

	public void setHelpText(String helpText) {
		this.helpText = helpText;
	}
}
