/*
 * Pushes policy changes into the jobs that use the changed policy. When a policy is updated,
 * policyUpdated searches for jobs filtered by that policy id and calls updateJob for each one. For
 * each job, updateJob opens a native admin session and checks that the update is authorized. It
 * then loads the job, copies type, subtype, service id and policy name from the policy, and saves
 * the job through the job manager. The admin session is deleted whatever happens, and the next
 * fire time is refreshed only after a successful save.
 */
package com.melrotra.dp.xsb.api.endeavour.job.controller;

import com.melrotra.dp.xsb.api.endeavour.job.domain.JobDoesNotExistException;
import com.melrotra.dp.xsb.api.endeavour.job.domain.JobExecutorAccessException;
import com.melrotra.dp.xsb.api.endeavour.job.domain.ListJobOption;
import com.melrotra.dp.xsb.api.endeavour.job.resource.Converter;
import com.melrotra.dp.xsb.api.endeavour.policy.type.PolicyUpdatedCallback;
import com.melrotra.dp.xsb.commons.SessionIdentifier;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.XSBExecutorAccessException;
import com.melrotra.dp.xsb.commons.XSBFilterWithOp;
import com.melrotra.dp.xsb.commons.XSBFilters;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dto.EndeavourJobDTO;
import com.melrotra.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.melrotra.dp.xsb.persistence.dto.SearchResultPage;
import com.melrotra.dp.xsb.service.authentication.AuthService;
import com.melrotra.dp.xsb.service.commons.security.SecurityHelper;
import com.melrotra.dp.xsb.service.jobmanager.EndeavourJobManager;
import com.melrotra.dp.xsb.service.jobmanager.EndeavourJobManagerFactory;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.stereotype.Component;

@Component
public class JobUpdate implements PolicyUpdatedCallback {
	/**
	 * Used for the job search, the authorization check and the next-fire-time refresh.
	 */
	private Converter converter; 
	private EndeavourJobManagerFactory jobmanFactory;
    private SecurityHelper securityHelper;
    private AuthService authService;

	@Autowired
	public void setConverter(Converter converter) {
		this.converter = converter;
	}

	/**
	 * @param jobmanFactory
	 *            the jobmanFactory to set
	 */
	@Autowired
	public void setJobmanFactory(EndeavourJobManagerFactory jobmanFactory) {
		this.jobmanFactory = jobmanFactory;
	}

	/**
	 * @param securityHelper
	 *            the securityHelper to set
	 */
	@Autowired
	public void setSecurityHelper(SecurityHelper securityHelper) {
		this.securityHelper = securityHelper;
	}

	/**
	 * @return the authService
	 */
	public AuthService getAuthService() {
		return authService;
	}

	/**
	 * @param authService
	 *            the authService to set
	 */
	@Autowired
	public void setAuthService(AuthService authService) {
		this.authService = authService;
	}

	@Override
	public void policyUpdated(String policyId, EndeavourPolicyDTO policyDto) {
		// Matches jobs whose policyId field equals the changed policy's id.
		XSBFilterWithOp filter = new XSBFilterWithOp("policyId", null, policyId);
		XSBFilters filters = new XSBFilters(new XSBFilterWithOp[]{filter});
		ListJobOption option = new ListJobOption();
		option.setFilters(filters);
		SearchResultPage<EndeavourJobDTO> jobs = converter.toJobDTOs(option, null, null);
		// Only the current page of the search result is walked. An exception from updateJob ends
		// the loop, so later jobs keep their old policy fields.
		for (EndeavourJobDTO jobDto : jobs.getCurrentPage()) {
			updateJob(jobDto, policyDto);
		}
	}

	private void updateJob(EndeavourJobDTO jobDto, EndeavourPolicyDTO policyDto) {
		String jobId = String.valueOf(jobDto.getId());
		EndeavourJobManager jobmanService = jobmanFactory.getService();
		String adminSessionId = null;
		// The login happens before the try block, so a failed login leaves no session to delete.
		SessionIdentifier adminSession = authService.loginAsNativeAdminUser();
		adminSessionId = adminSession.getID();
		try {
			converter.assertJobUpdateAuthorized(jobId);
			EndeavourJobDTO existingJob = jobmanService.getJobById(Long.parseLong(jobId));
			// Clears the stored run-as user and runs the update under the caller's context
			// instead.
			existingJob.setRunAsUser(null);
			existingJob.setRunUserCtx(securityHelper.getCurrentUser());
			updateJobDto(existingJob, policyDto);
			String url = WebMvcLinkBuilder.linkTo(JobController.class).toUri().toString();
			int index = url.indexOf("/api/");
			if (index >= 0) {
				url = url.substring(0, index) + "/api/endeavour/job";
			}
			jobmanService.updateJob(existingJob, securityHelper.getSessionId(), adminSessionId, url);
		} catch (XSBRecordDoesNotExistException e) {
			JobDoesNotExistException ex = new JobDoesNotExistException(e.getMessage(), e);
			throw ex;
		} catch (XSBExecutorAccessException e) {
			JobExecutorAccessException ex = new JobExecutorAccessException(e.getMessage(), e);
			throw ex;
		} catch (XSBException e) {
			throw (e);
		} finally {
			// Runs on success and on failure, so the temporary admin session never outlives this
			// call.
			authService.deleteSession(adminSessionId);
		}
		// Reached only when the update did not throw.
		converter.updateNextFireTime(jobId);
	}

	private void updateJobDto(EndeavourJobDTO jobDto, EndeavourPolicyDTO policy) {
		jobDto.setType(policy.getType());
		jobDto.setSubType(policy.getSubType());
		jobDto.setServiceId(policy.getServiceId());
		jobDto.setPolicyName(policy.getName());
	}
}
