/*
 * Stores and looks up replication records, passing the plain create, read, update, delete and list
 * calls to the inherited document helpers. The finders build MongoDB criteria on either end of a
 * replica: node ids, host addresses, volume name, path, name and type. Single-record lookups go
 * through first, which throws XSBReplicaRecordDoesNotExistException when nothing matches.
 * findNodeIdFromAddress returns null instead.
 */
package com.melrotra.dp.xsb.persistence.mongodb.impl;

import com.melrotra.dp.xsb.persistence.dao.ReplicaDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBReplicaRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dto.DTOType;
import com.melrotra.dp.xsb.persistence.dto.ReplicaDTO;

import java.util.List;

import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Repository;

/**
 * Replication relationships between a source and a destination node volume.
 */
@Repository
public class ReplicaDAOImpl extends DBEntityDAOImpl<ReplicaDTO> implements ReplicaDAO {

	public ReplicaDAOImpl() {
		super();
		myDTO = DTOType.REPLICA;
	}

	@Override
	public Long create(ReplicaDTO domainObj) {
		return createWithLongId(domainObj);
	}

	@Override
	public void update(ReplicaDTO domainObj) {
		updateExistingDocument(domainObj);
	}

	@Override
	public ReplicaDTO read(Long id) {
		return readByDocumentId(id, ATTR_ENTITYID);
	}

	@Override
	public ReplicaDTO readByName(String name) {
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
	public List<ReplicaDTO> listAll() {
		return listAllDocuments();
	}

	/**
	 * Replicas with the node at either end, by id or by host address.
	 */
	public List<ReplicaDTO> listReplicasForNode(Long nodeId, String nodeName) {
		// The four conditions are joined by OR. For example, a record with srcNodeId 4 whose
		// dstHostAddress equals nodeName is returned once, not twice.
		return executeAdhocQuery(Query.query(new Criteria().orOperator(Criteria.where("srcNodeId").is(nodeId),
				Criteria.where("dstNodeId").is(nodeId), Criteria.where("srcHostAddress").is(nodeName),
				Criteria.where("dstHostAddress").is(nodeName))));
	}

	public ReplicaDTO getReplicaForNode(Long nodeId, String replicaName) {
		// The name must match, and the node may be at either end. With a null nodeId, only records
		// whose srcNodeId or dstNodeId is null or missing match.
		return first(Query.query(new Criteria().andOperator(Criteria.where(NAME).is(replicaName),
				new Criteria().orOperator(Criteria.where("srcNodeId").is(nodeId), Criteria.where("dstNodeId").is(nodeId)))));
	}

	public ReplicaDTO findBySourceInformation(Long sourceNodeId, String sourceNodeVolumeName, String sourceNodeQtree,
			String displayName, ReplicaDTO.ReplicaTypeDTO replicaType) {
		// All five fields must match. The type is compared by its enum constant's name, so a null
		// replicaType throws NullPointerException before any query runs.
		return first(Query.query(Criteria.where("srcNodeId").is(sourceNodeId).and("srcVolumeName").is(sourceNodeVolumeName)
				.and("srcPath").is(sourceNodeQtree).and(NAME).is(displayName).and("type").is(replicaType.name())));
	}

	/**
	 * The source node id of a replica whose source host has this address, or null if none has.
	 */
	public Long findNodeIdFromAddress(String source_node_address) {
		// Either the primary or the alternate source address may match.
		List<ReplicaDTO> list = executeAdhocQuery(Query.query(new Criteria().orOperator(
				Criteria.where("srcHostAddress").is(source_node_address),
				Criteria.where("srcAltHostAddress").is(source_node_address))));
		// With several matches, only the first one returned is used, and its srcNodeId may itself
		// be null.
		return list.isEmpty() ? null : list.get(0).getSrcNodeId();
	}

	public List<ReplicaDTO> listReplicasForName(String name) {
		return executeAdhocQuery(Query.query(Criteria.where(NAME).is(name)));
	}

	private ReplicaDTO first(Query query) {
		List<ReplicaDTO> list = executeAdhocQuery(query);
		if (list.isEmpty())
			throw new XSBReplicaRecordDoesNotExistException(myDTO);
		return list.get(0);
	}

	public Long getObjectCount() {
		// An empty Query carries no criteria, so every replica document is counted.
		return count(new Query());
	}
}
