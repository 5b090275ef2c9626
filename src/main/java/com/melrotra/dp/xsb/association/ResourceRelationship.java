/*
 * Declares operations to add, remove and look up links between a source resource and a related
 * resource, each named by an id paired with a ResourceType, since an id alone does not pick a
 * resource.
 */
package com.melrotra.dp.xsb.association;

import java.util.List;

public interface ResourceRelationship {
	public static enum ResourceType {
		JOB_SESSION,
		STORAGE_VSNAP,
		STORAGE_COS
	}
	
	public void addRelationship(String sourceAssetId, ResourceType sourceAssetType, String relatedAssetId, ResourceType relatedAssetType);
	public void removeRelationship(String sourceAssetId, ResourceType sourceAssetType, String relatedAssetId, ResourceType relatedAssetType);
	/**
	 * Removes links by the source side alone, where the other calls take both ends of a link.
	 */
	public boolean removeSourceRelationship(String sourceAssetId, ResourceType sourceAssetType);
	public boolean removeRelatedRelationship(String relatedAssetId, ResourceType relatedAssetType);
	/**
	 * Looks links up by their source side only.
	 */
	public List<ResourceRelationshipData> getRelationship(String sourceAssetId, ResourceType sourceAssetType);
}
