/*
 * Keeps virtual snapshot records under the VSNAPSHOT type using the DBEntityDAOImpl helpers. Each
 * standard create, read, update, delete and list call passes to a single inherited method. Queries
 * on viNodeId, alone or with a name, give per-node listing and lookup, and count reports the whole
 * collection.
 */
package com.melrotra.dp.xsb.persistence.mongodb.impl;

import com.melrotra.dp.xsb.persistence.dao.VsnapshotDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBVsnapshotRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dto.DTOType;
import com.melrotra.dp.xsb.persistence.dto.VsnapshotDTO;

import java.util.List;

import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Repository;

/**
 * Snapshots of VM nodes, each linked to its VM by viNodeId.
 */
@Repository
public class VsnapshotDAOImpl extends DBEntityDAOImpl<VsnapshotDTO> implements VsnapshotDAO {

	/**
	 * Setting myDTO here tags the exception from getVsnapshotForNode with VSNAPSHOT.
	 */
	public VsnapshotDAOImpl() {
		super();
		myDTO = DTOType.VSNAPSHOT;
	}

	@Override
	public Long create(VsnapshotDTO domainObj) {
		return createWithLongId(domainObj);
	}

	@Override
	public void update(VsnapshotDTO domainObj) {
		updateExistingDocument(domainObj);
	}

	@Override
	public VsnapshotDTO read(Long id) {
		return readByDocumentId(id, ATTR_ENTITYID);
	}

	@Override
	public VsnapshotDTO readByName(String name) {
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
	public List<VsnapshotDTO> listAll() {
		return listAllDocuments();
	}

	/**
	 * Filters only on viNodeId, and vmNodeId is not checked against existing nodes.
	 */
	public List<VsnapshotDTO> listVsnapshotForVmNode(Long vmNodeId) {
		return executeAdhocQuery(Query.query(Criteria.where("viNodeId").is(vmNodeId)));
	}

	/**
	 * The record must match on both viNodeId and name. An empty result throws, and when more than
	 * one matches, the first is taken.
	 */
	public VsnapshotDTO getVsnapshotForNode(Long nodeId, String name) {
		List<VsnapshotDTO> list = executeAdhocQuery(Query.query(Criteria.where("viNodeId").is(nodeId).and(NAME).is(name)));
		if (list.isEmpty())
			throw new XSBVsnapshotRecordDoesNotExistException(myDTO);
		return list.get(0);
	}

	/**
	 * A criteria-free Query counts all snapshot records.
	 */
	public Long getObjectCount() {
		return count(new Query());
	}
}
