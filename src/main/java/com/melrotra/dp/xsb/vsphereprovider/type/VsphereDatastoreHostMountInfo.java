/*
 * Holds how one host mounts a datastore. When the host's mount info gives no accessible value, the
 * builder copies the datastore summary's accessible flag, so accessible can describe the datastore
 * as a whole rather than that one host.
 */
package com.melrotra.dp.xsb.vsphereprovider.type;

public class VsphereDatastoreHostMountInfo {



	private String accessMode;
	private Boolean accessible;
	private Boolean mounted;
	private String path;

	public String getAccessMode() {
		return accessMode;
	}

	public void setAccessMode(String accessMode) {
		this.accessMode = accessMode;
	}

	public Boolean getAccessible() {
		return accessible;
	}

	public void setAccessible(Boolean accessible) {
		this.accessible = accessible;
	}

	public Boolean getMounted() {
		return mounted;
	}

	public void setMounted(Boolean mounted) {
		this.mounted = mounted;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}}
