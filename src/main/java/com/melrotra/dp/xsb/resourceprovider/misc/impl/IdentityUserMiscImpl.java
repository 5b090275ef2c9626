/*
 * Serves an identity user's plaintext password and Credential by id. getDecryptedPassword parses
 * the id, reads the record through IdentityUserDAO and picks a decryption path from the record's
 * properties string. When properties are present, they are deserialized into ResourceProperties
 * and used with AESEncryptor. When they are absent, AESSimple decrypts with a fixed passphrase.
 * getCredential skips the local read and hands the raw string id to MiscUtils.getIdentityCred.
 */
package com.melrotra.dp.xsb.resourceprovider.misc.impl;

import com.melrotra.dp.xsb.commons.ResourceProperties;
import com.melrotra.dp.xsb.commons.encryption.AESEncryptor;
import com.melrotra.dp.xsb.commons.encryption.AESSimple;
import com.melrotra.dp.xsb.persistence.dao.IdentityUserDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dto.IdentityUserDTO;
import com.melrotra.dp.xsb.resourceprovider.misc.Credential;
import com.melrotra.dp.xsb.resourceprovider.misc.IdentityUserDoesNotExistException;
import com.melrotra.dp.xsb.resourceprovider.misc.IdentityUserMisc;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class IdentityUserMiscImpl implements IdentityUserMisc {
	private IdentityUserDAO identityUserDAO;

	@Autowired
	public void setIdentityUserDAO(IdentityUserDAO identityUserDAO) {
		this.identityUserDAO = identityUserDAO;
	}

	@Override
	public String getDecryptedPassword(String id) {
        IdentityUserDTO dto = readFromDB(Long.parseLong(id));

        // Only null selects the passphrase path. An empty properties string still goes to JSON
        // deserialization.
        if (dto.getProperties() != null) {
            ResourceProperties resProps = ResourceProperties.deserializeFromJSONString(dto.getProperties());
            return decryptPassword(dto.getPassword(), resProps);
        } else {
        	// records without properties are decrypted with the fixed passphrase
        	final String passphase = "<PASSPHRASE>";
			return AESSimple.decrypt(passphase, dto.getPassword());
        }
	}

    @Override
    public Credential getCredential(String id) {
        // readFromDB is not used here, so whatever not-found handling applies comes from MiscUtils
        // rather than IdentityUserDoesNotExistException.
        return MiscUtils.getIdentityCred(identityUserDAO, id);
    }

	private IdentityUserDTO readFromDB(Long id) {
		IdentityUserDTO dto = null;
		try {
			dto = identityUserDAO.read(id);
		} catch (XSBRecordDoesNotExistException e) {
			IdentityUserDoesNotExistException ex = new IdentityUserDoesNotExistException(
					null, e);
			// The message is null. The parsed id is the only param, and the DAO exception is kept
			// as cause.
			String[] params = { id.toString() };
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
