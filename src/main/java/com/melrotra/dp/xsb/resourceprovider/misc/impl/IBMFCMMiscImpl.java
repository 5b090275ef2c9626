/*
 * Resolves a Credential for an IBM FCM node. The string id is parsed to a long and the node is
 * read through IbmFcmNodeDAO, then its user reference is passed with IdentityUserDAO to
 * MiscUtils.getIdentityCred. Spring injects both DAOs through setters before use. A missing node
 * is reported as IBMDoesNotExistException, shared with the SVC lookups.
 */
package com.melrotra.dp.xsb.resourceprovider.misc.impl;

import com.melrotra.dp.xsb.commons.ResourceProperties;
import com.melrotra.dp.xsb.commons.encryption.AESEncryptor;
import com.melrotra.dp.xsb.commons.type.ObjWithHref;
import com.melrotra.dp.xsb.persistence.dao.IbmFcmNodeDAO;
import com.melrotra.dp.xsb.persistence.dao.IdentityUserDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dto.IbmFcmNodeDTO;
import com.melrotra.dp.xsb.resourceprovider.misc.Credential;
import com.melrotra.dp.xsb.resourceprovider.misc.IBMDoesNotExistException;
import com.melrotra.dp.xsb.resourceprovider.misc.IBMFCMMisc;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class IBMFCMMiscImpl implements IBMFCMMisc {
	private IbmFcmNodeDAO ibmFcmNodeDAO;
	/**
	 * Has package visibility, unlike ibmFcmNodeDAO, so other classes in this package can read or
	 * assign it directly.
	 */
	IdentityUserDAO identityUserDAO;

	@Autowired
	public void setIbmFcmNodeDAO(IbmFcmNodeDAO ibmFcmNodeDAO) {
		this.ibmFcmNodeDAO = ibmFcmNodeDAO;
	}

	@Autowired
	public void setIdentityUserDAO(IdentityUserDAO identityUserDAO) {
		this.identityUserDAO = identityUserDAO;
	}

	@Override
	public Credential getCredential(String id) {
		IbmFcmNodeDTO dto = readFromDB(Long.parseLong(id));
		ObjWithHref user = dto.getUser();
		return MiscUtils.getIdentityCred(identityUserDAO, user);
	}

	private IbmFcmNodeDTO readFromDB(Long id) {
		IbmFcmNodeDTO dto = null;
		try {
			dto = ibmFcmNodeDAO.read(id);
		} catch (XSBRecordDoesNotExistException e) {
			// Null message; the parsed id becomes the single param and the DAO exception the
			// cause.
			IBMDoesNotExistException ex = new IBMDoesNotExistException(null, e);
			String[] params = { id.toString() };
			ex.setParams(params);
			throw ex;
		}
		return dto;
	}

    /**
     * A null or empty password yields an empty string and skips AESEncryptor entirely.
     */
    public String decryptPassword(String password, ResourceProperties properties) {
        String decryptedPassword = "";

        if (password != null && !password.isEmpty()) {
            decryptedPassword = AESEncryptor.decrypt(password, properties);
        }

        return decryptedPassword;
    }
}
