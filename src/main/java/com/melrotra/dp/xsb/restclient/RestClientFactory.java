package com.melrotra.dp.xsb.restclient;

import com.melrotra.dp.xsb.restclient.exception.InvalidUrlRestException;

import java.net.URI;

import org.springframework.stereotype.Component;

/**
 * Makes RestClients for a URL: certificate check, connect and read timeouts are set on the
 * builder, then create() gives the client rooted at the URL's scheme, host and port.
 */
@Component
public class RestClientFactory {

	public Builder createRestClientFromUrl(String url) {
		return new Builder(url);
	}

	public static class Builder {
		private final String url;
		private boolean ignoreCert;
		private int connectionTimeout;
		private int readTimeout;

		Builder(String url) {
			this.url = url;
		}

		public Builder ignoreCert(boolean ignoreCert) {
			this.ignoreCert = ignoreCert;
			return this;
		}

		public Builder connectionTimeout(int connectionTimeout) {
			this.connectionTimeout = connectionTimeout;
			return this;
		}

		public Builder readTimeout(int readTimeout) {
			this.readTimeout = readTimeout;
			return this;
		}

		public RestClient create() {
			URI uri;
			try {
				uri = URI.create(url);
			} catch (IllegalArgumentException e) {
				throw new InvalidUrlRestException(url);
			}
			if (uri.getScheme() == null || uri.getHost() == null) {
				throw new InvalidUrlRestException(url);
			}
			RestClient client = new RestClient(connectionTimeout, readTimeout, !ignoreCert);
			client.setRootUrl(uri.getScheme() + "://" + uri.getHost() + (uri.getPort() > 0 ? ":" + uri.getPort() : ""));
			return client;
		}
	}
}
