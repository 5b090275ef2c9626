/*
 * A Spring component that looks up a Netapp record by numeric id and returns the credential of the
 * identity user it references. Both DAOs are injected through setters. getCredential reads the
 * record, and a missing row becomes NetappDoesNotExistException with the id as its parameter. The
 * record's user reference is then handed to MiscUtils.getIdentityCred, which does the user lookup
 * and the decryption.
 */
package com.melrotra.dp.xsb.resourceprovider.misc.impl;

import com.melrotra.dp.xsb.commons.type.ObjWithHref;
import com.melrotra.dp.xsb.persistence.dao.IdentityUserDAO;
import com.melrotra.dp.xsb.persistence.dao.NetappDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dto.NetappDTO;
import com.melrotra.dp.xsb.resourceprovider.misc.Credential;
import com.melrotra.dp.xsb.resourceprovider.misc.NetappDoesNotExistException;
import com.melrotra.dp.xsb.resourceprovider.misc.NetappMisc;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class NetappMiscImpl implements NetappMisc {

	private NetappDAO netappDAO;
	private IdentityUserDAO identityUserDAO;

	@Autowired
	public void setNetappDAO(NetappDAO netappDAO) {
		this.netappDAO = netappDAO;
	}

	@Autowired
	public void setIdentityUserDAO(IdentityUserDAO identityUserDAO) {
		this.identityUserDAO = identityUserDAO;
	}

	@Override
	public Credential getCredential(String id) {
		// The id must parse as a long; otherwise NumberFormatException propagates to the caller.
		NetappDTO dto = readFromDB(Long.parseLong(id));
		ObjWithHref user = dto.getUser();
		return MiscUtils.getIdentityCred(identityUserDAO, user);
	}

	private NetappDTO readFromDB(Long id) {
		NetappDTO dto = null;
		try {
			dto = netappDAO.read(id);
		} catch (XSBRecordDoesNotExistException e) {
			NetappDoesNotExistException ex = new NetappDoesNotExistException(null, e);
			String[] params = {id.toString()};
			ex.setParams(params);
			throw ex;
		}
		return dto;
	}
}
