package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.PolicyDTO;
import com.melrotra.dp.xsb.persistence.dto.PolicyGroupDTO;

/**
 * DAO to store and retrieve data from Mongo for Policy and Policy Group association table
 * 
 *
 */
public interface PolicyGroupDAO extends GenericGroupDAO<Long, PolicyGroupDTO, PolicyDTO> {

}
