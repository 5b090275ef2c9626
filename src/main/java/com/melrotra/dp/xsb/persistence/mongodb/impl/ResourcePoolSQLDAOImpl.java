/*
 * Sets up a resource pool repository bean tied to the RESOURCEPOOL DTO type inherited from
 * DBEntityDAOImpl. The constructor fills the shared myDTO field, and getColumnNames reads it, so
 * column lookups depend on that field being set at construction.
 */
package com.melrotra.dp.xsb.persistence.mongodb.impl;

import com.melrotra.dp.xsb.persistence.dao.ResourcePoolSQLDAO;
import com.melrotra.dp.xsb.persistence.dto.DTOType;
import com.melrotra.dp.xsb.persistence.dto.ResourcePoolDTO;

import java.util.List;
import org.springframework.stereotype.Repository;

@Repository
public class ResourcePoolSQLDAOImpl extends DBEntityDAOImpl<ResourcePoolDTO> implements ResourcePoolSQLDAO {
	
	public ResourcePoolSQLDAOImpl() {
		this.myDTO = DTOType.RESOURCEPOOL;
	}	

	public List<String> getColumnNames(){
		// Passes the enum constant's name, such as "RESOURCEPOOL", to the inherited string-keyed
		// lookup.
		return getColumnNames(myDTO.name());
	}

	@Override
	public Long create(ResourcePoolDTO domainObj) {
		return null;	
	}
	
	@Override
	public void update(ResourcePoolDTO domainObj) {

	}
		
	@Override
	public ResourcePoolDTO read(Long id) {
		return null;
	}
	
	@Override
	public ResourcePoolDTO readByName(String name) {
		return null;
	}
		
	@Override
	public void delete(Long id) {
		
	}
	
	public void deleteByName(String name) {
		
	}
	
	public List<ResourcePoolDTO> listAll() {
		return null;
	}
}
