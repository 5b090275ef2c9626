/*
 * A Spring component that returns the decrypted password of a stored SMTP record.
 * getDecryptedPassword reads the row by numeric id, and a missing row becomes
 * SmtpDoesNotExistException carrying the id. It then deserializes the row's JSON properties and
 * decrypts the stored password with them through AESEncryptor.
 */
package com.melrotra.dp.xsb.resourceprovider.misc.impl;

import com.melrotra.dp.xsb.commons.ResourceProperties;
import com.melrotra.dp.xsb.commons.encryption.AESEncryptor;
import com.melrotra.dp.xsb.persistence.dao.SmtpDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dto.SmtpDTO;
import com.melrotra.dp.xsb.resourceprovider.misc.SmtpDoesNotExistException;
import com.melrotra.dp.xsb.resourceprovider.misc.SmtpMisc;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SmtpMiscImpl implements SmtpMisc {

	private SmtpDAO smtpDAO;

	@Autowired
	public void setSmtpDAO(SmtpDAO smtpDAO) {
		this.smtpDAO = smtpDAO;
	}

	@Override
	public String getDecryptedPassword(String id) {
		SmtpDTO dto = readFromDB(Long.parseLong(id));
		// The properties stored in the same row are passed to the decryptor together with the
		// ciphertext.
		ResourceProperties resProps = ResourceProperties.deserializeFromJSONString(dto.getProperties());
		return decryptPassword(dto.getPassword(), resProps);
	}

	private SmtpDTO readFromDB(Long id) {
		SmtpDTO dto = null;
		try {
			dto = smtpDAO.read(id);
		} catch (XSBRecordDoesNotExistException e) {
			SmtpDoesNotExistException ex = new SmtpDoesNotExistException(null, e);
			String[] params = {id.toString()};
			ex.setParams(params);
			throw ex;
		}
		return dto;
	}

	public String decryptPassword(String password, ResourceProperties properties) {
		String decryptedPassword = "";

		// A null or empty stored password returns an empty string without calling AESEncryptor.
		if (password != null && !password.isEmpty()) {
			decryptedPassword = AESEncryptor.decrypt(password, properties);
		}
		return decryptedPassword;
	}
}
