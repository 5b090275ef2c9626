package com.melrotra.dp.xsb.vsphereprovider.type;

public class VsphereDatastoreHostMountInfo {
	private String accessMode;
	private boolean accessible;
	private Boolean mounted;
	private String path;

	public String getAccessMode() {
		return accessMode;
	}

	public void setAccessMode(String accessMode) {
		this.accessMode = accessMode;
	}

	public boolean isAccessible() {
		return accessible;
	}

	public void setAccessible(boolean accessible) {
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
	}
}
