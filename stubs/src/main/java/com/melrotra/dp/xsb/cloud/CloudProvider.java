package com.melrotra.dp.xsb.cloud;

import java.util.List;

/**
 * Stands in for the cloud provider library's provider (a cloud account of one type), which does not ship with
 * this back end: the storage gateway of a region by its resource name, the object storage at an endpoint, and
 * the regions of a cloud type.
 */
public interface CloudProvider {

	StorageGateway getCloudGatewayByResourceName(String region, String resourceName);

	Storage getCloudStorage(String endpoint);

	List<Region> getRegionList(CloudType type);
}
