/*
 * Declares the fields shown for a search result: name, document type, location, catalog provider
 * and catalog time, the last typed unixdate.
 */
package com.melrotra.dp.xsb.api.endeavour.search.domain;

import com.melrotra.dp.xsb.commons.annotations.ECSchemaProperty;

public class ResultBaseSchema {
		
	@ECSchemaProperty(promptText="Name", type="string")
	private String name;
	
	@ECSchemaProperty(promptText="Type", type="string")
	private String documentType;
	
	@ECSchemaProperty(promptText="Location", type="string")
	private String location;
	
	@ECSchemaProperty(promptText="Catalog", type="string")
	private String catalogProvider;
	
	@ECSchemaProperty(promptText="Catalog Time", type="unixdate")
	private Long catalogTime;
	
}
