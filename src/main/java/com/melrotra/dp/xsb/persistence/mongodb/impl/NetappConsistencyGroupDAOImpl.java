/*
 * Persists NetApp consistency group records by mapping each DAO operation onto a generic helper
 * inherited from `DBEntityDAOImpl`. The record type is chosen by `myDTO`, which the constructor
 * sets before any call. Id-based reads and deletes match on the `entityId` field, and `create`
 * returns the `Long` id produced by `createWithLongId`. The security event DAO reaches the
 * inherited field through setter injection.
 */
package com.melrotra.dp.xsb.persistence.mongodb.impl;

import com.melrotra.dp.xsb.persistence.dao.NetappConsistencyGroupDAO;
import com.melrotra.dp.xsb.persistence.dao.SecurityEventDAO;
import com.melrotra.dp.xsb.persistence.dto.DTOType;
import com.melrotra.dp.xsb.persistence.dto.NetappConsistencyGroupDTO;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class NetappConsistencyGroupDAOImpl extends
		DBEntityDAOImpl<NetappConsistencyGroupDTO> implements
		NetappConsistencyGroupDAO {

	private static final Logger logger = LoggerFactory
			.getLogger(NetappConsistencyGroupDAOImpl.class); 
	private String rType;
	
	public NetappConsistencyGroupDAOImpl() {
		super();
		// `myDTO` drives the shared helpers and `getColumnNames`, so it must be set here, before
		// any DAO method runs.
		myDTO = DTOType.NETAPPCONSISTENCYGROUP;
		rType = DTOType.NETAPPCONSISTENCYGROUP.name();
	}
	
	/**
	 * Setter injection stores the bean in the inherited `securityEventDAO` field, which this class
	 * does not declare.
	 */
	@Autowired
	public void setSecurityEventDAO(SecurityEventDAO xDAO) {
		securityEventDAO = xDAO;
	}
	
	@Override
	public List<String> getColumnNames() {
		return getColumnNames(myDTO.name());
	}

	@Override
	public Long create(NetappConsistencyGroupDTO domainObj) {
		return createWithLongId(domainObj);
	}

	@Override
	public void update(NetappConsistencyGroupDTO domainObj) {
		updateExistingDocument(domainObj);
	}

	@Override
	public NetappConsistencyGroupDTO read(Long id) {
		// The numeric id is matched against the document's `entityId` field; `delete` uses the
		// same field.
		return readByDocumentId(id, "entityId");
	}

	@Override
	public NetappConsistencyGroupDTO readByName(String name) {
		return readByDocumentName(name);
	}

	@Override
	public void delete(Long id) {
		deleteByDocumentId(id, "entityId");
	}

	@Override
	public void deleteByName(String name) {
		NetappConsistencyGroupDTO domainObj = this.readByName(name);
		// Deletion is by document name, not by id.
		deleteByDocumentName(name);
	}

	@Override
	public List<NetappConsistencyGroupDTO> listAll() {
		return listAllDocuments();
	}
	
}
