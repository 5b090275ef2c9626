package com.melrotra.dp.xsb.persistence.mongodb.impl;

import com.melrotra.dp.xsb.persistence.dao.SnmpTargetDAO;
import com.melrotra.dp.xsb.persistence.dto.DTOType;
import com.melrotra.dp.xsb.persistence.dto.SnmpTargetDTO;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;
import org.springframework.stereotype.Repository;

/**
 * This class is used to implement the API of SnmpTargetDAO for all persistence related
 * operations on Snmp Target objects managed in MongoDB store.
 *
 */
@Repository
public class SnmpTargetDAOImpl extends DBEntityDAOImpl<SnmpTargetDTO> implements SnmpTargetDAO {
	private static final Logger logger = LoggerFactory.getLogger(SnmpTargetDAOImpl.class);
	
	/**
	 * Class contructor that keeps reference to the type of document being handled
	 */
	public SnmpTargetDAOImpl() {
		this.myDTO = DTOType.SNMPTARGET;
	}
	
	public Object create(SnmpTargetDTO domainObj) {
		// A missing type defaults to the SNMPTARGET name, while a type that is already set is
		// kept.
		if(domainObj.getType() == null)
			domainObj.setType(DTOType.SNMPTARGET.name());
		// Address, port and udp must all be non-null. Otherwise Spring's Assert throws
		// IllegalArgumentException before anything is written.
		assertValid(domainObj);
		return createWithLongId(domainObj);
	}
	
	private void assertValid(SnmpTargetDTO dto) {
		Assert.notNull(dto.getAddress());
		Assert.notNull(dto.getPort());
		Assert.notNull(dto.getUdp());
	}
	
	public void update(SnmpTargetDTO domainObj) {
		updateExistingDocument(domainObj);
	}
	
	/**
	 * The id is taken as an Object here, and is matched against the "entityId" field.
	 */
	public SnmpTargetDTO read(Object id) {
		return readByDocumentId(id, "entityId");
	}
	
	public SnmpTargetDTO readByName(String name) {
		return readByDocumentName(name);
	}

	public void delete(Object id) {
		deleteByDocumentId(id, "entityId");
	}

	public void deleteByName(String name) {
		deleteByDocumentName(name);
	}		
	
	public List<SnmpTargetDTO> listAll() {
		return listAllDocuments();
	}
}
