package com.melrotra.dp.xsb.vsphereprovider.type;

/**
 * Holds a parent path and its rbac variant side by side. Both stay null until set.
 */
public class VsphereParentPath {

	private String parentPath;
	private String rbacParentPath;

	public String getParentPath() {
		return parentPath;
	}

	public void setParentPath(String parentPath) {
		this.parentPath = parentPath;
	}

	public String getRbacParentPath() {
		return rbacParentPath;
	}

	public void setRbacParentPath(String rbacParentPath) {
		this.rbacParentPath = rbacParentPath;
	}
}
