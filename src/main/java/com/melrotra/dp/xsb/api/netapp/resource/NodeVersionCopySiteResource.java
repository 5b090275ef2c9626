package com.melrotra.dp.xsb.api.netapp.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;

import java.util.List;

/**
 * A site that holds copies of a version, scored by the share of the version's volumes it holds;
 * the associated resources it lacks are listed in its additional info.
 */
public class NodeVersionCopySiteResource extends BaseResourceSupport {

	private String id;
	private String name;
	private String description;
	private Integer score;
	private AdditionalInfo additionalInfo;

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

	/**
	 * The associated resources that are not in the site.
	 */
	public static class AdditionalInfo {

		private List<MissingResource> missingResources;

		public List<MissingResource> getMissingResources() {
			return missingResources;
		}

		public void setMissingResources(List<MissingResource> missingResources) {
			this.missingResources = missingResources;
		}
	}

	/**
	 * One associated resource that the site lacks: its type, link and name.
	 */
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
}
