/*
 * Performs permission checks for log and policy resources through AuthorizationLib and RBAC paths.
 * Log checks map a log type to a path under "log.all:0". Job session checks load the session, take
 * its policy snapshot and check the snapshot's service id and policy id against a policy path.
 * Dependencies arrive through autowired setters, so the checks work only after Spring has injected
 * them.
 */
package com.melrotra.dp.xsb.api.endeavour.log.domain;

import com.melrotra.dp.xsb.persistence.dao.EndeavourJobDAO;
import com.melrotra.dp.xsb.persistence.dao.EndeavourPolicyDAO;
import com.melrotra.dp.xsb.persistence.dao.JobsessionDAO;
import com.melrotra.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.melrotra.dp.xsb.persistence.dto.JobsessionDTO;
import com.melrotra.dp.xsb.service.commons.security.AuthorizationLib;

import java.text.MessageFormat;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * RBAC methods and resources for logs.
 */
@Component
public class LogRbac {

	private AuthorizationLib authorizationLib;
	private EndeavourPolicyDAO policyDAO;
	private JobsessionDAO jobsessionDAO;
	private EndeavourJobDAO jobDAO;
	
	public static final String PERM_VIEW = "log.view";
	public static final String LOG_PARENT_PATH_FORMAT = "log.all:0"; 
	/**
	 * MessageFormat fills {0} with the log type, so "job" gives "log.all:0/log.type:job".
	 */
	public static final String LOG_PATH_FORMAT = "log.all:0/log.type:{0}"; 

	public String getRbacPath(String logType) {
		return MessageFormat.format(LOG_PATH_FORMAT, logType);
	}
	
	/**
	 * Delegates to AuthorizationLib, which decides what happens on denial; hasPermission returns a
	 * boolean instead.
	 */
	public void assertPermission(String logType, String permission) {
		this.authorizationLib.assertPermission(this.getRbacPath(logType),permission);
	}
	
	public boolean hasPermission(String logType, String permission) {
		return this.authorizationLib.hasPermission(this.getRbacPath(logType),permission);
	}

	/**
	 * Each constant's toString yields the policy permission string passed to AuthorizationLib; for
	 * example, EXECUTE gives "policy.run".
	 */
	public static enum Permission {
		READ ("policy.view"),
		DELETE("policy.delete"),
		CREATE("policy.create"),
		EXECUTE("policy.run"),
		UPDATE ("policy.edit");

		private String permissionString;
		private Permission(String permissionString) {
			this.permissionString = permissionString;
		}
		public String toString() {
			return this.permissionString;
		}
	}

	@Autowired
	public void setAuthorizationLib(AuthorizationLib authorizationLib) {
		this.authorizationLib = authorizationLib;
	}
	
	public EndeavourPolicyDAO getPolicyDAO() {
		return policyDAO;
	}

	@Autowired
	public void setPolicyDAO(EndeavourPolicyDAO policyDAO) {
		this.policyDAO = policyDAO;
	}

	public JobsessionDAO getJobsessionDAO() {
		return jobsessionDAO;
	}

	@Autowired
	public void setJobsessionDAO(JobsessionDAO jobsessionDAO) {
		this.jobsessionDAO = jobsessionDAO;
	}

	public EndeavourJobDAO getJobDAO() {
		return jobDAO;
	}

	@Autowired
	public void setJobDAO(EndeavourJobDAO jobDAO) {
		this.jobDAO = jobDAO;
	}


	public static class Path {
		private Path() {
		}

		public static String getPolicyPath() {
			return "root:0/policy:0";
		}
		
		public static String getPolicyPath(String policyType) {
			return MessageFormat.format("root:0/policy:0/policytype:{0}", policyType);
		}
		public static String getPolicyPath(String policyType, long policyId) {
			// The {1,number,#} pattern prints the id without grouping separators, so type "vm" and
			// id 12345 give "root:0/policy:0/policytype:vm/policy:12345" rather than "12,345".
			return MessageFormat.format("root:0/policy:0/policytype:{0}/policy:{1,number,#}", policyType, policyId);
		}
	}

	public void assertPolicyPermission(String policyType, long policyId, Permission permission) {
		this.authorizationLib.assertPermission(Path.getPolicyPath(policyType, policyId), permission.toString());
	}

	/**
	 * The policy type and id come from the session's policy snapshot rather than from a separate
	 * policy lookup, with the service id used as the policy type.
	 */
	public void assertJobsessionPermission(JobsessionDTO jobsessionDTO, Permission permission) {
		EndeavourPolicyDTO policyDTO = jobsessionDTO.getPolicySnapshot();
		assertPolicyPermission(policyDTO.getServiceId(), policyDTO.getId(),permission);
	}
	
	public void assertJobsessionPermission(long jobSessionId, Permission permission) {
		//retrieve the Jobsession 
		JobsessionDTO dto = this.jobsessionDAO.getJobsession(jobSessionId);
		// The session is loaded by id through JobsessionDAO, and the check then runs against its
		// snapshot.
		assertJobsessionPermission(dto,permission);
	}
	
}
