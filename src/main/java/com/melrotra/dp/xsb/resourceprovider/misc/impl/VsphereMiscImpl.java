/*
 * A Spring component that looks up a vSphere record by numeric id and returns the credential of
 * its identity user through MiscUtils.getIdentityCred. A missing row becomes
 * VsphereDoesNotExistException with the id as its parameter. The class also exposes
 * decryptPassword, a public helper that getCredential does not call. It decrypts a given
 * ciphertext with the given properties.
 */
package com.melrotra.dp.xsb.resourceprovider.misc.impl;

import com.melrotra.dp.xsb.commons.ResourceProperties;
import com.melrotra.dp.xsb.commons.encryption.AESEncryptor;
import com.melrotra.dp.xsb.persistence.dao.IdentityUserDAO;
import com.melrotra.dp.xsb.persistence.dao.VsphereDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dto.VsphereDTO;
import com.melrotra.dp.xsb.resourceprovider.misc.Credential;
import com.melrotra.dp.xsb.resourceprovider.misc.VsphereDoesNotExistException;
import com.melrotra.dp.xsb.resourceprovider.misc.VsphereMisc;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class VsphereMiscImpl implements VsphereMisc {

	private VsphereDAO vsphereDAO;
	private IdentityUserDAO identityUserDAO;

	@Autowired
	public void setVsphereDAO(VsphereDAO vsphereDAO) {
		this.vsphereDAO = vsphereDAO;
	}

	@Autowired
	public void setIdentityUserDAO(IdentityUserDAO identityUserDAO) {
		this.identityUserDAO = identityUserDAO;
	}

	@Override
	public Credential getCredential(String id) {
		VsphereDTO dto = readFromDB(Long.parseLong(id));
		// The user reference goes straight to MiscUtils, which parses its href and loads and
		// decrypts the identity user.
		return MiscUtils.getIdentityCred(identityUserDAO, dto.getUser());
	}

	private VsphereDTO readFromDB(Long id) {
		VsphereDTO dto = null;
		try {
			dto = vsphereDAO.read(id);
		} catch (XSBRecordDoesNotExistException e) {
			VsphereDoesNotExistException ex = new VsphereDoesNotExistException(null, e);
			String[] params = {id.toString()};
			ex.setParams(params);
			throw ex;
		}
		return dto;
	}

	/**
	 * Returns an empty string for a null or empty password; otherwise it returns the result of
	 * AESEncryptor.decrypt with the supplied properties. It behaves the same as
	 * SmtpMiscImpl.decryptPassword.
	 */
	public String decryptPassword(String password, ResourceProperties properties) {
		String decryptedPassword = "";

		if (password != null && !password.isEmpty()) {
			decryptedPassword = AESEncryptor.decrypt(password, properties);
		}
		return decryptedPassword;
	}
}
