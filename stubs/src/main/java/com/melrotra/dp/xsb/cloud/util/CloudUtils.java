package com.melrotra.dp.xsb.cloud.util;

import com.melrotra.dp.xsb.cloud.types.CloudProviderNode;
import com.melrotra.dp.xsb.commons.UserContext;
import com.melrotra.dp.xsb.service.authentication.AuthService;

/**
 * Stands in for the cloud provider library's utilities, which do not ship with this back end: they read a cloud
 * storage gateway's registration and a cloud account's keys over the cloud API of the larger program, which is not
 * in this tree, so they refuse.
 */
public class CloudUtils {

	public CloudProviderNode.CloudStorageGatwayNode getCloudStorageGatewayNode(AuthService authService, String href, UserContext userId) {
		throw new IllegalStateException("No cloud API serves the storage gateway " + href);
	}

	public CloudProviderNode.CloudCredentials getCloudIdentity(AuthService authService, String href, UserContext userId) {
		throw new IllegalStateException("No cloud API serves the account key " + href);
	}
}
