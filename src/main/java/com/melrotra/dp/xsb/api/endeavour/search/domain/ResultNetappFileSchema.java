/*
 * Declares the fields shown for a file search result: the same five fields as ResultBaseSchema
 * plus the three file times, size and owner. Unlike NetappFileSchema, the times and size here keep
 * a zero minimum but no allowRange flag, and there is no file type or hide-duplicates field.
 */
package com.melrotra.dp.xsb.api.endeavour.search.domain;

import com.melrotra.dp.xsb.commons.annotations.ECSchemaProperty;

public class ResultNetappFileSchema {
	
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
	
	@ECSchemaProperty(promptText="Last Modified Time", type="unixdate", minValue = "0")
	private Long modifyTime;
	
	@ECSchemaProperty(promptText="Creation Time", type="unixdate", minValue = "0")
	private Long createTime;
	
	@ECSchemaProperty(promptText="Last Accessed Time", type="unixdate", minValue = "0")
	private Long accessTime;
	
	@ECSchemaProperty(promptText="File Size", type="number", unit = "byte", unitText = "byte", minValue = "0")
	private Long size;
	
	@ECSchemaProperty(promptText="Owner", type="string")
	private String owner;
	
}
