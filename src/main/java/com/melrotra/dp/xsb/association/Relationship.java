package com.melrotra.dp.xsb.association;

import com.melrotra.dp.xsb.persistence.dto.DTOBase;

/**
 * Container for details of the relationship to store in Data Store
 */
public class Relationship extends DTOBase {

	private Object properties; 
	
	/**
	 * Discards the argument, so the inherited type cannot be changed through this class.
	 */
	@Override
	public void setType(String string) {}

	public Object getProperties() {
		return properties;
	}

	public void setProperties(Object properties) {
		this.properties = properties;
	}
}
