/*
 * Resolves a Credential for an IBM SVC2 record. The string id is parsed to a long and read through
 * IBMSVC2DAO, and the record's user reference goes with IdentityUserDAO to
 * MiscUtils.getIdentityCred. Both DAOs are set by Spring setter injection before use. A missing
 * record is rethrown as IBMDoesNotExistException, the same type the other IBM lookups throw.
 */
package com.melrotra.dp.xsb.resourceprovider.misc.impl;

import com.melrotra.dp.xsb.commons.ResourceProperties;
import com.melrotra.dp.xsb.commons.encryption.AESEncryptor;
import com.melrotra.dp.xsb.commons.type.ObjWithHref;
import com.melrotra.dp.xsb.persistence.dao.IBMSVC2DAO;
import com.melrotra.dp.xsb.persistence.dao.IdentityUserDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dto.IBMSVC2DTO;
import com.melrotra.dp.xsb.resourceprovider.misc.Credential;
import com.melrotra.dp.xsb.resourceprovider.misc.IBM2Misc;
import com.melrotra.dp.xsb.resourceprovider.misc.IBMDoesNotExistException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class IBM2MiscImpl implements IBM2Misc {
	private IBMSVC2DAO ibmSvc2DAO;
	private IdentityUserDAO identityUserDAO;

	@Autowired
	public void setIbmSvc2DAO(IBMSVC2DAO ibmSvc2DAO) {
		this.ibmSvc2DAO = ibmSvc2DAO;
	}

	@Autowired
	public void setIdentityUserDAO(IdentityUserDAO identityUserDAO) {
		this.identityUserDAO = identityUserDAO;
	}

	@Override
	public Credential getCredential(String id) {
		// A null or non-numeric id fails here with NumberFormatException, before the DAO is
		// called.
		IBMSVC2DTO dto = readFromDB(Long.parseLong(id));
		ObjWithHref user = dto.getUser();

		return MiscUtils.getIdentityCred(identityUserDAO, user);
	}

	private IBMSVC2DTO readFromDB(Long id) {
		IBMSVC2DTO dto = null;
		try {
			dto = ibmSvc2DAO.read(id);
		} catch (XSBRecordDoesNotExistException e) {
			// The message stays null. The parsed id travels as the only param, and the DAO
			// exception is kept as the cause.
			IBMDoesNotExistException ex = new IBMDoesNotExistException(null, e);
			String[] params = { id.toString() };
			ex.setParams(params);
			throw ex;
		}
		return dto;
	}

    /**
     * Returns an empty string for a null or empty password without calling AESEncryptor. Any other
     * value is decrypted with the given properties.
     */
    public String decryptPassword(String password, ResourceProperties properties) {
        String decryptedPassword = "";

        if (password != null && !password.isEmpty()) {
            decryptedPassword = AESEncryptor.decrypt(password, properties);
        }

        return decryptedPassword;
    }
}
