/*
 * Keeps virtual disk records under the VDISK type through the inherited DBEntityDAOImpl helpers.
 * The create, read, update, delete and list methods each pass straight to one helper. The only
 * logic of its own is the pair of viNodeId lookups and an unfiltered count.
 */
package com.melrotra.dp.xsb.persistence.mongodb.impl;

import com.melrotra.dp.xsb.persistence.dao.VdiskDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBVdiskRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dto.DTOType;
import com.melrotra.dp.xsb.persistence.dto.VdiskDTO;

import java.util.List;

import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Repository;

/**
 * Virtual disks of VM nodes, each linked to its VM by viNodeId.
 */
@Repository
public class VdiskDAOImpl extends DBEntityDAOImpl<VdiskDTO> implements VdiskDAO {

	/**
	 * myDTO is set here so that the not-found exception thrown below is tagged with VDISK.
	 */
	public VdiskDAOImpl() {
		super();
		myDTO = DTOType.VDISK;
	}

	@Override
	public Long create(VdiskDTO domainObj) {
		return createWithLongId(domainObj);
	}

	@Override
	public void update(VdiskDTO domainObj) {
		updateExistingDocument(domainObj);
	}

	@Override
	public VdiskDTO read(Long id) {
		return readByDocumentId(id, ATTR_ENTITYID);
	}

	@Override
	public VdiskDTO readByName(String name) {
		return readByDocumentName(name);
	}

	@Override
	public void delete(Long id) {
		deleteByDocumentId(id, ATTR_ENTITYID);
	}

	@Override
	public void deleteByName(String name) {
		deleteByDocumentName(name);
	}

	@Override
	public List<VdiskDTO> listAll() {
		return listAllDocuments();
	}

	/**
	 * Matches on viNodeId alone and does not check that the node itself exists.
	 */
	public List<VdiskDTO> listVdiskForVmNode(Long nodeId) {
		return executeAdhocQuery(Query.query(Criteria.where("viNodeId").is(nodeId)));
	}

	/**
	 * Both viNodeId and name must match. No match throws, and if several match, the first in query
	 * order is returned.
	 */
	public VdiskDTO getVdiskForNode(Long nodeId, String name) {
		List<VdiskDTO> list = executeAdhocQuery(Query.query(Criteria.where("viNodeId").is(nodeId).and(NAME).is(name)));
		if (list.isEmpty())
			throw new XSBVdiskRecordDoesNotExistException(myDTO);
		return list.get(0);
	}

	/**
	 * An empty Query has no criteria, so every disk record is counted.
	 */
	public Long getObjectCount() {
		return count(new Query());
	}
}
