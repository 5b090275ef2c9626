package com.melrotra.dp.xsb.serviceprovider.common.application;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A cloud registration (where object storage backups go) as the cloud API answers it: the access key it signs in with and its properties' certificate, each by href.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CloudRegistration {

	private Href accesskey;
	private Properties properties;

	public Href getAccesskey() {
		return accesskey;
	}

	public void setAccesskey(Href accesskey) {
		this.accesskey = accesskey;
	}

	public Properties getProperties() {
		return properties;
	}

	public void setProperties(Properties properties) {
		this.properties = properties;
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Href {

		private String href;

		public String getHref() {
			return href;
		}

		public void setHref(String href) {
			this.href = href;
		}
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Properties {

		private Href certificate;

		public Href getCertificate() {
			return certificate;
		}

		public void setCertificate(Href certificate) {
			this.certificate = certificate;
		}
	}
}
