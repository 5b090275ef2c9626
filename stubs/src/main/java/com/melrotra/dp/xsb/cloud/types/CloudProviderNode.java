package com.melrotra.dp.xsb.cloud.types;

/**
 * Stands in for the cloud provider library's registration of a cloud storage gateway, which does not ship with
 * this back end: its name, type, region, site, account keys and gateway.
 */
public class CloudProviderNode {

	private String name;
	private String type;
	private String region;
	private String siteId;
	private CloudCredentials cloudCredentials;
	private StorageGatewayNode storageGatewayNode;

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getRegion() {
		return region;
	}

	public String getSiteId() {
		return siteId;
	}

	public CloudCredentials getCloudCredentials() {
		return cloudCredentials;
	}

	public StorageGatewayNode getStorageGatewayNode() {
		return storageGatewayNode;
	}

	public static class CloudCredentials {
		private String access;
		private String secret;

		public String getAccess() {
			return access;
		}

		public String getSecret() {
			return secret;
		}
	}

	public static class StorageGatewayNode {
		private String arn;

		public String getArn() {
			return arn;
		}
	}
}
