/*
 * Holds one cloud provider registration as Jackson binds it from JSON, ignoring unknown properties
 * on both this class and the nested Properties. The top level carries identity and job-set flags,
 * while Properties carries the bucket, addressing and protection data. No member validates or
 * derives anything, and nothing here copies the nested endpoint to the outer one.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.common;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A cloud provider registration (an S3, COS or archive target) as the cloud API answers it: its id, provider
 * name and properties; the endpoint and the WORM flag are set by the job from them.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CloudProvider {

	private String id;
	private String provider;
	private String endpoint;
	/**
	 * A primitive, so it reads false whenever the JSON omits it or the job never sets it.
	 */
	private boolean wormProtected;
	private Properties properties;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getProvider() {
		return provider;
	}

	public void setProvider(String provider) {
		this.provider = provider;
	}

	public String getEndpoint() {
		return endpoint;
	}

	public void setEndpoint(String endpoint) {
		this.endpoint = endpoint;
	}

	public boolean isWormProtected() {
		return wormProtected;
	}

	public void setWormProtected(boolean wormProtected) {
		this.wormProtected = wormProtected;
	}

	public Properties getProperties() {
		return properties;
	}

	public void setProperties(Properties properties) {
		this.properties = properties;
	}

	/** The registration's properties: buckets, where the provider answers, and its protection configuration. */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Properties {

		private String bucket;
		private String archiveBucket;
		/**
		 * Separate from the outer endpoint field; each is read and set on its own.
		 */
		private String endpoint;
		private String hostname;
		/**
		 * Boxed, so null means the registration gave no port; unboxing it without a null check
		 * throws.
		 */
		private Integer port;
		/**
		 * Also boxed, so null stands for an unset value rather than false.
		 */
		private Boolean ssl;
		private String region;
		/**
		 * Typed as Object, so Jackson binds whatever JSON shape arrives, and a JSON object becomes
		 * a Map.
		 */
		private Object protectionConfiguration;

		public String getBucket() {
			return bucket;
		}

		public void setBucket(String bucket) {
			this.bucket = bucket;
		}

		public String getArchiveBucket() {
			return archiveBucket;
		}

		public void setArchiveBucket(String archiveBucket) {
			this.archiveBucket = archiveBucket;
		}

		public String getEndpoint() {
			return endpoint;
		}

		public void setEndpoint(String endpoint) {
			this.endpoint = endpoint;
		}

		public String getHostname() {
			return hostname;
		}

		public void setHostname(String hostname) {
			this.hostname = hostname;
		}

		public Integer getPort() {
			return port;
		}

		public void setPort(Integer port) {
			this.port = port;
		}

		public Boolean isSsl() {
			return ssl;
		}

		public void setSsl(Boolean ssl) {
			this.ssl = ssl;
		}

		public String getRegion() {
			return region;
		}

		public void setRegion(String region) {
			this.region = region;
		}

		public Object getProtectionConfiguration() {
			return protectionConfiguration;
		}

		public void setProtectionConfiguration(Object protectionConfiguration) {
			this.protectionConfiguration = protectionConfiguration;
		}
	}
}
