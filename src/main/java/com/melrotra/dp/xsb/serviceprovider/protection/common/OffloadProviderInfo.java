package com.melrotra.dp.xsb.serviceprovider.protection.common;

/**
 * The cloud or archive provider that a volume's snapshots are offloaded to: its registration id, partner id on
 * the storage, registration URL, provider name, type and logical name, and the bucket and endpoint it writes to.
 */
public class OffloadProviderInfo {

	private String providerId;
	private String partnerId;
	private String url;
	private String provider;
	private String type;

	public String getProviderId() {
		return providerId;
	}

	public void setProviderId(String providerId) {
		this.providerId = providerId;
	}

	public String getPartnerId() {
		return partnerId;
	}

	public void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getProvider() {
		return provider;
	}

	public void setProvider(String provider) {
		this.provider = provider;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	private String logicalName;
	private String bucket;
	private String endPoint;

	public String getLogicalName() {
		return logicalName;
	}

	public void setLogicalName(String logicalName) {
		this.logicalName = logicalName;
	}
	public String getBucket() {
		return bucket;
	}

	public void setBucket(String bucket) {
		this.bucket = bucket;
	}
	public String getEndPoint() {
		return endPoint;
	}

	public void setEndPoint(String endPoint) {
		this.endPoint = endPoint;
	}
}
