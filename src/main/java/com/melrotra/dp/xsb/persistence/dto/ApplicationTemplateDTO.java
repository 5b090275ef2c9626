package com.melrotra.dp.xsb.persistence.dto;

/**
 * An application template, unique by name and type.
 */
public class ApplicationTemplateDTO extends DTOBase {

	@Override
	public void setType(String type) {
		this.type = type;
	}
}
