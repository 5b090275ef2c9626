package com.melrotra.dp.xsb.persistence.dto;

/**
 * A NetApp qtree; qtreeName is the base name.
 */
public class QtreeDTO extends DTOBase {

	public String getQtreeName() {
		return super.getName();
	}

	public void setQtreeName(String name) {
		super.setName(name);
	}

	@Override
	public void setType(String type) {
		this.type = type;
	}
}
