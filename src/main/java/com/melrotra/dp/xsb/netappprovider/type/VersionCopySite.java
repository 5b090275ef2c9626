package com.melrotra.dp.xsb.netappprovider.type;

import java.util.Set;

/**
 * A site that holds copies of a version, with the share of the version's volumes it holds and the
 * associated resources that are in it.
 */
public class VersionCopySite {

	private String id;
	private String name;
	private String description;
	private Integer percentVolumes;
	private Set<NetappAssociatedArgs> associateArgsInSite;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Integer getPercentVolumes() {
		return percentVolumes;
	}

	public void setPercentVolumes(Integer percentVolumes) {
		this.percentVolumes = percentVolumes;
	}

	public Set<NetappAssociatedArgs> getAssociateArgsInSite() {
		return associateArgsInSite;
	}

	public void setAssociateArgsInSite(Set<NetappAssociatedArgs> associateArgsInSite) {
		this.associateArgsInSite = associateArgsInSite;
	}
}
