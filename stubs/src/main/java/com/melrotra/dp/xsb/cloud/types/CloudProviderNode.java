package com.melrotra.dp.xsb.cloud.types;

/**
 * Stands in for the cloud provider library's registration of a cloud storage gateway, which does not ship with
 * this back end: its name, type, region, site, account key (by href) and keys, and its gateway.
 */
public class CloudProviderNode {

	private String id;
	private String name;
	private String type;
	private String region;
	private String siteId;
	private Link accesskey;
	private CloudCredentials cloudCredentials;
	private CloudStorageGatwayNode storageGatewayNode;

	public String getId() {
		return id;
	}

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

	public Link getAccesskey() {
		return accesskey;
	}

	public CloudCredentials getCloudCredentials() {
		return cloudCredentials;
	}

	public void setCloudCredentials(CloudCredentials cloudCredentials) {
		this.cloudCredentials = cloudCredentials;
	}

	public CloudStorageGatwayNode getStorageGatewayNode() {
		return storageGatewayNode;
	}

	public void setStorageGatewayNode(CloudStorageGatwayNode storageGatewayNode) {
		this.storageGatewayNode = storageGatewayNode;
	}

	public static class Link {
		private String href;

		public String getHref() {
			return href;
		}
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

	/** The gateway: its resource name (ARN), its registration's href and name. */
	public static class CloudStorageGatwayNode {
		private String arn;
		private String href;
		private String name;

		public String getArn() {
			return arn;
		}

		public String getHref() {
			return href;
		}

		public void setHref(String href) {
			this.href = href;
		}

		public void setName(String name) {
			this.name = name;
		}
	}
}
