/*
 * Models a datastore cluster as a VsphereFolder subtype whose type tag is set to "storagepod" when
 * it is built, with Storage DRS entry and summary data kept as loose maps.
 */
package com.melrotra.dp.xsb.vsphereprovider.type;

import java.util.Map;

public class VsphereDatastoreCluster extends VsphereFolder {

	private Map<String, Object> podStorageDrsEntry;
	/**
	 * Both maps are stored and returned by reference, so edits made through a getter show up in
	 * this object.
	 */
	private Map<String, Object> summary;

	public VsphereDatastoreCluster() {
		this.setType("storagepod");
	}

	public Map<String, Object> getPodStorageDrsEntry() {
		return podStorageDrsEntry;
	}

	public void setPodStorageDrsEntry(Map<String, Object> podStorageDrsEntry) {
		this.podStorageDrsEntry = podStorageDrsEntry;
	}

	public Map<String, Object> getSummary() {
		return summary;
	}

	public void setSummary(Map<String, Object> summary) {
		this.summary = summary;
	}

}
