/*
 * Holds MongoDB login and retention settings as string properties that are filled through setters
 * and read back through getters. The two password getters pass the stored value through the
 * injected `EncryptedPropertyOverrideConfigurer`'s `decrypt` on every read, so the fields keep
 * exactly what was set. Every other getter returns its field unchanged.
 */
package com.melrotra.dp.xsb.persistence.mongodb.impl;

import com.melrotra.dp.xsb.commons.encryption.EncryptedPropertyOverrideConfigurer;

import org.springframework.beans.factory.annotation.Autowired;

public class Mongodb {

	private String username;
	
	private String password;

	private String reportsUsername;
	
	private String reportsPassword;

	/**
	 * Retention values are kept as raw strings; nothing in this class parses or checks them.
	 */
	private String jobLogRetention;

	private String eventLogRetention;

	private String notificationRetention;
	
	private String alertInSystemLogMessages;

	/**
	 * Injected by Spring; `getPassword` and `getReportsPassword` dereference it, so those two
	 * getters need the injection to have happened first.
	 */
	@Autowired
	private EncryptedPropertyOverrideConfigurer epoc;
	
	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * Decrypts on each call rather than once in the setter, so the field always holds the value as
	 * it was set.
	 */
	public String getPassword() {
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

	/**
	 * Same decrypt-on-read rule as `getPassword`, applied to the reports account.
	 */
	public String getReportsPassword() {
		return epoc.decrypt(reportsPassword);
	}

	public void setReportsPassword(String reportsPassword) {
		this.reportsPassword = reportsPassword;
	}

	public String getJobLogRetention() {
		return jobLogRetention;
	}

	public void setJobLogRetention(String jobLogRetention) {
		this.jobLogRetention = jobLogRetention;
	}

	public String getEventLogRetention() {
		return eventLogRetention;
	}

	public void setEventLogRetention(String eventLogRetention) {
		this.eventLogRetention = eventLogRetention;
	}

	public String getNotificationRetention() {
		return notificationRetention;
	}

	public void setNotificationRetention(String notificationRetention) {
		this.notificationRetention = notificationRetention;
	}

	public String getAlertInSystemLogMessages() {
		return alertInSystemLogMessages;
	}

	public void setAlertInSystemLogMessages(String alertInSystemLogMessages) {
		this.alertInSystemLogMessages = alertInSystemLogMessages;
	}
	
}
