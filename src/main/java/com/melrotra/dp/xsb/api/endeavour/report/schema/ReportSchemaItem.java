/*
 * Adds an optional nested schema item to the shared schema item, and Jackson writes only non-null
 * properties, so fields the assembler sets to null are left out of the JSON.
 */
package com.melrotra.dp.xsb.api.endeavour.report.schema;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.melrotra.dp.xsb.api.endeavour.report.commons.schema.SchemaItem;

/**
 * Report API Schema Item
 */

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class ReportSchemaItem extends SchemaItem {

    /**
     * Left out of the output until a caller sets it.
     */
    private ReportSchemaItem objectSchema;

	public ReportSchemaItem getObjectSchema() {
		return objectSchema;
	}

	public void setObjectSchema(ReportSchemaItem objectSchema) {
		this.objectSchema = objectSchema;
	}
    
}
