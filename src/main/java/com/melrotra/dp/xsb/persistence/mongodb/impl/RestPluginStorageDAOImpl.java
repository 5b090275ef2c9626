/*
 * Spring repository for RestPluginStorageDTO records. Each method hands its call unchanged to an
 * inherited DBEntityDAOImpl helper, with the DTO type fixed in the constructor and "entityId"
 * passed as the id field name for lookups and deletes by id.
 */
package com.melrotra.dp.xsb.persistence.mongodb.impl;

import com.melrotra.dp.xsb.persistence.dao.RestPluginStorageDAO;
import com.melrotra.dp.xsb.persistence.dao.SecurityEventDAO;
import com.melrotra.dp.xsb.persistence.dto.DTOType;
import com.melrotra.dp.xsb.persistence.dto.RestPluginStorageDTO;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class RestPluginStorageDAOImpl extends DBEntityDAOImpl<RestPluginStorageDTO> implements RestPluginStorageDAO{

	/**
	 * Sets the inherited myDTO field when the bean is built, before Spring can call any method
	 * below.
	 */
	public RestPluginStorageDAOImpl(){
		this.myDTO = DTOType.RESTPLUGINSTORAGE;
	}
	
	/**
	 * Spring injects this into an inherited field; no method in this class reads it.
	 */
	@Autowired
	public void setSecurityEventDAO(SecurityEventDAO securityEventDAO){
		this.securityEventDAO=securityEventDAO;
	}
	
	@Override
	public Long create(RestPluginStorageDTO x){
		return this.createWithLongId(x);
	}
	
	@Override
	public void update(RestPluginStorageDTO x){
		this.updateExistingDocument(x);
	}
	
	@Override
	public RestPluginStorageDTO read(Long kID){
		// Both read and delete pass "entityId", so the two must change together if the id field is
		// renamed.
		return this.readByDocumentId(kID, "entityId");
	}
	
	@Override
	public RestPluginStorageDTO readByName(String name){
		return this.readByDocumentName(name);
	}
	
	@Override
	public void delete(Long kID){
		this.deleteByDocumentId(kID, "entityId");
	}
	
	public void deleteByName(String name){
		this.deleteByDocumentName(name);
	}
	
	/**
	 * Returns whatever list the inherited helper builds, without filtering.
	 */
	public List<RestPluginStorageDTO> listAll(){
		return this.listAllDocuments();
	}

}
