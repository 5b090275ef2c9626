package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.PolicyScheduleDTO;

/**
 * DAO to Store and Retrieve data from Mongo for Policy and Policy Schedule association table
 * 
 *
 */
public interface PolicyScheduleDAO extends GenericDAO<PolicyScheduleDTO.PolicyScheduleKey, PolicyScheduleDTO> {

}
