/*
 * Builds a job census that splits job ids into active, pending and idle sets. Active ids come
 * straight from the job manager. All job ids and pending job sessions are read through two DAOs
 * and cached, and each cache is reloaded when its DAO reports a change time different from the one
 * last seen, or on every call when caching is disabled. Pending ids are filtered against all ids
 * and active ids, and idle ids are what remains, so the three sets never overlap.
 */
package com.melrotra.dp.xsb.service.jobmanager.impl;

import com.melrotra.dp.xsb.persistence.dao.EndeavourJobDAO;
import com.melrotra.dp.xsb.persistence.dao.JobsessionDAO;
import com.melrotra.dp.xsb.persistence.dto.EndeavourJobDTO;
import com.melrotra.dp.xsb.persistence.dto.EndeavourJobSearchCriteria;
import com.melrotra.dp.xsb.persistence.dto.JobsessionDTO;
import com.melrotra.dp.xsb.persistence.dto.JobsessionSearchCriteria;
import com.melrotra.dp.xsb.persistence.dto.JobsessionStatus;
import com.melrotra.dp.xsb.persistence.dto.SearchResultPage;
import com.melrotra.dp.xsb.service.jobmanager.JobCensus;
import com.melrotra.dp.xsb.service.jobmanager.sb.SBJobManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class EndeavourJobCensus
{
	private JobsessionDAO jobsessionDAO;

	private EndeavourJobDAO endeavourJobDAO;

	private SBJobManager sbJobManager;

	/**
	 * Change time of the jobsession table as seen at the last dirty check; -1 until the first
	 * check stores the DAO's value.
	 */
	private long lastJobsessionTableChange = -1;

	private long lastEndeavourJobTableChange = -1;

	/**
	 * Ids of all jobs from the last reload; null until the first call, which forces a load
	 * whatever the change time.
	 */
	private Set<String> allJobsListCache;

	private List<JobsessionDTO> pendingSessionsCache;

	/**
	 * When true, both dirty checks report a change on every call, so each census reruns both DAO
	 * queries.
	 */
	private boolean disableCache = false;

	public JobCensus getJobCensus()
	{
		return queryCensus();
	}

	private JobCensus queryCensus()
	{
		JobCensus retVal = new JobCensus();

		// Order matters: pending needs active and all ids, and idle needs all three sets. Example:
		// all {1,2,3,4}, active {1}, and pending sessions for jobs 1, 2 and 9 give pending {2} and
		// idle {3,4}.
		Set<String> activeJobs = getActiveJobs();
		Set<String> allJobs = queryAllJobs();
		Set<String> pendingJobs = queryPendingJobs(activeJobs, allJobs);
		Set<String> idleJobs = calculateIdleJobs(allJobs, activeJobs, pendingJobs);

		retVal.setActiveJobs(activeJobs);
		retVal.setIdleJobs(idleJobs);
		retVal.setPendingJobs(pendingJobs);

		return retVal;
	}

	/**
	 * @return set of ids of all jobs
	 */
	private Set<String> queryAllJobs()
	{
		// The dirty check runs first, so it records the current change time even when the cache is
		// still null.
		if (isJobDAODirty() || null == allJobsListCache)
		{
			Set<String> jobList = new HashSet<String>();
			// Default criteria are used, and only the ids on the returned current page are
			// collected.
			SearchResultPage<EndeavourJobDTO> page = endeavourJobDAO.search(new EndeavourJobSearchCriteria());
			List<EndeavourJobDTO> list = page.getCurrentPage();
			for (EndeavourJobDTO dto : list)
			{
				jobList.add(dto.getId().toString());
			}
			allJobsListCache = jobList;
		}
		return allJobsListCache;
	}

	private boolean isJobDAODirty()
	{
		// The stored change time is updated before returning true, so the next call with no table
		// change returns false.
		if (disableCache || endeavourJobDAO.getLastChangeTime() != lastEndeavourJobTableChange)
		{
			lastEndeavourJobTableChange = endeavourJobDAO.getLastChangeTime();
			return true;
		}
		return false;
	}

	private Set<String> getActiveJobs()
	{
		return sbJobManager.getActiveJobs();
	}

	private Set<String> calculateIdleJobs(Set<String> allJobsList, Set<String> activeJobsList, Set<String> pendingJobsList)
	{
		Set<String> retVal = new HashSet<String>(allJobsList);
		retVal.removeAll(activeJobsList);
		retVal.removeAll(pendingJobsList);
		return retVal;
	}

	private Set<String> queryPendingJobs(Set<String> activeJobsList, Set<String> allJobs)
	{

		Set<String> jobsSet = new HashSet<String>();

		List<JobsessionDTO> sessionList = queryPendingSessions();
		for (JobsessionDTO dto : sessionList)
		{
			// Sessions with no job id, or for jobs not in the full job list, are ignored.
			if (dto.getJobId() != null && allJobs.contains(dto.getJobId()))
			{
				jobsSet.add(dto.getJobId());
			}
		}

		// jobs that are already active are not reported as pending
		jobsSet.removeAll(activeJobsList);

		return jobsSet;
	}

	private List<JobsessionDTO> queryPendingSessions()
	{
		if (isJobSessionDAODirty() || null == pendingSessionsCache)
		{
			SearchResultPage<JobsessionDTO> page = jobsessionDAO.searchJobsessions(createJobsessionSearchCriteriaPending());
			pendingSessionsCache = page.getCurrentPage();
		}
		return pendingSessionsCache;
	}

	private boolean isJobSessionDAODirty()
	{
		// Same rule as the job check: the stored time is refreshed whenever a reload is reported.
		if (!disableCache && lastJobsessionTableChange == jobsessionDAO.getLastChangeTime())
		{
			return false;
		}
		lastJobsessionTableChange = jobsessionDAO.getLastChangeTime();
		return true;
	}

	private JobsessionSearchCriteria createJobsessionSearchCriteriaPending()
	{
		JobsessionSearchCriteria retVal = new JobsessionSearchCriteria();
		// The criteria select sessions with status PENDING, narrowed further by setJobOnly.
		retVal.setJobOnly();
		retVal.setJobStatuses(Arrays.asList(JobsessionStatus.PENDING));
		return retVal;
	}

	public SBJobManager getSbJobManager()
	{
		return sbJobManager;
	}

	@Autowired
	public void setSbJobManager(SBJobManager sbJobManager)
	{
		this.sbJobManager = sbJobManager;
	}

	public JobsessionDAO getJobsessionDAO()
	{
		return jobsessionDAO;
	}

	@Autowired
	public void setJobsessionDAO(JobsessionDAO jobsessionDAO)
	{
		this.jobsessionDAO = jobsessionDAO;
	}

	public EndeavourJobDAO getEndeavourJobDAO()
	{
		return endeavourJobDAO;
	}

	@Autowired
	public void setEndeavourJobDAO(EndeavourJobDAO endeavourJobDAO)
	{
		this.endeavourJobDAO = endeavourJobDAO;
	}

	public boolean isDisableCache()
	{
		return disableCache;
	}

	/**
	 * Takes effect on the next census; while true, the caches are still filled but replaced on
	 * every call.
	 */
	public void setDisableCache(boolean disableCache)
	{
		this.disableCache = disableCache;
	}

}
