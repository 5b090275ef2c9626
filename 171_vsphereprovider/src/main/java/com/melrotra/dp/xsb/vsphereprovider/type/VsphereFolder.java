package com.melrotra.dp.xsb.vsphereprovider.type;

import java.util.List;
import java.util.Properties;

public class VsphereFolder extends VsphereObject {
	private String childEntityTotal;
	private List<String> childTypes;
	private String datacenterId;
	private boolean hidden;
	private String parentFolderId;
	private String pathToRoot;
	private String rbacPathToRoot;

	public String getChildEntityTotal() {
		return childEntityTotal;
	}

	public void setChildEntityTotal(String childEntityTotal) {
		this.childEntityTotal = childEntityTotal;
	}

	public List<String> getChildTypes() {
		return childTypes;
	}

	public void setChildTypes(List<String> childTypes) {
		this.childTypes = childTypes;
	}

	public String getDatacenterId() {
		return datacenterId;
	}

	public void setDatacenterId(String datacenterId) {
		this.datacenterId = datacenterId;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public String getParentFolderId() {
		return parentFolderId;
	}

	public void setParentFolderId(String parentFolderId) {
		this.parentFolderId = parentFolderId;
	}

	public String getPathToRoot() {
		return pathToRoot;
	}

	public void setPathToRoot(String pathToRoot) {
		this.pathToRoot = pathToRoot;
	}

	public String getRbacPathToRoot() {
		return rbacPathToRoot;
	}

	public void setRbacPathToRoot(String rbacPathToRoot) {
		this.rbacPathToRoot = rbacPathToRoot;
	}

}
