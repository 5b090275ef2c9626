/*
 * Holds a main and a reports username and password pair, with an
 * EncryptedPropertyOverrideConfigurer injected through Spring's @Autowired. Passwords are kept
 * exactly as set and decrypted on every read. epoc must be injected or set before either password
 * getter is called.
 */
package com.melrotra.dp.xsb.catalog.catalogmanager.impl;

import com.melrotra.dp.xsb.commons.encryption.EncryptedPropertyOverrideConfigurer;

import org.springframework.beans.factory.annotation.Autowired;

public class Mongodb {
	private String username;
	private String password;
	private String reportsUsername;
	private String reportsPassword;
	@Autowired
	private EncryptedPropertyOverrideConfigurer epoc;

	public EncryptedPropertyOverrideConfigurer getEpoc() {
		return epoc;
	}

	public void setEpoc(EncryptedPropertyOverrideConfigurer epoc) {
		this.epoc = epoc;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		// Decrypts on each call instead of caching the result, so setPassword must receive the
		// value in the form decrypt accepts.
		return epoc.decrypt(password);
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getReportsUsername() {
		return reportsUsername;
	}

	public void setReportsUsername(String reportsUsername) {
		this.reportsUsername = reportsUsername;
	}

	public String getReportsPassword() {
		return epoc.decrypt(reportsPassword);
	}

	public void setReportsPassword(String reportsPassword) {
		this.reportsPassword = reportsPassword;
	}

}
