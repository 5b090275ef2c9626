/*
 * Persists NetApp records through the generic `DBEntityDAOImpl` helpers, with `myDTO` set to
 * `NETAPP` in the constructor. Credentials for a NetApp record live in `CredentialDAO`, addressed
 * by the pair of `rType` (the enum name) and the record id. `getCredentials` and
 * `deleteCredentials` pass that pair straight through. Deleting credentials treats "none exist" as
 * a normal outcome rather than an error, while other failures propagate to the caller.
 */
package com.melrotra.dp.xsb.persistence.mongodb.impl;

import com.melrotra.dp.xsb.persistence.dao.CredentialDAO;
import com.melrotra.dp.xsb.persistence.dao.NetappDAO;
import com.melrotra.dp.xsb.persistence.dao.SecurityEventDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dto.CredentialDTO;
import com.melrotra.dp.xsb.persistence.dto.DTOType;
import com.melrotra.dp.xsb.persistence.dto.NetappDTO;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class NetappDAOImpl extends DBEntityDAOImpl<NetappDTO> implements
		NetappDAO {

	private static final Logger logger = LoggerFactory
			.getLogger(NetappDAOImpl.class); 
	
	@Autowired
	private CredentialDAO credDAO;
	
	private String rType;
	
	public NetappDAOImpl() {
		super();
		myDTO = DTOType.NETAPP;
		// `rType` is the enum's name string, and it is the resource-type key used for every
		// credential lookup and delete.
		rType = DTOType.NETAPP.name();
	}
	
	@Autowired
	public void setSecurityEventDAO(SecurityEventDAO xDAO) {
		securityEventDAO = xDAO;
	}
	
	@Override
	public List<String> getColumnNames() {
		return getColumnNames(myDTO.name());
	}
	
	@Override
	public Long create(NetappDTO domainObj) {
		return createWithLongId(domainObj);
	}

	@Override
	public void update(NetappDTO domainObj) {
		updateExistingDocument(domainObj);
	}

	@Override
	public NetappDTO read(Long id) {
		// Numeric ids are matched against the `entityId` field, as in `delete`.
		return readByDocumentId(id, "entityId");
	}

	@Override
	public NetappDTO readByName(String name) {
		return readByDocumentName(name);
	}

	@Override
	public void delete(Long id) {
		deleteByDocumentId(id, "entityId");
	}

	@Override
	public void deleteByName(String name) {
		deleteByDocumentName(name);
	}

	@Override
	public List<NetappDTO> listAll() {
		return listAllDocuments();
	}
	
	@Override
	public List<CredentialDTO> getCredentials(Long id) {
		// Returns whatever `CredentialDAO` holds for the `NETAPP` type and this id.
		return (credDAO.listCredentialsForResource(rType, id));
	}

	@Override
	public void deleteCredentials(Long id) {
		// A missing-record exception means there was nothing to remove, so it is caught and only
		// logged. This lets the call be made for a record that has no credentials; any other
		// exception still reaches the caller.
		try {
			credDAO.deleteCredentialsForResource(rType, id);
			logger.debug("Deleted existing credentials for {}", myDTO.name());
		} catch (XSBRecordDoesNotExistException e) {
			logger.debug("No existing credentials to be deleted for {}", myDTO.name());
		}
	}

}
