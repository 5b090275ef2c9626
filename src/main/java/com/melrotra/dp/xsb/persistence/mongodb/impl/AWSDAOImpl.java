/*
 * Spring repository for AWS records: every DAO operation delegates to a helper inherited from
 * DBEntityDAOImpl, which works on the DTO type chosen in the constructor.
 */
package com.melrotra.dp.xsb.persistence.mongodb.impl;

import com.melrotra.dp.xsb.persistence.dao.AWSDAO;
import com.melrotra.dp.xsb.persistence.dto.AWSDTO;
import com.melrotra.dp.xsb.persistence.dto.DTOType;

import java.util.List;
import org.springframework.stereotype.Repository;

@Repository
public class AWSDAOImpl extends DBEntityDAOImpl<AWSDTO> implements AWSDAO {
	
	/**
	 * myDTO names the DTO type the inherited helpers handle, so it is set at construction.
	 */
	public AWSDAOImpl() {
		myDTO = DTOType.AWS;
	}

	@Override
	public Long create(AWSDTO domainObj) {
		return createWithLongId ( domainObj );
	}

	@Override
	public void update(AWSDTO domainObj) {
		updateExistingDocument(domainObj);
	}

	@Override
	public AWSDTO read(Long id) {
    	// Id reads and deletes both pass entityId as the field name.
    	return readByDocumentId(id, "entityId");
	}
	
	@Override
	public AWSDTO readByName(String name) {
    	return readByDocumentName(name);
	}

	@Override
	public void delete(Long id) {
		deleteByDocumentId( id, "entityId");

	}

	public void deleteByName(String name) {
		deleteByDocumentName(name);		
	}

	public List<AWSDTO> listAll() {
		return listAllDocuments();
	}

}
