/*
 * Resolves a Credential for an EMC VNX record. The string id is parsed to a long and read through
 * EMCVNXDAO, and the record's linked user reference goes with IdentityUserDAO to
 * MiscUtils.getIdentityCred. Spring setter injection supplies both DAOs, and they must be set
 * before getCredential runs. A missing record surfaces as EMCDoesNotExistException instead of the
 * persistence exception.
 */
package com.melrotra.dp.xsb.resourceprovider.misc.impl;

import com.melrotra.dp.xsb.commons.type.ObjWithHref;
import com.melrotra.dp.xsb.persistence.dao.EMCVNXDAO;
import com.melrotra.dp.xsb.persistence.dao.IdentityUserDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dto.EMCVNXDTO;
import com.melrotra.dp.xsb.resourceprovider.misc.Credential;
import com.melrotra.dp.xsb.resourceprovider.misc.EMCDoesNotExistException;
import com.melrotra.dp.xsb.resourceprovider.misc.EMCMisc;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class EMCMiscImpl implements EMCMisc {
	private EMCVNXDAO emcvnxDAO;
	private IdentityUserDAO identityUserDAO;

	@Autowired
	public void setEmcvnxDAO(EMCVNXDAO emcvnxDAO) {
		this.emcvnxDAO = emcvnxDAO;
	}

	@Autowired
	public void setIdentityUserDAO(IdentityUserDAO identityUserDAO) {
		this.identityUserDAO = identityUserDAO;
	}

	@Override
	public Credential getCredential(String id) {
		// Long.parseLong throws NumberFormatException for a null or non-numeric id, before any
		// database access happens.
		EMCVNXDTO dto = readFromDB(Long.parseLong(id));
		ObjWithHref user = dto.getUser();
		return MiscUtils.getIdentityCred(identityUserDAO, user);
	}

	private EMCVNXDTO readFromDB(Long id) {
		EMCVNXDTO dto = null;
		try {
			dto = emcvnxDAO.read(id);
		} catch (XSBRecordDoesNotExistException e) {
			// No message is given, so the id is the only context the exception carries. For
			// example, "42" is carried as its single param.
			EMCDoesNotExistException ex = new EMCDoesNotExistException(null, e);
			String[] params = { id.toString() };
			ex.setParams(params);
			throw ex;
		}
		return dto;
	}
}
