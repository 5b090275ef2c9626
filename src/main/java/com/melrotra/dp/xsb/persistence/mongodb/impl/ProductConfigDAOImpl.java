/*
 * Stores product configuration records in MongoDB by turning each ProductConfigDTO into a
 * ProductConfig entity, passing it to the inherited DBEntityDAOImpl document operations, and
 * turning results back with convertToDTO. The constructor sets myDTO to PRODUCTCONFIG, which
 * getColumnNames hands to the base class. Global settings are kept as ordinary product configs
 * whose type field is GLOBAL: getGlobalConfig reads them through listByType, and
 * updateGlobalConfig writes them through create or update.
 */
package com.melrotra.dp.xsb.persistence.mongodb.impl;

import com.melrotra.dp.xsb.persistence.dao.ProductConfigDAO;
import com.melrotra.dp.xsb.persistence.dto.DTOType;
import com.melrotra.dp.xsb.persistence.dto.GlobalConfigDTO;
import com.melrotra.dp.xsb.persistence.dto.ProductConfigDTO;
import com.melrotra.dp.xsb.persistence.mongodb.entities.ProductConfig;

import java.util.ArrayList;
import java.util.List;

import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.stereotype.Repository;

@Repository
public class ProductConfigDAOImpl extends DBEntityDAOImpl<ProductConfig> implements ProductConfigDAO {
	
	private static final String GLOBAL_CONFIG_FILE = "/opt/virgo/global_config.json"; 
	
	public ProductConfigDAOImpl(){		
		myDTO = DTOType.PRODUCTCONFIG;
	}
	
	public List<String> getColumnNames() {
		return getColumnNames(myDTO.name());
	}

	@Override
	public Long create(ProductConfigDTO domainObj) {
		ProductConfig entityObj = new ProductConfig(domainObj);
		Long kID = createWithLongId(entityObj);
		// The entity built from the DTO is what gets stored, so its UUID is copied back to keep
		// the caller's DTO in line with the stored document.
		domainObj.setUUID(entityObj.getUUID());
 		return kID;
	}

	@Override
	public void update(ProductConfigDTO domainObj) {
		ProductConfig entityObj = new ProductConfig(domainObj);
  	    updateExistingDocument(entityObj);
	}

	@Override
	public ProductConfigDTO read(Long id) {
		// Matches the id against the entityId field, the same field delete uses.
		ProductConfig entityObj = readByDocumentId(id,"entityId");
	 	return entityObj.convertToDTO();
	}

	@Override
	public ProductConfigDTO readByName(String name) {
		ProductConfig entityObj = readByDocumentName(name);
		return entityObj.convertToDTO();
	}

	@Override
	public void delete(Long id) {
	    deleteByDocumentId(id,"entityId");
	}


	public void deleteByName(String name) {
		deleteByDocumentName(name);
	}
	
	public List<ProductConfigDTO> listAll() {
		List<ProductConfig> entityList = listAllDocuments();
		List<ProductConfigDTO> dtoList = new ArrayList<ProductConfigDTO>();
		for (ProductConfig entity: entityList){
			dtoList.add(entity.convertToDTO());
		}
 		return dtoList;
	}

	public List<ProductConfigDTO> listByType(String type) {
	  	Query q = new Query();
    	// Exact match on the stored type string, so only records whose type equals the given name
    	// are returned.
    	q.addCriteria(Criteria.where("type").is(type));
    	List<ProductConfig> entityList = executeAdhocQuery(q);
		List<ProductConfigDTO> dtoList = new ArrayList<ProductConfigDTO>();
		for (ProductConfig entity: entityList){
			dtoList.add(entity.convertToDTO());
		}
 		return dtoList;
 	}
	
	@Transactional
	public GlobalConfigDTO getGlobalConfig() {
		// A blank GlobalConfigDTO is returned when no GLOBAL record exists, so callers never
		// receive null.
		GlobalConfigDTO globalConfigDTO = new GlobalConfigDTO();
		List<ProductConfigDTO> dtoList = listByType(ProductConfigDTO.ProductConfigType.GLOBAL.name());
		// Only the first global configuration is used
		if (! dtoList.isEmpty()){
			dtoList.get(0).copyTo(globalConfigDTO);
		}
 		return globalConfigDTO;		
		}
	
	@Transactional
	public void updateGlobalConfig(GlobalConfigDTO globalConfig) {	
		Long globalConfigId = globalConfig.getId();
		// A null or non-positive id counts as not yet stored: for example, id 0 creates a new
		// record, while id 7 updates the existing one.
		if (globalConfigId!= null && globalConfigId > 0L){
			update(globalConfig);
		} else {
			create(globalConfig);
		}
	}
}
