/*
 * Stores datastore documents and maintains two link collections: VM node to datastore links and
 * datastore to LUN links. Reads that cross a link take two steps. They first find link records by
 * one side of the composite key, then resolve the other side with an $in match on entityId, or one
 * NodeDAO read per node. Every link insert and remove calls changed() after the write. Single-link
 * lookups and deletes match both parts of the embedded key.
 */
package com.melrotra.dp.xsb.persistence.mongodb.impl;

import com.melrotra.dp.xsb.persistence.dao.DatastoreDAO;
import com.melrotra.dp.xsb.persistence.dao.NodeDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBDatastoreLunRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dao.XSBVmDatastoreRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dto.DTOType;
import com.melrotra.dp.xsb.persistence.dto.DatastoreDTO;
import com.melrotra.dp.xsb.persistence.dto.DatastoreLunDTO;
import com.melrotra.dp.xsb.persistence.dto.DatastoreLunDTO.DatastoreLunKey;
import com.melrotra.dp.xsb.persistence.dto.LunDTO;
import com.melrotra.dp.xsb.persistence.dto.NodeDTO;
import com.melrotra.dp.xsb.persistence.dto.VmDatastoreDTO;
import com.melrotra.dp.xsb.persistence.dto.VmDatastoreDTO.VmDatastoreKey;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Repository;

/**
 * Datastores. The VM nodes on a datastore are kept as VmDatastoreDTO links in the VMDATASTORE
 * collection, and the LUNs it is carved from as DatastoreLunDTO links in the DATASTORELUN collection.
 */
@Repository
public class DatastoreDAOImpl extends DBEntityDAOImpl<DatastoreDTO> implements DatastoreDAO {

	/**
	 * Dotted paths reach into the embedded composite key of each link document, so queries match
	 * on key parts without loading whole links.
	 */
	private static final String VM_NODE_ID = "vmDatastoreId.nodeId";
	private static final String VM_DATASTORE_ID = "vmDatastoreId.datastoreId";
	private static final String LUN_DATASTORE_ID = "datastoreLunId.datastoreId";
	private static final String LUN_ID = "datastoreLunId.lunId";

	/**
	 * Used only to resolve node ids taken from VMDATASTORE links into node records.
	 */
	@Autowired
	private NodeDAO nodeDAO;

	public DatastoreDAOImpl() {
		super();
		// myDTO picks the collection that the inherited helpers and getNextId use.
		myDTO = DTOType.DATASTORE;
	}

	@Override
	public Long create(DatastoreDTO domainObj) {
		// The datastore id is the entity id.
		if (domainObj.getId() == null)
			domainObj.setId(getNextId(myDTO));
		// Copying after the id is settled keeps the two fields equal, whether the caller supplied
		// the id or it came from the sequence.
		domainObj.setDatastoreId(domainObj.getId());
		return createWithLongId(domainObj);
	}

	@Override
	public void update(DatastoreDTO domainObj) {
		updateExistingDocument(domainObj);
	}

	@Override
	public DatastoreDTO read(Long id) {
		return readByDocumentId(id, ATTR_ENTITYID);
	}

	@Override
	public DatastoreDTO readByName(String name) {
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
	public List<DatastoreDTO> listAll() {
		return listAllDocuments();
	}

	public List<VmDatastoreDTO> listVinodeDatastoresForVinode(final Long vmNodeId) {
		return mongoOps.find(Query.query(Criteria.where(VM_NODE_ID).is(vmNodeId)), VmDatastoreDTO.class,
				DTOType.VMDATASTORE.name());
	}

	public List<NodeDTO> listVinodesForDatastore(final Long dataStoreId) {
		List<NodeDTO> nodes = new ArrayList<NodeDTO>();
		// Each link costs one nodeDAO.read. The result follows link order, and a node linked twice
		// appears twice.
		for (VmDatastoreDTO link : mongoOps.find(Query.query(Criteria.where(VM_DATASTORE_ID).is(dataStoreId)),
				VmDatastoreDTO.class, DTOType.VMDATASTORE.name())) {
			nodes.add(nodeDAO.read(link.getNodeId()));
		}
		return nodes;
	}

	public VmDatastoreKey createVinodeDatastore(final VmDatastoreDTO vmDatastoreDTO) {
		// The creation time is set here, so any value the caller put on the DTO is overwritten.
		vmDatastoreDTO.setCreationTime(new java.util.Date());
		mongoOps.insert(vmDatastoreDTO, DTOType.VMDATASTORE.name());
		changed();
		// The key comes from the DTO the caller built and is not generated by the insert.
		return vmDatastoreDTO.getVmDatastoreId();
	}

	public void deleteVinodeDatastore(final VmDatastoreKey vmDatastoreKey) {
		mongoOps.remove(vmKeyQuery(vmDatastoreKey), VmDatastoreDTO.class, DTOType.VMDATASTORE.name());
		changed();
	}

	/**
	 * The datastores linked to the VM node; with a name given, only those of that datastore name.
	 */
	public List<DatastoreDTO> listDatastoresForVinode(final Long vmNodeId, final String searchByDataStoreName) {
		List<Long> ids = new ArrayList<Long>();
		// Link lookup runs first, then the datastore fetch by collected ids. A VM node with no
		// links gives an empty $in list, which matches nothing, so the result is empty.
		for (VmDatastoreDTO link : listVinodeDatastoresForVinode(vmNodeId)) {
			ids.add(link.getDatastoreId());
		}
		Criteria criteria = Criteria.where(ATTR_ENTITYID).in(ids);
		// A null name skips the name filter. Any other value must equal datastoreName exactly, in
		// addition to the id match.
		if (searchByDataStoreName != null)
			criteria.and("datastoreName").is(searchByDataStoreName);
		return executeAdhocQuery(Query.query(criteria));
	}

	public void setStorageInfo(final Long dataStoreId, final Long iscsiVolumeId, final Long lunId) {
		// Callers pass the storage node id and the storage volume id.
		updateDocumentByQuery(Query.query(Criteria.where(ATTR_ENTITYID).is(dataStoreId)),
				new Update().set("stgNodeId", iscsiVolumeId).set("stgVolumeId", lunId));
	}

	public List<DatastoreDTO> listDatastoresForLun(final Long lunId) {
		List<Long> ids = new ArrayList<Long>();
		// Same two-step lookup as listDatastoresForVinode, driven by the LUN side of the key.
		for (DatastoreLunDTO link : mongoOps.find(Query.query(Criteria.where(LUN_ID).is(lunId)),
				DatastoreLunDTO.class, DTOType.DATASTORELUN.name())) {
			ids.add(link.getDatastoreId());
		}
		return executeAdhocQuery(Query.query(Criteria.where(ATTR_ENTITYID).in(ids)));
	}

	public List<LunDTO> listLunsForDatastore(final Long dataStoreId) {
		List<Long> ids = new ArrayList<Long>();
		for (DatastoreLunDTO link : mongoOps.find(Query.query(Criteria.where(LUN_DATASTORE_ID).is(dataStoreId)),
				DatastoreLunDTO.class, DTOType.DATASTORELUN.name())) {
			ids.add(link.getLunId());
		}
		// The LUN documents are read straight from the LUN collection by entityId, not through a
		// LUN DAO.
		return mongoOps.find(Query.query(Criteria.where(ATTR_ENTITYID).in(ids)), LunDTO.class, DTOType.LUN.name());
	}

	public void deleteDatastoreLun(final DatastoreLunKey datastoreLunKey) {
		// Both key parts must match, so only the one link between this datastore and LUN is
		// removed.
		mongoOps.remove(lunKeyQuery(datastoreLunKey), DatastoreLunDTO.class, DTOType.DATASTORELUN.name());
		changed();
	}

	public DatastoreLunKey createDatastoreLun(final DatastoreLunDTO datastoreLunDTO) {
		datastoreLunDTO.setCreationTime(new java.util.Date());
		mongoOps.insert(datastoreLunDTO, DTOType.DATASTORELUN.name());
		changed();
		return datastoreLunDTO.getDatastoreLunId();
	}

	public String getVinodeDatastoreName(final VmDatastoreKey vmDatastoreKey) {
		VmDatastoreDTO link = mongoOps.findOne(vmKeyQuery(vmDatastoreKey), VmDatastoreDTO.class,
				DTOType.VMDATASTORE.name());
		// A missing link is reported as an exception rather than a null name.
		if (link == null)
			throw new XSBVmDatastoreRecordDoesNotExistException(DTOType.VMDATASTORE);
		return link.getVmDatastoreName();
	}

	public String getDatastoreLunName(final DatastoreLunKey datastoreLunKey) {
		DatastoreLunDTO link = mongoOps.findOne(lunKeyQuery(datastoreLunKey), DatastoreLunDTO.class,
				DTOType.DATASTORELUN.name());
		// As with VM links, an absent link throws instead of returning null.
		if (link == null)
			throw new XSBDatastoreLunRecordDoesNotExistException(DTOType.DATASTORELUN);
		return link.getDatastoreLunName();
	}

	private Query vmKeyQuery(VmDatastoreKey key) {
		// Both parts are ANDed. For example, node 4 and datastore 9 match only the link whose key
		// holds exactly those two values.
		return Query.query(Criteria.where(VM_NODE_ID).is(key.getNodeId()).and(VM_DATASTORE_ID).is(key.getDatastoreId()));
	}

	private Query lunKeyQuery(DatastoreLunKey key) {
		return Query.query(Criteria.where(LUN_DATASTORE_ID).is(key.getDatastoreId()).and(LUN_ID).is(key.getLunId()));
	}

	public Long getObjectCount() {
		// An empty Query carries no criteria, so every document that count() looks at is counted.
		return count(new Query());
	}
}
