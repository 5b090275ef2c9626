/*
 * Resolves a login credential for a stored storage-array record. getCredential parses the id,
 * readFromDB loads the record and turns a missing one into PureDoesNotExistException, and
 * MiscUtils.getIdentityCred follows the record's user href to an identity user and decrypts its
 * password. Both DAOs are set through Spring setter injection and must be set before getCredential
 * runs.
 */
package com.melrotra.dp.xsb.resourceprovider.misc.impl;

import com.melrotra.dp.xsb.commons.type.ObjWithHref;
import com.melrotra.dp.xsb.persistence.dao.IdentityUserDAO;
import com.melrotra.dp.xsb.persistence.dao.PureStorageDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dto.PureStorageDTO;
import com.melrotra.dp.xsb.resourceprovider.misc.Credential;
import com.melrotra.dp.xsb.resourceprovider.misc.PureDoesNotExistException;
import com.melrotra.dp.xsb.resourceprovider.misc.PureMisc;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class PureMiscImpl implements PureMisc {

	/**
	 * Both fields stay null until the setters run, so calling getCredential on an unwired instance
	 * throws NullPointerException.
	 */
	private PureStorageDAO pureStorageDAO;
	private IdentityUserDAO identityUserDAO;

	@Autowired
	public void setPureStorageDAO(PureStorageDAO pureStorageDAO) {
		this.pureStorageDAO = pureStorageDAO;
	}

	@Autowired
	public void setIdentityUserDAO(IdentityUserDAO identityUserDAO) {
		this.identityUserDAO = identityUserDAO;
	}

	/**
	 * The id must parse as a long; a NumberFormatException is not mapped. A missing user record
	 * surfaces as IdentityUserDoesNotExistException.
	 */
	@Override
	public Credential getCredential(String id) {
		PureStorageDTO dto = readFromDB(Long.parseLong(id));
		// The last path segment of this href, minus any query string, becomes the user id; for
		// example "/users/7?x=1" gives 7.
		ObjWithHref user = dto.getUser();
		return MiscUtils.getIdentityCred(identityUserDAO, user);
	}

	/**
	 * Turns a missing record into PureDoesNotExistException, with the id as its only message
	 * parameter.
	 */
	private PureStorageDTO readFromDB(Long id) {
		// The null start value is never returned, because the catch always throws.
		PureStorageDTO dto = null;
		try {
			dto = pureStorageDAO.read(id);
		} catch (XSBRecordDoesNotExistException e) {
			PureDoesNotExistException ex = new PureDoesNotExistException(null, e);
			String[] params = {id.toString()};
			ex.setParams(params);
			throw ex;
		}
		return dto;
	}
}
