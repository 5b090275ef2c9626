/*
 * A Spring component that resolves a REST plugin storage record to the credential of its identity
 * user. The storage DAO and the identity user DAO are injected by setters. getCredential reads the
 * row by numeric id and passes its user reference to MiscUtils.getIdentityCred for lookup and
 * decryption.
 */
package com.melrotra.dp.xsb.resourceprovider.misc.impl;

import com.melrotra.dp.xsb.commons.type.ObjWithHref;
import com.melrotra.dp.xsb.persistence.dao.IdentityUserDAO;
import com.melrotra.dp.xsb.persistence.dao.RestPluginStorageDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dto.RestPluginStorageDTO;
import com.melrotra.dp.xsb.resourceprovider.misc.Credential;
import com.melrotra.dp.xsb.resourceprovider.misc.StorageDoesNotExistException;
import com.melrotra.dp.xsb.resourceprovider.misc.StorageMisc;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class StorageMiscImpl implements StorageMisc {

    private RestPluginStorageDAO restPluginStorageDAO;
    private IdentityUserDAO identityUserDAO;

	@Autowired
	public void setIdentityUserDAO(IdentityUserDAO identityUserDAO) {
		this.identityUserDAO = identityUserDAO;
	}

	/**
	 * The DAO's not-found exception becomes StorageDoesNotExistException, with the cause kept and
	 * the id as its parameter; other exceptions pass through unchanged.
	 */
	private RestPluginStorageDTO readFromDB(Long id) {
		RestPluginStorageDTO dto = null;
		try {
			dto = restPluginStorageDAO.read(id);
		} catch (XSBRecordDoesNotExistException e) {
			StorageDoesNotExistException ex = new StorageDoesNotExistException(null, e);
			String[] params = {id.toString()};
			ex.setParams(params);
			throw ex;
		}
		return dto;
	}

	@Override
	public Credential getCredential(String id) {
		RestPluginStorageDTO dto = readFromDB(Long.parseLong(id));
		ObjWithHref user = dto.getUser();
		return MiscUtils.getIdentityCred(identityUserDAO, user);
	}

    /**
     * Returns the injected DAO, or null if the setter has not yet run.
     */
    public RestPluginStorageDAO getRestPluginStorageDAO() {
        return restPluginStorageDAO;
    }

    @Autowired
    public void setRestPluginStorageDAO(RestPluginStorageDAO restPluginStorageDAO) {
        this.restPluginStorageDAO = restPluginStorageDAO;
    }
}
