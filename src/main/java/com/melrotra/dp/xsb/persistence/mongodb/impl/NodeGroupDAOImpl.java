/*
 * Stores node groups in the collection named NODEGROUP, with every operation passed straight to
 * inherited document helpers. Reads and deletes are keyed by numeric "entityId" or by name.
 * Deleting a group here does not touch nodes whose nodeGroupId refers to it; NodeDAOImpl checks
 * that the group exists only when a node is created or updated.
 */
package com.melrotra.dp.xsb.persistence.mongodb.impl;

import com.melrotra.dp.xsb.persistence.dao.NodeGroupDAO;
import com.melrotra.dp.xsb.persistence.dto.DTOType;
import com.melrotra.dp.xsb.persistence.dto.NodeDTO;
import com.melrotra.dp.xsb.persistence.dto.NodeGroupDTO;

import java.util.List;
import org.springframework.stereotype.Repository;

@Repository
public class NodeGroupDAOImpl extends DBEntityDAOImpl<NodeGroupDTO> implements NodeGroupDAO {

	public NodeGroupDAOImpl() {
		super();
		this.myDTO = DTOType.NODEGROUP;
	}

	/**
	 * Column names come from the collection named by myDTO, so the constructor's assignment
	 * decides which collection is described.
	 */
	public List<String> getColumnNames() {
		return getColumnNames(myDTO.name());
	}

	@Override
	public List<NodeDTO> listItems(Long id) {
		return null;
	}

	@Override
	public Long create(NodeGroupDTO domainObj) {
		return createWithLongId(domainObj);
	}

	@Override
	public void update(NodeGroupDTO domainObj)  {
		updateExistingDocument(domainObj);
	}

	@Override
	public NodeGroupDTO read(Long id)  {
		return readByDocumentId(id, "entityId");
	}

	@Override
	public NodeGroupDTO readByName(String name) {
		return readByDocumentName(name);
	}

	@Override
	public void delete(Long id) {
		deleteByDocumentId(id, "entityId");
	}

	public void deleteByName(String name) {
		deleteByDocumentName(name);
	}

	public List<NodeGroupDTO> listAll() {
		return listAllDocuments();
	}

}
