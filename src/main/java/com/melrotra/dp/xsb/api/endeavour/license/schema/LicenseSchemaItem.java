/*
 * Describes one license schema field, which may nest another item of the same type; Jackson leaves
 * null properties out when writing it.
 */
package com.melrotra.dp.xsb.api.endeavour.license.schema;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class LicenseSchemaItem extends SchemaItem {

	private LicenseSchemaItem objectSchema;

	public LicenseSchemaItem getObjectSchema() {
		return objectSchema;
	}

	public void setObjectSchema(LicenseSchemaItem objectSchema) {
		this.objectSchema = objectSchema;
	}

}
