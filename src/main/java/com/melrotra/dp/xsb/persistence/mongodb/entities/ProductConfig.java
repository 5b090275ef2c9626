/*
 * Product configuration entity converting to and from ProductConfigDTO, copying the base fields
 * and mapping configs to the DTO's cfgProps.
 */
package com.melrotra.dp.xsb.persistence.mongodb.entities;

import com.melrotra.dp.xsb.persistence.dto.DTOBase;
import com.melrotra.dp.xsb.persistence.dto.ProductConfigDTO;

public class ProductConfig extends DTOBase{
	private String configs;
	
	public ProductConfig(){
		type = ProductConfigDTO.ProductConfigType.UNKNOWN.name();
	}

	/**
	 * Runs the default constructor first, then copies the type as given rather than through
	 * setType, so it is not checked against the enum.
	 */
	public ProductConfig(ProductConfigDTO dto){
		this();
		setId(dto.getId());
		setUUID(dto.getUUID());
		setName(dto.getName());
		setComment(dto.getComment());
		setCreatorId(dto.getCreatorId());
		setCreationTime(dto.getCreationTime());
		this.type = dto.getType();
		setFlags(dto.getFlags());
		this.configs = dto.getCfgProps();
	}
	
	public void setType(String type) {
		// Null becomes UNKNOWN; any other name must match a ProductConfigType constant exactly, or
		// valueOf throws IllegalArgumentException.
		if(type == null){
			this.type = ProductConfigDTO.ProductConfigType.UNKNOWN.name();
		}else{
			ProductConfigDTO.ProductConfigType x = ProductConfigDTO.ProductConfigType.valueOf(type);
			this.type = x.name();

		}
	}
	
	public ProductConfigDTO convertToDTO(){
		ProductConfigDTO dto = new ProductConfigDTO();
		dto.setId(getId());
		dto.setUUID(getUUID());
		dto.setName(getName());
		dto.setComment(getComment());
		dto.setCreatorId(getCreatorId());
		dto.setCreationTime(getCreationTime());
		dto.setType(getType());
		dto.setFlags(getFlags());
		dto.setCfgProps(configs);
		
		return dto;
	}
	
}
