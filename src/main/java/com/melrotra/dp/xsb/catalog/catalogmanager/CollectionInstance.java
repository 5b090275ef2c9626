/*
 * Pairs an instance name with a Long instance id through plain accessors; both stay null until
 * set, and nothing here checks them.
 */
package com.melrotra.dp.xsb.catalog.catalogmanager;

public class CollectionInstance 
{
	// collection instance name
	private String instanceName;

	// collection instance id
	private Long instanceID;

	public String getInstanceName() {
		return instanceName;
	}

	public void setInstanceName(String instanceName) {
		this.instanceName = instanceName;
	}

	public Long getInstanceID() {
		return instanceID;
	}

	public void setInstanceID(Long instanceID) {
		this.instanceID = instanceID;
	}


}
