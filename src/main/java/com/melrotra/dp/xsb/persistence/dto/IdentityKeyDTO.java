package com.melrotra.dp.xsb.persistence.dto;

/**
 * An identity key: the user it logs in as, the encrypted private key and secret, and the
 * properties (JSON) needed to decrypt them.
 */
public class IdentityKeyDTO extends DTOBase {

	private String user;
	private String privatekey;
	private String secret;
	private String properties;

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPrivatekey() {
		return privatekey;
	}

	public void setPrivatekey(String privatekey) {
		this.privatekey = privatekey;
	}

	public String getSecret() {
		return secret;
	}

	public void setSecret(String secret) {
		this.secret = secret;
	}

	public String getProperties() {
		return properties;
	}

	public void setProperties(String properties) {
		this.properties = properties;
	}

	@Override
	public void setType(String type) {
		this.type = type;
	}
}
