/*
 * Looks up the status of one job by its id on a clustered system, using ZAPI requests sent through
 * the session. getJobStatus first asks for current jobs with job-get-iter, filtered on job-id. If
 * no record comes back, it renames the same request tree and asks job history instead. The first
 * returned record goes through one of two mappers into a NetappJobStatus. The mappers differ only
 * in whether the state comes from job-state or job-event-type, and in that the history mapper also
 * reads the node.
 */
package com.melrotra.dp.xsb.netappprovider.ontap.impl;

import com.melrotra.dp.xsb.netappprovider.NetappSession;
import com.melrotra.dp.xsb.netappprovider.exception.NetappObjectNotFoundException;
import com.melrotra.dp.xsb.netappprovider.type.NetappJobStatus;

import netapp.manage.NaElement;

import org.springframework.util.Assert;

public class NetappJobImpl {

	private static final String ATTR_JOB_VSERVER = "job-vserver";
	private static final String ATTR_JOB_NAME = "job-name";
	private static final String ATTR_JOB_STATE = "job-state";
	private static final String ATTR_JOB_STATUS_CODE = "job-status-code";
	private static final String ATTR_JOB_COMPLETION = "job-completion";
	private static final String ATTR_JOB_START_TIME = "job-start-time";
	private static final String ATTR_JOB_END_TIME = "job-end-time";
	private static final String ATTR_JOB_NODE = "job-node";
	private static final String ATTR_JOB_EVENT_TYPE = "job-event-type";
	private NetappSessionImpl session;

	/**
	 * Assert.isTrue throws IllegalArgumentException for a non-cluster session, and the cast needs
	 * the concrete NetappSessionImpl, otherwise it fails with ClassCastException.
	 */
	public NetappJobImpl(NetappSession session) {
		Assert.isTrue(session.isCluster());
		this.session = (NetappSessionImpl) session;
	}
	
	
	/**
	 * Throws NetappObjectNotFoundException when neither current jobs nor history hold the id; when
	 * several records match, only the first is used.
	 */
	public NetappJobStatus getJobStatus(String jobId) {
		NetappJobStatus status = null;
		
		/* 1. The job might be present in the current jobs.
		 * Construct the query to fetch it.
		 */
		NaElement cmd = new NaElement("job-get-iter");
		
		NaElement query = new NaElement("query");
		cmd.addChildElem(query);
		
		NaElement job_info = new NaElement("job-info");
		query.addChildElem(job_info);
		
		job_info.addNewChild("job-id", jobId);
		
		NaElement xout = session.callAPI(cmd);
		// A response without num-records counts as 0, so it also falls through to the history
		// query.
		int num = xout.getChildIntValue("num-records", 0);
		if ( num == 0 ) {
			/* 2. work on history... */
			cmd.setName("job-history-get-iter");
			// rename the query element to job-history-info...
			job_info.setName("job-history-info");
			// cmd and job_info were renamed in place, so the job-id filter built above carries
			// over into the history request unchanged.
			xout = session.callAPI(cmd);
			
			if ( xout.getChildIntValue("num-records", 0) == 0 ) {
				// Job not found in current jobs or history
				throw new NetappObjectNotFoundException();
			}
			
			NaElement xinfo = xout.getChildByName("attributes-list").getChildren().get(0);
			status = getHistoryJobStatus(xinfo);
			status.setId(jobId);
		} else {
			
			// Current-job records are read with the job-state mapper.
			NaElement xinfo = xout.getChildByName("attributes-list").getChildren().get(0);
			
			status = getJobStatus(xinfo);
			status.setId(jobId);		
		}
		return status;
	}
	
	private NetappJobStatus getJobStatus(NaElement info) {
		NetappJobStatus status = new NetappJobStatus();
		
		status.setName(info.getChildContent(ATTR_JOB_NAME));
		status.setVserver(info.getChildContent(ATTR_JOB_VSERVER));
		status.setState(info.getChildContent(ATTR_JOB_STATE));
		
		String strCode = info.getChildContent(ATTR_JOB_STATUS_CODE);
		// An absent element leaves the code null; non-numeric text makes Long.valueOf throw
		// NumberFormatException.
		status.setStatusCode(strCode == null ? null : Long.valueOf(strCode));
		
		status.setCompletion(info.getChildContent(ATTR_JOB_COMPLETION));
		
		String strStart = info.getChildContent(ATTR_JOB_START_TIME);
		// Times are parsed as Integer, so a value outside the int range throws
		// NumberFormatException instead of being stored.
		status.setStartTime(strStart == null ? null : Integer.valueOf(strStart));
		
		String strEnd = info.getChildContent(ATTR_JOB_END_TIME);
		status.setEndTime(strEnd == null ? null : Integer.valueOf(strEnd));
		
		return status;
	}
	
	private NetappJobStatus getHistoryJobStatus(NaElement info) {
		NetappJobStatus status = new NetappJobStatus();
		
		status.setName(info.getChildContent(ATTR_JOB_NAME));
		status.setVserver(info.getChildContent(ATTR_JOB_VSERVER));
		status.setNode(info.getChildContent(ATTR_JOB_NODE));
		// History records carry an event type rather than a state, and it is stored in the same
		// state field.
		status.setState(info.getChildContent(ATTR_JOB_EVENT_TYPE));
		
		String strCode = info.getChildContent(ATTR_JOB_STATUS_CODE);
		status.setStatusCode(strCode == null ? null : Long.valueOf(strCode));
		
		status.setCompletion(info.getChildContent(ATTR_JOB_COMPLETION));
		
		String strStart = info.getChildContent(ATTR_JOB_START_TIME);
		status.setStartTime(strStart == null ? null : Integer.valueOf(strStart));
		
		String strEnd = info.getChildContent(ATTR_JOB_END_TIME);
		status.setEndTime(strEnd == null ? null : Integer.valueOf(strEnd));
		
		return status;
	}
}
