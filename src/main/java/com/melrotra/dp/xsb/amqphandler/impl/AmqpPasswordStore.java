/*
 * Stores an AMQP password in decrypted form: setPassword passes its argument through the
 * decryptor, and getPassword returns the decrypted result.
 */
package com.melrotra.dp.xsb.amqphandler.impl;

import com.melrotra.dp.xsb.commons.encryption.EncryptedPropertyOverrideConfigurer;

/**
 * This class is used to decrypt amqp password
 */

public class AmqpPasswordStore {
	private EncryptedPropertyOverrideConfigurer decryptor;
	private String password;
	public void setDecryptor(EncryptedPropertyOverrideConfigurer decryptor){
		this.decryptor=decryptor;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		// setDecryptor must be called first, because with no decryptor set this line throws a
		// NullPointerException.
		this.password = decryptor.decrypt(password);
	}	
}
