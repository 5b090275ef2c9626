/*
 * Holds one vSphere with its name, its id, a separate unique id, and its about information. It
 * does not extend VsphereObject, so it has no type field.
 */
package com.melrotra.dp.xsb.vsphereprovider.type;

public class VsphereVsphere {
	private String name;

	private String id;
	private String uniqueId;
	private VsphereAboutInfo vsphereAboutInfo;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUniqueId() {
		return uniqueId;
	}

	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}

	public VsphereAboutInfo getVsphereAboutInfo() {
		return vsphereAboutInfo;
	}

	public void setVsphereAboutInfo(VsphereAboutInfo vsphereAboutInfo) {
		this.vsphereAboutInfo = vsphereAboutInfo;
	}
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
