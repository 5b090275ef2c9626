/*
 * Stores and looks up qtree records, passing the plain create, read, update, delete and list calls
 * straight to the inherited document helpers. The extra finders filter on nodeId or volumeId. The
 * single-record finders also match the name and go through first, which throws
 * XSBQtreeRecordDoesNotExistException rather than returning null when nothing matches.
 */
package com.melrotra.dp.xsb.persistence.mongodb.impl;

import com.melrotra.dp.xsb.persistence.dao.QtreeDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBQtreeRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dto.DTOType;
import com.melrotra.dp.xsb.persistence.dto.QtreeDTO;

import java.util.List;

import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Repository;

/**
 * NetApp qtrees, each linked to its node by nodeId and to its volume by volumeId.
 */
@Repository
public class QtreeDAOImpl extends DBEntityDAOImpl<QtreeDTO> implements QtreeDAO {

	public QtreeDAOImpl() {
		super();
		// first types its exception with myDTO, so myDTO must be set here before any lookup runs.
		myDTO = DTOType.QTREE;
	}

	@Override
	public Long create(QtreeDTO domainObj) {
		return createWithLongId(domainObj);
	}

	@Override
	public void update(QtreeDTO domainObj) {
		updateExistingDocument(domainObj);
	}

	@Override
	public QtreeDTO read(Long id) {
		return readByDocumentId(id, ATTR_ENTITYID);
	}

	@Override
	public QtreeDTO readByName(String name) {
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
	public List<QtreeDTO> listAll() {
		return listAllDocuments();
	}

	public List<QtreeDTO> listQtreesForNode(Long nodeId) {
		return executeAdhocQuery(Query.query(Criteria.where("nodeId").is(nodeId)));
	}

	public QtreeDTO getQtreeForNode(Long nodeId, String qtreeName) {
		// The name must match exactly, and qtrees of the same name under other nodes are not
		// considered.
		return first(Query.query(Criteria.where("nodeId").is(nodeId).and(NAME).is(qtreeName)));
	}

	public List<QtreeDTO> listQtreesForVolume(Long volumeId) {
		return executeAdhocQuery(Query.query(Criteria.where("volumeId").is(volumeId)));
	}

	public QtreeDTO getQtreeForVolume(Long volumeId, String qtreeName) {
		return first(Query.query(Criteria.where("volumeId").is(volumeId).and(NAME).is(qtreeName)));
	}

	/**
	 * The query has no sort, so when several records match, the database decides which one comes
	 * back first.
	 */
	private QtreeDTO first(Query query) {
		List<QtreeDTO> list = executeAdhocQuery(query);
		if (list.isEmpty())
			throw new XSBQtreeRecordDoesNotExistException(myDTO);
		return list.get(0);
	}

	public Long getObjectCount() {
		// An empty Query carries no criteria, so every qtree document is counted.
		return count(new Query());
	}
}
