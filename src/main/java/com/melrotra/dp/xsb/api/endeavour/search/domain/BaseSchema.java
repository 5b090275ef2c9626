/*
 * Declares three search fields, name, location and a hide-duplicates flag, each tagged with prompt
 * text and a value type.
 */
package com.melrotra.dp.xsb.api.endeavour.search.domain;

import com.melrotra.dp.xsb.commons.annotations.ECSchemaProperty;

public class BaseSchema {
	
	@ECSchemaProperty(promptText="Name", type="string")
	private String name;
	
	@ECSchemaProperty(promptText="Location", type="string")
	private String location;
	
	@ECSchemaProperty(promptText="Hide Duplicates", type="boolean")
	private boolean unique;

}
