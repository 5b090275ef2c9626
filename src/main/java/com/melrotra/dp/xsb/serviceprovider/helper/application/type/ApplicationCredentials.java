package com.melrotra.dp.xsb.serviceprovider.helper.application.type;

/**
 * Credentials with which an application server reaches a resource.
 */
public class ApplicationCredentials {

	/** A user name and password, and the href of the identity they were read from. */
	public static class Credentials {
		private String url;
		private String username;
		private String password;

		public Credentials() {
		}

		public Credentials(String username, String password) {
			this.username = username;
			this.password = password;
		}

		public Credentials(String url, String username, String password) {
			this(username, password);
			this.url = url;
		}

		public String getUrl() {
			return url;
		}

		public String getUsername() {
			return username;
		}

		public void setUsername(String username) {
			this.username = username;
		}

		public String getPassword() {
			return password;
		}

		public void setPassword(String password) {
			this.password = password;
		}
	}
}
