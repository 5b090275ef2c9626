/*
 * Adds no fields; setType stores the given type string unchanged.
 */
package com.melrotra.dp.xsb.persistence.dto;

public class UniqueKeyDTO extends DTOBase {

	@Override
	public void setType(String type) {
		this.type = type;
	}
}
