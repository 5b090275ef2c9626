/*
 * Resolves a Credential for an IBM SVC record. The string id is parsed to a long and read through
 * IBMSVCDAO, and the record's user reference goes with IdentityUserDAO to
 * MiscUtils.getIdentityCred. Both DAOs arrive by Spring setter injection and must be present
 * before getCredential is called. A missing record becomes IBMDoesNotExistException.
 */
package com.melrotra.dp.xsb.resourceprovider.misc.impl;

import com.melrotra.dp.xsb.commons.ResourceProperties;
import com.melrotra.dp.xsb.commons.encryption.AESEncryptor;
import com.melrotra.dp.xsb.commons.type.ObjWithHref;
import com.melrotra.dp.xsb.persistence.dao.IBMSVCDAO;
import com.melrotra.dp.xsb.persistence.dao.IdentityUserDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dto.IBMSVCDTO;
import com.melrotra.dp.xsb.resourceprovider.misc.Credential;
import com.melrotra.dp.xsb.resourceprovider.misc.IBMDoesNotExistException;
import com.melrotra.dp.xsb.resourceprovider.misc.IBMMisc;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class IBMMiscImpl implements IBMMisc {
	private IBMSVCDAO ibmSvcDAO;
	private IdentityUserDAO identityUserDAO;

	@Autowired
	public void setIbmSvcDAO(IBMSVCDAO ibmSvcDAO) {
		this.ibmSvcDAO = ibmSvcDAO;
	}

	@Autowired
	public void setIdentityUserDAO(IdentityUserDAO identityUserDAO) {
		this.identityUserDAO = identityUserDAO;
	}

	@Override
	public Credential getCredential(String id) {
		// Long.parseLong rejects a null or non-numeric id with NumberFormatException before any
		// lookup.
		IBMSVCDTO dto = readFromDB(Long.parseLong(id));
		ObjWithHref user = dto.getUser();

		return MiscUtils.getIdentityCred(identityUserDAO, user);
	}

	private IBMSVCDTO readFromDB(Long id) {
		IBMSVCDTO dto = null;
		try {
			dto = ibmSvcDAO.read(id);
		} catch (XSBRecordDoesNotExistException e) {
			// No message is set. The id, for example "7", is attached as the sole param, with the
			// DAO exception as cause.
			IBMDoesNotExistException ex = new IBMDoesNotExistException(null, e);
			String[] params = { id.toString() };
			ex.setParams(params);
			throw ex;
		}
		return dto;
	}

    /**
     * Only a non-null, non-empty password reaches AESEncryptor.decrypt. Otherwise an empty string
     * is returned.
     */
    public String decryptPassword(String password, ResourceProperties properties) {
        String decryptedPassword = "";

        if (password != null && !password.isEmpty()) {
            decryptedPassword = AESEncryptor.decrypt(password, properties);
        }

        return decryptedPassword;
    }
}
