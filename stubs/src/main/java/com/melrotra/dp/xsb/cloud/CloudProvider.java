package com.melrotra.dp.xsb.cloud;

/**
 * Stands in for the cloud provider library's provider (a cloud account of one type), which does not ship with
 * this back end: the storage gateway of a region by its resource name.
 */
public interface CloudProvider {

	StorageGateway getCloudGatewayByResourceName(String region, String resourceName);
}
