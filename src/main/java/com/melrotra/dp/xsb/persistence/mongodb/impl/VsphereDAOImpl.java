/*
 * Stores vSphere entities through the generic document DAO without touching credentials during
 * create, update, read or delete. Credentials are reached only through deleteCredentials and
 * getCredentials, which key them by the type name VSPHERE held in rType and the given id. Deleting
 * a vSphere leaves any stored credentials in place unless deleteCredentials is also called.
 */
package com.melrotra.dp.xsb.persistence.mongodb.impl;

import com.melrotra.dp.xsb.persistence.dao.CredentialDAO;
import com.melrotra.dp.xsb.persistence.dao.VsphereDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dto.CredentialDTO;
import com.melrotra.dp.xsb.persistence.dto.DTOType;
import com.melrotra.dp.xsb.persistence.dto.VsphereDTO;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class VsphereDAOImpl extends DBEntityDAOImpl<VsphereDTO> implements VsphereDAO {

	private static final Logger logger = LoggerFactory.getLogger(VsphereDAOImpl.class);
	@Autowired
	private CredentialDAO	credDAO;
	private String rType;

	public VsphereDAOImpl() {
		super();
		myDTO = DTOType.VSPHERE;
		// rType is fixed here and shared by both credential methods.
		rType = DTOType.VSPHERE.name();
	}

	public List<String> getColumnNames() {
		return super.getColumnNames(myDTO.name());
	}

	@Override
	public Long create(VsphereDTO domainObj) {

		Long kID = createWithLongId(domainObj);
		// return newly materialized
		return kID;
	}

	@Override
	public void update(VsphereDTO domainObj) {
		// Modify
		updateExistingDocument(domainObj);
	}

	@Override
	public VsphereDTO read(Long id) {
		// Read
		return readByDocumentId(id, "entityId");
	}

	@Override
	public VsphereDTO readByName(String name) {
		// Read
		return readByDocumentName(name);
	}

	@Override
	public void delete(Long id) {
		deleteByDocumentId(id, "entityId");
	}

	/**
	 * Reads by name before deleting; the returned object is discarded, so the read matters only
	 * for what it does when the name is missing.
	 */
	public void deleteByName(String name) {
		// Read the Vsphere first
		readByName(name);

		// Delete vsphere
		deleteByDocumentName(name);
	}

	public List<VsphereDTO> listAll() {
		// List 
		return listAllDocuments();
	}

	public void deleteCredentials(Long rId) {
		// A missing credential record is logged and ignored, so calling this for a vSphere without
		// credentials does not throw.
		try {
			credDAO.deleteCredentialsForResource(rType, rId);
			logger.debug("Deleted existing credentials for {}", myDTO.name());
		}catch (XSBRecordDoesNotExistException e) {
			logger.debug("No existing credentials to be deleted for {}", myDTO.name());
		}	
	}

	public List<CredentialDTO> getCredentials(Long id) {
		return credDAO.listCredentialsForResource(rType, id);
	}
}
