/*
 * Stores volume entities through the generic document DAO and, on create only, checks their
 * references first. The node id must point to an existing node, read through the injected node
 * DAO. A storage pool id, when given, must point to an existing pool. Both checks turn any failure
 * into an XSBDAOException tagged with the VOLUME type. They run before createWithLongId, so a
 * rejected volume writes nothing. Update, read and delete go straight to the inherited helpers.
 */
package com.melrotra.dp.xsb.persistence.mongodb.impl;

import com.melrotra.dp.xsb.commons.XSBCardinality;
import com.melrotra.dp.xsb.persistence.dao.NodeDAO;
import com.melrotra.dp.xsb.persistence.dao.StoragePoolDAO;
import com.melrotra.dp.xsb.persistence.dao.VolumeDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBDAOException;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dto.DTOType;
import com.melrotra.dp.xsb.persistence.dto.SnapshotDTO;
import com.melrotra.dp.xsb.persistence.dto.VolumeDTO;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class VolumeDAOImpl extends DBEntityDAOImpl<VolumeDTO> implements VolumeDAO {

	@Autowired
	private NodeDAO							nodeDAO;
	@Autowired
	private StoragePoolDAO                  storagePoolDAO;

	public VolumeDAOImpl() {
		super();
		myDTO = DTOType.VOLUME;
	}

	public List<String> getColumnNames() {
		return super.getColumnNames(myDTO.name());
	}

	private void checkNodeExists(Long nodeId) {

		// Node ID is required and must refer to an existing node
		try {
			// A null id throws a plain Exception inside the try, so the generic handler below
			// wraps it with the message "java.lang.Exception: Node ID is missing".
			if(nodeId == null) throw new Exception("Node ID is missing");
			nodeDAO.read(nodeId);

		} catch (XSBRecordDoesNotExistException e) {
			// The not-found case is caught before Exception so it keeps its own message instead of
			// the generic toString text.
			XSBDAOException x = new XSBDAOException("Node does not exist", e);
			x.setType(myDTO);
			throw x;
		} catch (Exception e) {
			XSBDAOException x = new XSBDAOException(e.toString(), e);
			x.setType(myDTO);
			throw x;
		}
	}
	
	private void checkStoragePoolExists(Long storagePoolId) {

		// StoragePool ID is optional, but if set it must refer to an existing pool
		try {
			// Returning from inside the try skips the read, so a volume without a pool passes the
			// check.
			if(storagePoolId == null) return;
			storagePoolDAO.read(storagePoolId);

		} catch (XSBRecordDoesNotExistException e) {
			XSBDAOException x = new XSBDAOException("StoragePool does not exist", e);
			x.setType(myDTO);
			throw x;
		} catch (Exception e) {
			XSBDAOException x = new XSBDAOException(e.toString(), e);
			x.setType(myDTO);
			throw x;
		}
	}
	@Override
	public Long create(VolumeDTO domainObj) {

		// Node ID
		checkNodeExists(domainObj.getNodeId());

		//check if storage pool exists
		checkStoragePoolExists(domainObj.getStoragePoolId());

		// Reached only when both reference checks have passed.
		Long kID = createWithLongId(domainObj);

		// return newly materialized
		return kID;
	}

	/**
	 * No reference checks run on update, so changed node or pool ids are written without
	 * verification.
	 */
	@Override
	public void update(VolumeDTO domainObj) {

		// Modify
		updateExistingDocument(domainObj);
	}

	@Override
	public VolumeDTO read(Long id) {

		// Read
		return readByDocumentId(id, "entityId");
	}

	@Override
	public VolumeDTO readByName(String name) {
		// Read
		return readByDocumentName(name);
	}

	@Override
	public void delete(Long id){

		deleteByDocumentId(id, "entityId");
	}

	public void deleteByName(String name) {
		deleteByDocumentName(name);
	}

	public List<VolumeDTO> listAll() {
		List<VolumeDTO> xList = listAllDocuments();

		// List them
		return xList;

	}

	public List<VolumeDTO> listVolumesForNode(Long nodeId) {
		return null;
	}

	public VolumeDTO getVolumeForNode(Long nodeId, String volumeName) {
		return null;
	}
	
	public boolean isNodeVolumeIndexed(Long nodeId){
		return false;
	}

	public XSBCardinality cardinalityOfSnapshotsDeletion(Long volId) {
		return null;
	}

	public List<SnapshotDTO> listSnapshots(Long volId) {
		return null;
	}

	public Long upsert(VolumeDTO volumeDTO) {
		return null;
	}

	public Boolean containNodeVolumeIndex(Long nodeId, String volumeName) {
		return null;
	}

	public Long getObjectCount() {
		return null;
	}
}
