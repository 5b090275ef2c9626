/*
 * Persists storage pool records through the generic document base class. A pool is created only
 * when its node id is present and nodeDAO.read succeeds for that id. Update, read, delete and
 * listing pass straight to the base class, with "entityId" as the id field for id-based calls.
 */
package com.melrotra.dp.xsb.persistence.mongodb.impl;

import com.melrotra.dp.xsb.persistence.dao.NodeDAO;
import com.melrotra.dp.xsb.persistence.dao.StoragePoolDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBDAOException;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dto.DTOType;
import com.melrotra.dp.xsb.persistence.dto.StoragePoolDTO;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class StoragePoolDAOImpl extends DBEntityDAOImpl<StoragePoolDTO> implements StoragePoolDAO {
	
	/**
	 * Used only for the node existence check run before create.
	 */
	@Autowired
	private NodeDAO nodeDAO;

	public StoragePoolDAOImpl() {
		super();
		this.myDTO = DTOType.STORAGEPOOL;
	}
	
	@Override
	public List<String> getColumnNames() {
		return super.getColumnNames(this.myDTO.name());
	}

	/**
	 * Turns every failure into an XSBDAOException tagged with the STORAGEPOOL type. A null id
	 * gives the toString of a plain Exception, a missing node gives "Node does not exist", and any
	 * other read failure is wrapped with its toString. The specific catch must stay first.
	 */
	private void checkNodeExists(Long nodeId) {
		try {
			if (nodeId == null) {
				throw new Exception("Node ID is missing"); //$NON-NLS-1$
			}
			nodeDAO.read(nodeId);
		} catch (XSBRecordDoesNotExistException e) {
			XSBDAOException x =
					new XSBDAOException("Node does not exist", e); //$NON-NLS-1$
			x.setType(this.myDTO);
			throw x;
		} catch (Exception e) {
			XSBDAOException x =
					new XSBDAOException(e.toString(), e);
			x.setType(this.myDTO);
			throw x;
		}
	}
	
	@Override
	public Long create(StoragePoolDTO domainObj) {
		// The check runs before the insert, so no pool document is written for a missing or null
		// node.
		this.checkNodeExists(domainObj.getNodeId());
		return this.createWithLongId(domainObj);
	}

	@Override
	public void update(StoragePoolDTO domainObj) {
		this.updateExistingDocument(domainObj);
	}

	@Override
	public StoragePoolDTO read(Long id) {
		// The id is matched against the "entityId" field.
		return super.readByDocumentId(id,"entityId");
	}

	@Override
	public StoragePoolDTO readByName(String name) {
		return super.readByDocumentName(name);
	}

	@Override
	public void delete(Long id) {
		super.deleteByDocumentId(id,"entityId");
	}

	@Override
	public void deleteByName(String name) {
		super.deleteByDocumentName(name);
	}

	@Override
	public List<StoragePoolDTO> listAll() {
		return super.listAllDocuments();
	}

	@Override
	public StoragePoolDTO getStoragePoolForNode(Long nodeId, String storagePoolName) {
		// not implemented in MongoDB
		return null;
	}

	@Override
	public List<StoragePoolDTO> listStoragePoolsForNode(Long nodeId) {
		// not implemented in MongoDB
		return null;
	}

	@Override
	public Long getObjectCount() {
		// not implemented in MongoDB
		return null;
	}
}
