/*
 * Adds storage-profile and options links to the base link set. Only the storage-profile link is
 * built here, from the existing up link plus a filter query over profile ids.
 */
package com.melrotra.dp.xsb.api.commons.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.commons.util.LinkUtility;

import java.util.List;

import org.springframework.hateoas.Link;

public class CommonResourceLinks extends BaseResourceLinks {

	private Link storageProfiles;
	private Link options;

	public Link getStorageProfiles() {
		return storageProfiles;
	}

	public void setStorageProfiles(Link storageProfiles) {
		this.storageProfiles = storageProfiles;
	}

	public Link getOptions() {
		return options;
	}

	public void setOptions(Link options) {
		this.options = options;
	}

	public void buildStorageProfileLink(List<Long> listStorageProfileIds) {
		String query = LinkUtility.buildFilterAsQueryString("entityId", listStorageProfileIds);
		// The link is set only when the ids give a non-blank query and an up link is present;
		// otherwise the current storageProfiles value stays as it was.
		if ((query != null && !query.trim().isEmpty()) && getUp() != null) {
			// Derived from the up link by adding the spec/storageprofiles path and the entityId
			// filter query.
			Link storageProfiles = LinkUtility.createOtherLink(getUp(), "spec/storageprofiles", null, query,
					"update", 4);
			setStorageProfiles(storageProfiles);
		}

	}
}
