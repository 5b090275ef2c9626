package com.melrotra.dp.xsb.association;

import com.melrotra.dp.xsb.persistence.dto.DTOBase;

/**
 * Container for details of the Node to store in Data Store
 */
public class Node extends DTOBase {

	private String uniqueid;
	private Object properties;

	public String getUniqueid() {
		return uniqueid;
	}

	public void setUniqueid(String uniqueid) {
		this.uniqueid = uniqueid;
	}

	public Object getProperties() {
		return properties;
	}

	public void setProperties(Object properties) {
		this.properties = properties;
	}
	
	public void setType (String type){
		this.type = type;
	}
	
}
