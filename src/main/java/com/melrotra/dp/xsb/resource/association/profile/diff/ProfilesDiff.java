/*
 * Holds one recorded change of a resource's profile associations: an id, the resource's metadata
 * path and four lists of changed profiles. The lists are split by included or excluded and by
 * added or removed. ProfilesDiffService fills all six fields from a stored record. Here every
 * value is held exactly as given, so a field that is never set stays null.
 */
package com.melrotra.dp.xsb.resource.association.profile.diff;

import java.util.List;

/**
 * A change of the SLAs (storage profiles) associated with a resource: the resource's metadata path, and the SLAs included or excluded, added or removed.
 */
public class ProfilesDiff {

	private Long id;
	private String metadataPath;
	private List<ChangedProfile> includedAdded;
	private List<ChangedProfile> includedRemoved;
	private List<ChangedProfile> excludedAdded;
	private List<ChangedProfile> excludedRemoved;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getMetadataPath() {
		return metadataPath;
	}

	public void setMetadataPath(String metadataPath) {
		this.metadataPath = metadataPath;
	}

	public List<ChangedProfile> getIncludedAdded() {
		return includedAdded;
	}

	public void setIncludedAdded(List<ChangedProfile> includedAdded) {
		this.includedAdded = includedAdded;
	}

	public List<ChangedProfile> getIncludedRemoved() {
		return includedRemoved;
	}

	public void setIncludedRemoved(List<ChangedProfile> includedRemoved) {
		this.includedRemoved = includedRemoved;
	}

	public List<ChangedProfile> getExcludedAdded() {
		return excludedAdded;
	}

	public void setExcludedAdded(List<ChangedProfile> excludedAdded) {
		this.excludedAdded = excludedAdded;
	}

	public List<ChangedProfile> getExcludedRemoved() {
		return excludedRemoved;
	}

	public void setExcludedRemoved(List<ChangedProfile> excludedRemoved) {
		this.excludedRemoved = excludedRemoved;
	}

	/**
	 * Wraps a single profile id, so each list entry is an object rather than a bare Long.
	 * ProfilesDiffService builds it through the one-argument constructor, used as a method
	 * reference.
	 */
	public static class ChangedProfile {

		private Long id;

		public ChangedProfile() {
		}

		public ChangedProfile(Long id) {
			this.id = id;
		}

		public Long getId() {
			return id;
		}

		public void setId(Long id) {
			this.id = id;
		}
	}
}
