package com.melrotra.dp.xsb.vsphereprovider.type.catalog;

import com.melrotra.dp.xsb.vsphereprovider.type.VsphereAssociatedArgs;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereVm;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A site that holds copies of versions: how much of the asked objects it holds (percent), and,
 * for each associated object asked for, the copies of it there.
 */
public class VersionCopySite {

	private String id;
	private String name;
	private Integer percentObjs;
	private Map<VsphereAssociatedArgs, List<VsphereVm>> associateResources = new HashMap<>();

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

	public Integer getPercentObjs() {
		return percentObjs;
	}

	public void setPercentObjs(Integer percentObjs) {
		this.percentObjs = percentObjs;
	}

	public Map<VsphereAssociatedArgs, List<VsphereVm>> getAssociateResources() {
		return associateResources;
	}

	public void setAssociateResources(Map<VsphereAssociatedArgs, List<VsphereVm>> associateResources) {
		this.associateResources = associateResources;
	}
}
