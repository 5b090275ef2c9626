/*
 * Holds a content entry as the provider reports it: its parent folder and datacenter ids, its
 * child types and child count, its paths to the root, a template flag, a set of datacenter folder
 * ids, and a free-form property map. The typed fields and the map are separate, and nothing here
 * keeps them in step.
 */
package com.melrotra.dp.xsb.vsphereprovider.type;

import java.util.Map;

import java.util.List;
import java.util.Properties;

public class VsphereContent extends VsphereObject {


	private Map<String, Object> properties;

	/**
	 * The child count is stored as a string rather than a number, so callers must parse it before
	 * they compare or add counts.
	 */
	private String childEntityTotal;
	private List<String> childTypes;
	/**
	 * Properties maps string keys to string values. Whoever fills it decides which keys it uses.
	 */
	private Properties datacenterFolderIds;
	private String datacenterId;
	private String parentFolderId;
	private String pathToRoot;
	private String rbacPathToRoot;
	/**
	 * This is a boxed Boolean, so null means the flag was never set. The template flag of
	 * VsphereVm is a primitive and defaults to false instead.
	 */
	private Boolean template;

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

	public Properties getDatacenterFolderIds() {
		return datacenterFolderIds;
	}

	public void setDatacenterFolderIds(Properties datacenterFolderIds) {
		this.datacenterFolderIds = datacenterFolderIds;
	}

	public String getDatacenterId() {
		return datacenterId;
	}

	public void setDatacenterId(String datacenterId) {
		this.datacenterId = datacenterId;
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

	public Boolean getTemplate() {
		return template;
	}

	public void setTemplate(Boolean template) {
		this.template = template;
	}
	public Map<String, Object> getProperties() {
		return properties;
	}

	public void setProperties(Map<String, Object> properties) {
		this.properties = properties;
	}}
