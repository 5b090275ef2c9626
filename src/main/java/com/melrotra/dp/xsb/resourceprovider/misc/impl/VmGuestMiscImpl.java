/*
 * A Spring component that resolves a VM credential record to one of two credentials: a username
 * with a password, or a username with a private key. getCredential reads the row and uses its user
 * reference if present, via MiscUtils.getIdentityCred. Otherwise it uses its key reference via
 * MiscUtils.getKeyCred. VmGuestDoesNotExistException is thrown both when the row is missing and
 * when it references neither a user nor a key.
 */
package com.melrotra.dp.xsb.resourceprovider.misc.impl;

import com.melrotra.dp.xsb.commons.type.KeyWithHref;
import com.melrotra.dp.xsb.commons.type.ObjWithHref;
import com.melrotra.dp.xsb.persistence.dao.IdentityKeyDAO;
import com.melrotra.dp.xsb.persistence.dao.IdentityUserDAO;
import com.melrotra.dp.xsb.persistence.dao.VmCredentialDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dto.VmCredentialDTO;
import com.melrotra.dp.xsb.resourceprovider.misc.Credential;
import com.melrotra.dp.xsb.resourceprovider.misc.VmGuestDoesNotExistException;
import com.melrotra.dp.xsb.resourceprovider.misc.VmGuestMisc;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class VmGuestMiscImpl implements VmGuestMisc {

	private VmCredentialDAO vmCredentialDAO;
	private IdentityUserDAO identityUserDAO;
	private IdentityKeyDAO identityKeyDAO;
	
	@Autowired
	public void setVmCredentialDAO(VmCredentialDAO vmCredentialDAO) {
		this.vmCredentialDAO = vmCredentialDAO;
	}

	@Autowired
	public void setIdentityUserDAO(IdentityUserDAO identityUserDAO) {
		this.identityUserDAO = identityUserDAO;
	}

	@Autowired
	public void setIdentityKeyDAO(IdentityKeyDAO identityKeyDAO) {
		this.identityKeyDAO = identityKeyDAO;
	}

	@Override
	public Credential getCredential(String id) {
		VmCredentialDTO dto = readFromDB(Long.parseLong(id));
		ObjWithHref user = dto.getUser();
		// The user reference takes precedence, so a record holding both a user and a key yields
		// the password credential and the key is ignored.
		if (user != null) {
			return MiscUtils.getIdentityCred(identityUserDAO, user);
		} else {
			KeyWithHref key = dto.getKey();
			if (key == null) {
				// There is no cause to attach here, because the row exists but lacks a credential
				// reference; the id is still set as the parameter, as it is for a missing row.
				VmGuestDoesNotExistException ex = new VmGuestDoesNotExistException(null, null);
				String[] params = {id.toString()};
				ex.setParams(params);
				throw ex;
			} else {
				return MiscUtils.getKeyCred(identityKeyDAO, key);
			}
		}
	}

	private VmCredentialDTO readFromDB(Long id) {
		VmCredentialDTO dto = null;
		try {
			dto = vmCredentialDAO.read(id);
		} catch (XSBRecordDoesNotExistException e) {
			VmGuestDoesNotExistException ex = new VmGuestDoesNotExistException(null, e);
			String[] params = {id.toString()};
			ex.setParams(params);
			throw ex;
		}
		return dto;
	}
}
