/*
 * Exposes the _id field through getter and setter named UUID.
 */
package com.melrotra.dp.xsb.catalog.catalogmanager.impl;

public class MongoBaseObject{
	private String _id;

	public String getUUID() {
		return _id;
	}

	public void setUUID(String uuid) {
		this._id = uuid;
	}

}
