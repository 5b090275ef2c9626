/*
 * Serves per-key numeric ids: create and createUniqueId pass a non-null key to the inherited
 * getNextId, update hands a key and sequence number to resetNextIdX, and getLastUniqueId reads
 * through getLastId. A null key gives 0 or does nothing instead of throwing. Reading, name lookup,
 * deleting and listing all throw XSBException.
 */
package com.melrotra.dp.xsb.persistence.mongodb.impl;

import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.persistence.dao.UniqueIdDAO;
import com.melrotra.dp.xsb.persistence.dto.DTOType;
import com.melrotra.dp.xsb.persistence.dto.UniqueIdDTO;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Repository;

@Repository
public class UniqueIdDAOImpl extends DBEntityDAOImpl<UniqueIdDTO> implements UniqueIdDAO {

	private static final Logger logger = LoggerFactory.getLogger(UniqueIdDAOImpl.class);
	public UniqueIdDAOImpl() {
		// Marks this DAO with the UNIQUEID type through the inherited myDTO field.
		myDTO = DTOType.UNIQUEID;
	}
	
    @Override
    public Long create(UniqueIdDTO domainObj) {
    	if(domainObj.getKey()==null)
    		return 0L;
    	return getNextId(domainObj.getKey());
    }
    
    @Override
    public void update(UniqueIdDTO domainObj) {
    	if(domainObj.getKey()==null)
    		return;
    	// The DTO's seqNum goes to resetNextIdX along with its key.
    	resetNextIdX(domainObj.getKey(),domainObj.getSeqNum());
    }

	@Override
	public UniqueIdDTO read(Long id) {
		throw new XSBException("Unsupported");
	}
	
	@Override
	public UniqueIdDTO readByName(String name) {
		throw new XSBException("Unsupported");
	}

	@Override
	public void delete(Long id) {
		throw new XSBException("Unsupported");
	}

	public void deleteByName(String name){
		throw new XSBException("Unsupported");
	}
	
	public List<UniqueIdDTO> listAll() {
		throw new XSBException("Unsupported");
	}

	public Long createUniqueId(String key) {
		if(key==null)
			return 0L;
		return getNextId(key);
	}

	/**
	 * Same null-key rule as createUniqueId, but goes through getLastId instead of getNextId.
	 */
	public Long getLastUniqueId(String key) {
		if(key==null)
			return 0L;
		return getLastId(key);
		
	}

}
