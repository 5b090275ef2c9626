/*
 * Declares the contract for managing named policies: create, read, list, update and delete, plus
 * reading and replacing a policy's definitions and schedules. Lookups and deletion use only the
 * policy name, while the definition and schedule methods take a whole PolicyDTO.
 */
package com.melrotra.dp.xsb.service.policy;

import com.melrotra.dp.xsb.persistence.dto.PolicyDTO;
import com.melrotra.dp.xsb.persistence.dto.PolicyDefinition;
import com.melrotra.dp.xsb.persistence.dto.ScheduleDTO;
import com.melrotra.dp.xsb.service.commons.XSBBaseService;

import java.util.List;

import javax.validation.Valid;

/**
 * XSB Policy CRUID Service
 *
 */
public interface PolicyConfigService extends XSBBaseService {

	public void add(@Valid PolicyDTO policyDTO);

	public void delete(String name);

	public PolicyDTO get(String name);

	public List<PolicyDTO> list();

	public void update(@Valid PolicyDTO policyDTO);

	public void setDefinitions(@Valid PolicyDTO policyDTO, List<PolicyDefinition> policyDefinitionList);

	public List<PolicyDefinition> getDefinitions(@Valid PolicyDTO policyDTO);

	/**
	 * Refers to a single schedule by its Long id, whereas setSchedules takes a list of ScheduleDTO
	 * objects.
	 */
	public void addSchedule(@Valid PolicyDTO policy, Long scheduleId);

	public void removeSchedule(@Valid PolicyDTO policy, Long scheduleId);

	public void setSchedules(@Valid PolicyDTO policyDTO, List<ScheduleDTO> scheduleList);

	public List<ScheduleDTO> getScheduleList(@Valid PolicyDTO policyDTO);
}
