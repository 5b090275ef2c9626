package com.melrotra.dp.xsb.persistence.dto;

/**
 * AssociationOptionsDiffDTO records a change of the options of an association.
 */
public class AssociationOptionsDiffDTO extends DTOBase {

	@Override
	public void setType(String type) {
		this.type = type;
	}
}
