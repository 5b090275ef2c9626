package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.NodeDTO;
import com.melrotra.dp.xsb.persistence.dto.NodeGroupDTO;

/**
 * DAO to Store and Retrieve data from Mongo for Node and NodeGroup association table
 * 
 *
 */
public interface NodeGroupDAO extends GenericGroupDAO<Long, NodeGroupDTO, NodeDTO> {

}
