/*
 * A DTOBase subtype whose setType writes the type field directly.
 */
package com.melrotra.dp.xsb.persistence.dto;

public class PersonaDTO extends DTOBase {

	@Override
	public void setType(String type) {
		this.type = type;
	}
}
