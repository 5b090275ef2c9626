/*
 * Holds one self path and a set of related paths, which toString renders as {rel:[...],self:...}.
 */
package com.melrotra.dp.xsb.commons.type;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class LinkedMetadataPaths {

	Set<String> relatedPaths = new HashSet<>();
	String      selfPath;

	/**
	 * Merges into the current set, so duplicates collapse. After setRelatedPaths, it adds into the
	 * very set that was passed in.
	 */
	public void addAll(Collection<String> relatedPaths) {
		this.relatedPaths.addAll(relatedPaths);
	}

	public Set<String> getRelatedPaths() {
		return relatedPaths;
	}

	public void setRelatedPaths(Set<String> relatedPaths) {
		this.relatedPaths = relatedPaths;
	}

	public String getSelfPath() {
		return selfPath;
	}

	public void setSelfPath(String selfPath) {
		this.selfPath = selfPath;
	}

	@Override
	public String toString() {
		return "{rel:" + relatedPaths + ",self:" + selfPath + "}";
	}
}
