/*
 * Declares the job session store. A single session is addressed either by one jobsession id or by
 * a job id plus session id pair. Criteria-based methods count, search, page, delete and summarize
 * sessions. Listings scoped to a server or service pick sessions for stop, resume, cancel and
 * rerun handling, and aggregate offers a generic count, group and sort query with skip and limit.
 */
package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.AggregationDTO;
import com.melrotra.dp.xsb.persistence.dto.JobsessionDTO;
import com.melrotra.dp.xsb.persistence.dto.JobsessionSearchCriteria;
import com.melrotra.dp.xsb.persistence.dto.JobsessionStatsDTO;
import com.melrotra.dp.xsb.persistence.dto.JobsessionStatus;
import com.melrotra.dp.xsb.persistence.dto.JobsessionTrendDTO;
import com.melrotra.dp.xsb.persistence.dto.SearchResultPage;

import java.util.List;

/**
 * GenericDAO's first type argument here is Object, so typed id access comes through the Long and
 * String overloads declared below.
 */
public interface JobsessionDAO extends GenericDAO<Object, JobsessionDTO> {

	long getTotalJobsessionCount();
	
	long delete(JobsessionSearchCriteria filter);
	
	JobsessionDTO addJobsession(JobsessionDTO jobsession);

	JobsessionDTO getJobsession(Long jobId, Long sessionId);

	JobsessionDTO getJobsession(Long jobsessionId);

	JobsessionStatus getJobsessionStatus(String jobsessionId);

	List<JobsessionDTO> getAllJobsessions(String jobId);

	List<JobsessionDTO> getJobsessions(JobsessionSearchCriteria filter);

	List<JobsessionDTO> getStoppableJobsessions(String serverId);

	List<JobsessionDTO> getResumableJobsessions(String serviceId);

	List<JobsessionDTO> getCancelableJobsessions(String serverId);

	List<JobsessionDTO> getRerunnableJobsessions(String serverId, String policyId);

	void resetRerunnableJobsessions(String serverId, String jobId);
	
	void deleteJobsession(Long jobsessionId);

	void deleteJobsession(Long jobId, Long sessionId);

	JobsessionDTO updateJobsession(Long jobId, Long sessionId, JobsessionDTO jobsession);

	/**
	 * Of the three updateJobsession overloads, only the Long pair form returns a JobsessionDTO;
	 * the String-id forms return nothing, and this one also takes a Long status.
	 */
	void updateJobsession(String jobsessionId, Long status, JobsessionDTO jobsession);

	void updateJobsession(String jobsessionId, JobsessionDTO jobsession);

	void abortAll();

	void abortJobsession(Long jobId, Long sessionId);
	
	/**
	 * Takes the same criteria type as getJobsessions but returns a SearchResultPage wrapper
	 * instead of a plain list.
	 */
	SearchResultPage<JobsessionDTO> searchJobsessions(JobsessionSearchCriteria filter);

	/**
	 * offsite is a boxed Boolean, so callers can pass null.
	 */
	JobsessionDTO getJobsessionByResourceId(String resourceId, Boolean offsite);

	JobsessionDTO getJobsessionByTrackingId(String trackingId, Boolean offsite);

	List<JobsessionDTO> getTasks(Long jobsessionId);
	
	JobsessionStatsDTO getStats(JobsessionSearchCriteria filter);
	
	List<JobsessionStatsDTO> getJobStats(JobsessionSearchCriteria filter);
	
	List<JobsessionTrendDTO> getJobTrends(JobsessionSearchCriteria filter);
	
	List<JobsessionDTO> getJobsessionsByServiceId(String serverId);
	
	AggregationDTO aggregate(String filter, String countBy, String groupBy, String sortBy, Long skip, Long limit);
	
}
