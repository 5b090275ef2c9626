/*
 * Describes one site that holds copies of a version: an id, a name, a score and additional info.
 * The additional info wraps a list of missing resources, each with a type, URL and name, so a
 * caller reaches them through getAdditionalInfo().getMissingResources().
 */
package com.melrotra.dp.xsb.api.vsphere.resource.catalog;

import java.util.List;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;

/**
 * A site that holds copies of a version.
 */
public class VersionCopySiteResource extends BaseResourceSupport {
	/**
	 * A boxed Integer, so it is null when no score was set; nothing here computes or bounds it.
	 */
	private Integer score;
	private AdditionalInfo additionalInfo;

	/** What the site lacks of the objects asked for. */
	public static class AdditionalInfo {
		/**
		 * Null until set. The list is stored as given, so an empty list and a null list are both
		 * possible.
		 */
		private List<MissingResource> missingResources;

		public List<MissingResource> getMissingResources() {
			return missingResources;
		}

		public void setMissingResources(List<MissingResource> missingResources) {
			this.missingResources = missingResources;
		}
	}

	/** An object asked for that the site holds no copy of. */
	public static class MissingResource {
		private String resourceType;
		private String url;
		private String name;

		public String getResourceType() {
			return resourceType;
		}

		public void setResourceType(String resourceType) {
			this.resourceType = resourceType;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}

	public Integer getScore() {
		return score;
	}

	public void setScore(Integer score) {
		this.score = score;
	}

	public AdditionalInfo getAdditionalInfo() {
		return additionalInfo;
	}

	public void setAdditionalInfo(AdditionalInfo additionalInfo) {
		this.additionalInfo = additionalInfo;
	}

	private String id;
	/**
	 * Separate from MissingResource.name; each class keeps its own field.
	 */
	private String name;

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
}
