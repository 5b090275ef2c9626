/*
 * Reads recorded jobs and their tasks from JobDAO and predicts upcoming runs from policy
 * schedules, returning lists of JobDTO and JobTaskViewDTO. Every public query runs its DAO work
 * inside a try block and rethrows any exception through excTranslator as a user-mode exception.
 * Task reasons are treated as message keys and replaced with text in the session user's locale
 * before they are returned. getFutureJobsForAllPolicies loops over every policy and calls
 * getFutureJobsForSinglePolicy, which asks a schedule service for each schedule's fire times in
 * the window.
 */
package com.melrotra.dp.xsb.service.jobmonitor.impl;

import com.melrotra.dp.xsb.commons.messages.Messages;
import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.persistence.dao.JobDAO;
import com.melrotra.dp.xsb.persistence.dao.PolicyDAO;
import com.melrotra.dp.xsb.persistence.dto.JobDTO;
import com.melrotra.dp.xsb.persistence.dto.JobTaskViewDTO;
import com.melrotra.dp.xsb.persistence.dto.PolicyDTO;
import com.melrotra.dp.xsb.persistence.dto.ScheduleDTO;
import com.melrotra.dp.xsb.service.commons.ExceptionTranslator;
import com.melrotra.dp.xsb.service.commons.XSBBaseServiceImpl;
import com.melrotra.dp.xsb.service.jobmonitor.JobMonitorService;
import com.melrotra.dp.xsb.service.schedule.ScheduleConfigService;
import com.melrotra.dp.xsb.service.schedule.ScheduleConfigServiceFactory;
import com.melrotra.dp.xsb.sessionmanager.SessionManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope makes Spring build a new instance on each lookup, so state set up by initialize
 * in the constructor is not shared between callers.
 */
@Component("jobMonitorService")
@Scope("prototype")
public class JobMonitorServiceImpl extends XSBBaseServiceImpl implements JobMonitorService {

	private JobDAO jobDAO;

	private ScheduleConfigServiceFactory scheduleServiceFactory; 
	private PolicyDAO policyDAO;
	private MessageSource messageResource;

	@Autowired
	public void setScheduleServiceFactory(ScheduleConfigServiceFactory scheduleServiceFactory) {
		this.scheduleServiceFactory = scheduleServiceFactory;
	}


	@Autowired
	public void setPolicyDAO(PolicyDAO policyDAO) {
		this.policyDAO = policyDAO;
	}
	
	@Autowired
	public void setMessageResource(MessageSource messageResource) {
		this.messageResource = messageResource;
	}
	
	
	/**
	 * Spring calls the autowired setters only after this constructor returns, so jobDAO,
	 * policyDAO, scheduleServiceFactory and messageResource are still null here and must not be
	 * used.
	 */
	public JobMonitorServiceImpl(SessionManager sessionManager,
			ExceptionTranslator excTranslator) {
		super();
		initialize(sessionManager, excTranslator);
	}

	@Override
	public List<JobDTO> getJobs() {
		List<JobDTO> jobDTOList = null;
		try {
			jobDTOList = jobDAO.listAll();

		} catch (Exception e) {
			throw excTranslator.createUsermodeException(e);
		}
		return jobDTOList;
	}

	@Autowired
	public void setJobDAO(JobDAO jobDAO) {
		this.jobDAO = jobDAO;
	}

	@Override
	public List<JobDTO> getJobs(Date startTime, Date endTime) {
		List<JobDTO> jobDTOList = null;
		// Missing bounds open the range: a null end becomes the call time and a null start becomes
		// time zero of the epoch, so getJobs(null, null) covers every job started up to now.
		if (null == endTime) {
			endTime = new Date();
		}
		if (null == startTime) {
			startTime = new Date(0);
		}
		try {
			jobDTOList = this.jobDAO.listJobByStartTime(startTime, endTime);

		} catch (Exception e) {
			throw excTranslator.createUsermodeException(e);
		}
		return jobDTOList;
	}

	@Override
	public List<JobDTO> getJobsByStatus(XSBStatus status) {
		List<JobDTO> jobDTOList = null;
		try {
			jobDTOList = this.jobDAO.listJobByStatus(status);

		} catch (Exception e) {
			throw excTranslator.createUsermodeException(e);
		}
		return jobDTOList;
	}

	@Override
	public List<JobTaskViewDTO> getTaskListForJob(Long jobID) {
		List<JobTaskViewDTO> jobTaskList = null;
		try {
			jobTaskList = this.jobDAO.listJobTaskViews(jobID);
			//Translate any reason code that is set
			Locale userLocale=getUserLocale();
			String reason;
			for(JobTaskViewDTO jobTask:jobTaskList)
			{

				reason=jobTask.getReason();
				// Only non-empty reasons are looked up; passing "" as the default makes getMessage
				// return "" for an unknown key instead of throwing, and that empty result triggers
				// the ERROR_DEFAULT fallback.
				if((null!=reason)&&(!reason.isEmpty()))
				{
					reason=messageResource.getMessage(reason, null, "",userLocale);	
					if(reason.isEmpty())
					{
						reason = messageResource.getMessage(Messages.ERROR_DEFAULT.name(),null,"",userLocale);
					}
					// The DTOs returned by the DAO are changed in place, so the caller sees
					// translated text and no longer the stored key.
					jobTask.setReason(reason);
				}
			}

		} catch (Exception e) {
			// Unlike the other queries, jobID is passed along to the translator as an extra
			// argument.
			throw excTranslator.createUsermodeException(e,jobID);
		}
		return jobTaskList;
	}

	@Override
	public List<JobDTO> getFutureJobsForSinglePolicy(PolicyDTO policyDTO, Date startTime, Date endTime) {
		// Stays empty when the policy has no schedules or none of them fires inside the window.
		List<JobDTO> jobs = new ArrayList<JobDTO>();
		try {
			ScheduleConfigService scheduleService = scheduleServiceFactory.getService();
			// The schedule service gets this service's session identifier, so it acts for the same
			// session.
			scheduleService.setSessionIdentifier(this.getSessionIdentifier());
			List<ScheduleDTO> schedules = policyDAO.listSchedulesForPolicy(policyDTO.getPolicyId());

			for (Iterator<ScheduleDTO> scheduleIt = schedules.iterator(); scheduleIt.hasNext();) {
				ScheduleDTO scheduleDTO = scheduleIt.next();
				List<Date> dates = scheduleService.listScheduleFireTime(scheduleDTO, startTime, endTime);
				for (Iterator<Date> dateIt = dates.iterator(); dateIt.hasNext();) {
					Date date = dateIt.next();
					// Each fire time becomes one predicted JobDTO in WAITING status with no job
					// ID; two schedules firing three and two times in the window give five
					// entries.
					JobDTO jobDTO = new JobDTO();
					jobDTO.setJobName(policyDTO.getPolicyName());
					jobDTO.setJobStatus(XSBStatus.WAITING);
					jobDTO.setPolicyId(policyDTO.getPolicyId());
					jobDTO.setJobType(policyDTO.getPolicyType());

					jobDTO.setStartTime(date);
					jobs.add(jobDTO);				
				}			
			}		
		}catch (Exception e) {
			throw excTranslator.createUsermodeException(e);
		}
		return jobs;

	}


	@Override
	public List<JobDTO> getFutureJobsForAllPolicies(Date startTime, Date endTime) {
		List<JobDTO> jobs = new ArrayList<JobDTO>();
		// A null start defaults to now, so fire times already in the past are left out; a null end
		// is passed on unchanged.
		if (null == startTime) {
			startTime = new Date();
		}
		try {
			List<PolicyDTO> policies = policyDAO.listAll();

			for (Iterator<PolicyDTO> policyIt = policies.iterator(); policyIt.hasNext();) {
				PolicyDTO policyDTO = policyIt.next();			
				// Results are appended in policy order and then schedule order, with no sorting by
				// start time.
				jobs.addAll(getFutureJobsForSinglePolicy(policyDTO, startTime, endTime));
			}
		}catch (Exception e) {
			throw excTranslator.createUsermodeException(e);
		}
		return jobs;
	}
}
