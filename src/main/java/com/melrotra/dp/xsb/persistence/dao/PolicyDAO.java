package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.PolicyDTO;
import com.melrotra.dp.xsb.persistence.dto.PolicyDefinition;
import com.melrotra.dp.xsb.persistence.dto.PolicyScheduleDTO;
import com.melrotra.dp.xsb.persistence.dto.ScheduleDTO;

import java.util.List;
import java.util.Set;

/**
 * DAO to Store and Retrieve data from Mongo for Policy and Policy Schedule association table
 * 
 *
 */
public interface PolicyDAO extends GenericDAO<Long, PolicyDTO> {

  /**
   * Set Policy definitions for Policy entity
   * 
   * @param policyId
   * @param definitions
   */
  public void setDefinitions(Long policyId, Set<PolicyDefinition> definitions);

  /**
   * Returns a List, while setDefinitions takes a Set.
   */
  public List<PolicyDefinition> listDefinitions(Long policyId);

  /**
   * Removes one schedule link by policy and schedule id. setSchedules takes the whole Set of
   * schedule ids instead.
   */
  public void deleteScheduleFromPolicy(Long policyId, Long scheduleId);

  /**
   * Returns the composite PolicyScheduleDTO.PolicyScheduleKey for the link.
   */
  public PolicyScheduleDTO.PolicyScheduleKey addScheduleToPolicy(Long ruleId, Long policyId);

  public List<ScheduleDTO> listSchedulesForPolicy(Long ruleId);

  public List<PolicyDTO> listPoliciesForSchedule(Long policyId);

  /**
   * Set Schedules Id for Policy entity
   * 
   * @param policyId
   * @param scheduleIds
   */
  public void setSchedules(Long policyId, Set<Long> scheduleIds);
}
