/*
 * A DTOBase subtype whose setType stores the given type as is.
 */
package com.melrotra.dp.xsb.persistence.dto;

public class OssmProxyDTO extends DTOBase {

	@Override
	public void setType(String type) {
		this.type = type;
	}
}
