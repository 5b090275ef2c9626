/*
 * Manages policy records and the definitions and schedules attached to them by passing each
 * request to the injected PolicyDAO. Each operation wraps its DAO call in try/catch and hands any
 * exception to the inherited excTranslator, mostly with the policy name as the message argument.
 * Lookups go by name, while definition and schedule calls key on the policy's id. The constructor
 * passes the session manager and translator to the inherited initialize.
 */
package com.melrotra.dp.xsb.service.policy.impl;

import com.melrotra.dp.xsb.persistence.dao.PolicyDAO;
import com.melrotra.dp.xsb.persistence.dto.PolicyDTO;
import com.melrotra.dp.xsb.persistence.dto.PolicyDefinition;
import com.melrotra.dp.xsb.persistence.dto.ScheduleDTO;
import com.melrotra.dp.xsb.service.commons.ExceptionTranslator;
import com.melrotra.dp.xsb.service.commons.XSBBaseServiceImpl;
import com.melrotra.dp.xsb.service.policy.PolicyConfigService;
import com.melrotra.dp.xsb.sessionmanager.SessionManager;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope makes Spring build a new instance for each lookup of this bean, so instances are
 * not shared between callers.
 */
@Component("policyConfigService")
@Scope("prototype")
public class PolicyConfigServiceImpl extends XSBBaseServiceImpl implements PolicyConfigService {

	/**
	 * Field injection fills this DAO; setPolicyDAO lets code outside the container supply one
	 * instead.
	 */
	@Autowired
	private PolicyDAO policyDAO;

	public PolicyConfigServiceImpl(SessionManager sessionManager, ExceptionTranslator excTranslator) {
		this.initialize(sessionManager, excTranslator);
	}

	public void setPolicyDAO(PolicyDAO policyDAO) {
		this.policyDAO = policyDAO;
	}

	public void add(PolicyDTO policyDTO) {
		try {
			this.policyDAO.create(policyDTO);
		} catch (Exception e) {
			// The policy name goes to the translator as the message argument so the resulting
			// error can identify the policy.
			this.excTranslator.createAndThrowUsermodeException(e, new Object[]{policyDTO.getPolicyName()});
		}

	}

	public void delete(String policyName) {
		try {
			this.policyDAO.deleteByName(policyName);
		} catch (Exception e) {
			this.excTranslator.createAndThrowUsermodeException(e, new Object[]{policyName});
		}

	}

	public void update(PolicyDTO policyDTO) {
		try {
			this.policyDAO.update(policyDTO);
		} catch (Exception e) {
			this.excTranslator.createAndThrowUsermodeException(e, new Object[]{policyDTO.getPolicyName()});
		}

	}

	public void setDefinitions(PolicyDTO policyDTO, List<PolicyDefinition> policyList) {
		// Copying into a set collapses duplicates as judged by PolicyDefinition equality; a null
		// list throws here, before the try, so that exception is not translated.
		Set<PolicyDefinition> defs = new HashSet<>(policyList.size());
		defs.addAll(policyList);

		try {
			this.policyDAO.setDefinitions(policyDTO.getPolicyId(), defs);
		} catch (Exception e) {
			this.excTranslator.createAndThrowUsermodeException(e, new Object[]{policyDTO.getPolicyName()});
		}

	}

	public List<PolicyDefinition> getDefinitions(PolicyDTO policyDTO) {
		List<PolicyDefinition> defs = null;
		try {
			defs = this.policyDAO.listDefinitions(policyDTO.getPolicyId());
		} catch (Exception e) {
			// No message arguments are passed here; if the translator returns instead of throwing,
			// the method returns null.
			this.excTranslator.createAndThrowUsermodeException(e, new Object[0]);
		}
		return defs;
	}

	public PolicyDTO get(String policyName) {
		PolicyDTO pDTO = null;
		try {
			pDTO = this.policyDAO.readByName(policyName);
		} catch (Exception e) {
			this.excTranslator.createAndThrowUsermodeException(e, new Object[]{policyName});
		}
		return pDTO;
	}

	@SuppressWarnings("unchecked")
	public List<PolicyDTO> list() {
		// Starts as the shared immutable empty list, so a null from the DAO still yields an empty,
		// unmodifiable result rather than null.
		List<PolicyDTO> result = Collections.EMPTY_LIST;
		try {
			List<PolicyDTO> policyList = this.policyDAO.listAll();
			if (policyList != null) {
				result = policyList;
			}
		} catch (Exception e) {
			this.excTranslator.createAndThrowUsermodeException(e, new Object[0]);
		}
		return result;
	}

	
	public void addSchedule(PolicyDTO policyDTO, Long schedID) {
		try {
			this.policyDAO.addScheduleToPolicy(policyDTO.getPolicyId(), schedID);
		} catch (Exception e) {
			this.excTranslator.createAndThrowUsermodeException(e, new Object[]{policyDTO.getPolicyName()});
		}
	}

	
	public void removeSchedule(PolicyDTO policyDTO, Long schedID) {
		try {
			
			this.policyDAO.deleteScheduleFromPolicy(policyDTO.getPolicyId(), schedID);
		} catch (Exception e) {
			this.excTranslator.createAndThrowUsermodeException(e, new Object[]{policyDTO.getPolicyName()});
		}
	}

	
	public List<ScheduleDTO> getScheduleList(PolicyDTO policyDTO) {
		try {
		return this.policyDAO.listSchedulesForPolicy(policyDTO.getPolicyId());
		} catch (Exception e) {
			this.excTranslator.createAndThrowUsermodeException(e, new Object[]{policyDTO.getPolicyName()});
			// This line exists only to satisfy the compiler's return rule and runs only if the
			// translator returns normally.
			return null;
		}

	}

	
	public void setSchedules(PolicyDTO policyDTO, List<ScheduleDTO> schedList) {
		try {
			// A null schedList leaves this set empty, and repeated schedule ids collapse to one
			// entry.
			Set<Long> schedIds = new HashSet<Long>();
			if(schedList != null) {
				for(ScheduleDTO schedDTO:schedList) {
					schedIds.add(schedDTO.getScheduleId());
				}
			}
			
		// Only the schedule ids reach the DAO; other ScheduleDTO fields are not used here.
		this.policyDAO.setSchedules(policyDTO.getPolicyId(), schedIds);
		}catch(Exception e) {
			this.excTranslator.createAndThrowUsermodeException(e, new Object[]{policyDTO.getPolicyName()});
		}
	}

}
