/*
 * Stores LUN documents through the inherited entity helpers and finds them by storage node, host
 * node, UUID or device name. Storage-node lookups match the stgNodeId field directly. Host-node
 * lookups first collect LUN ids from NODELUN link documents whose nodeLunId.nodeId matches, then
 * query LUNs with an in-list of those ids. Link documents are inserted, read and removed in
 * NODELUN by their composite node and LUN key, and adding or removing one calls changed().
 * listNodesForLun goes the other way, reading each linked node through the injected NodeDAO.
 */
package com.melrotra.dp.xsb.persistence.mongodb.impl;

import com.melrotra.dp.xsb.persistence.dao.LunDAO;
import com.melrotra.dp.xsb.persistence.dao.NodeDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBNodeLunRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dao.XSBLunRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dto.DTOType;
import com.melrotra.dp.xsb.persistence.dto.LunDTO;
import com.melrotra.dp.xsb.persistence.dto.NodeDTO;
import com.melrotra.dp.xsb.persistence.dto.NodeLunDTO;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Repository;

/**
 * LUNs. A LUN belongs to its storage node by stgNodeId; the host nodes that see it are kept as
 * NodeLunDTO links in the NODELUN collection.
 */
@Repository
public class LunDAOImpl extends DBEntityDAOImpl<LunDTO> implements LunDAO {

	/**
	 * Dotted paths into the embedded nodeLunId key of NODELUN documents, shared by keyQuery,
	 * lunIdsForNode and listNodesForLun.
	 */
	private static final String NODE_ID = "nodeLunId.nodeId";
	private static final String LUN_ID = "nodeLunId.lunId";

	/**
	 * Used only by listNodesForLun to turn linked node ids into NodeDTO objects.
	 */
	@Autowired
	private NodeDAO nodeDAO;

	public LunDAOImpl() {
		super();
		myDTO = DTOType.LUN;
	}

	@Override
	public Long create(LunDTO domainObj) {
		return createWithLongId(domainObj);
	}

	@Override
	public void update(LunDTO domainObj) {
		updateExistingDocument(domainObj);
	}

	@Override
	public LunDTO read(Long id) {
		return readByDocumentId(id, ATTR_ENTITYID);
	}

	@Override
	public LunDTO readByName(String name) {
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
	public List<LunDTO> listAll() {
		return listAllDocuments();
	}

	public List<LunDTO> listLunsForHostNode(Long hostNodeId) {
		// A host node with no links gives an empty id list, and an in-list that is empty matches
		// nothing, so the result is empty.
		return executeAdhocQuery(Query.query(Criteria.where(ATTR_ENTITYID).in(lunIdsForNode(hostNodeId))));
	}

	public LunDTO getLunForHostNode(Long hostNodeId, String lunName) {
		// Both conditions must hold: the LUN is linked to the host node and has this name; no
		// match throws through first.
		return first(Query.query(Criteria.where(ATTR_ENTITYID).in(lunIdsForNode(hostNodeId)).and(NAME).is(lunName)));
	}

	public List<LunDTO> listLunsForStorageNode(Long storageNodeId) {
		return executeAdhocQuery(Query.query(Criteria.where("stgNodeId").is(storageNodeId)));
	}

	public LunDTO getLunForStorageNode(Long storageNodeId, String lunName) {
		// If several LUNs on the node share the name, first keeps element 0 of the result list.
		return first(Query.query(Criteria.where("stgNodeId").is(storageNodeId).and(NAME).is(lunName)));
	}

	public LunDTO getLunFromUUID(String uuid) {
		return first(Query.query(Criteria.where("uuid").is(uuid)));
	}

	public LunDTO getLunFromDeviceName(String deviceName) {
		return first(Query.query(Criteria.where("deviceName").is(deviceName)));
	}

	public NodeLunDTO.NodeLunKey addNodeForLun(NodeLunDTO nodeLun) {
		// The creation time is stamped on the caller's object, so after the call it also carries
		// the stored time.
		nodeLun.setCreationTime(new java.util.Date());
		mongoOps.insert(nodeLun, DTOType.NODELUN.name());
		// changed() follows every link insert and every link removal in this class.
		changed();
		return nodeLun.getNodeLunId();
	}

	public NodeLunDTO readNodeForLun(NodeLunDTO.NodeLunKey key) {
		NodeLunDTO nodeLun = mongoOps.findOne(keyQuery(key), NodeLunDTO.class, DTOType.NODELUN.name());
		// findOne gives null when no link has both key parts, and that is turned into a
		// NODELUN-typed not-found exception.
		if (nodeLun == null)
			throw new XSBNodeLunRecordDoesNotExistException(DTOType.NODELUN);
		return nodeLun;
	}

	public void deleteNodeForLun(NodeLunDTO.NodeLunKey key) {
		// Removing a key that has no link raises nothing here, and changed() is still called.
		mongoOps.remove(keyQuery(key), NodeLunDTO.class, DTOType.NODELUN.name());
		changed();
	}

	public List<NodeDTO> listNodesForLun(Long lunId) {
		List<NodeDTO> nodes = new ArrayList<NodeDTO>();
		for (NodeLunDTO nodeLun : mongoOps.find(Query.query(Criteria.where(LUN_ID).is(lunId)), NodeLunDTO.class,
				DTOType.NODELUN.name())) {
			// One NodeDAO read per link, so cost grows with the number of linked nodes; with
			// NodeDAOImpl each read also loads that node's credentials.
			nodes.add(nodeDAO.read(nodeLun.getNodeId()));
		}
		return nodes;
	}

	private Query keyQuery(NodeLunDTO.NodeLunKey key) {
		// Both parts must match, for example node 7 with LUN 3 finds only the link holding exactly
		// that pair.
		return Query.query(Criteria.where(NODE_ID).is(key.getNodeId()).and(LUN_ID).is(key.getLunId()));
	}

	private List<Long> lunIdsForNode(Long nodeId) {
		List<Long> ids = new ArrayList<Long>();
		for (NodeLunDTO nodeLun : mongoOps.find(Query.query(Criteria.where(NODE_ID).is(nodeId)), NodeLunDTO.class,
				DTOType.NODELUN.name())) {
			ids.add(nodeLun.getLunId());
		}
		return ids;
	}

	private LunDTO first(Query query) {
		List<LunDTO> list = executeAdhocQuery(query);
		// The exception is typed with myDTO, which is LUN here.
		if (list.isEmpty())
			throw new XSBLunRecordDoesNotExistException(myDTO);
		return list.get(0);
	}

	public Long getObjectCount() {
		// An empty Query has no criteria, so no documents are filtered out of the count.
		return count(new Query());
	}
}
