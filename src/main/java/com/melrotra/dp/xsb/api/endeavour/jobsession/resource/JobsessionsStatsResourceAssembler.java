/*
 * Produces per-job session statistics for one page of jobs, plus a summary row that adds up every
 * status count across that page. toResource builds a job-only search criteria, which can be
 * narrowed to a single job, and asks the DAO for the page's stats. It converts each entry through
 * JobsessionStatsResourceAssembler and adds its counters into the summary. The response carries a
 * self link copied from the current request URI.
 */
package com.melrotra.dp.xsb.api.endeavour.jobsession.resource;

import com.melrotra.dp.xsb.api.commons.base.BasePageResourceAssembler;
import com.melrotra.dp.xsb.api.endeavour.jobsession.domain.ListOption;
import com.melrotra.dp.xsb.persistence.dao.JobsessionDAO;
import com.melrotra.dp.xsb.persistence.dto.JobsessionSearchCriteria;
import com.melrotra.dp.xsb.persistence.dto.JobsessionStatsDTO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.Link;
import org.springframework.stereotype.Component;
import org.springframework.web.servlet.support.ServletUriComponentsBuilder;

@Component
public class JobsessionsStatsResourceAssembler extends BasePageResourceAssembler
{
	private boolean isFirstFilter=false;

	@Autowired private JobsessionDAO sessionDAO;
	@Autowired private JobsessionStatsResourceAssembler jobsessionStatsResourceAssembler;
	
	public void setJobsessionStatsResourceAssembler(JobsessionStatsResourceAssembler jobsessionStatsResourceAssembler) 
	{
		this.jobsessionStatsResourceAssembler = jobsessionStatsResourceAssembler;
	}

	public JobsessionsStatsResource toResource(ListOption option,  
			Map<String, Object> params, Locale locale,String jobId) 
	{
		JobsessionsStatsResource jobsessionsStatsResource=new JobsessionsStatsResource();
		JobsessionSearchCriteria sC = new JobsessionSearchCriteria();
		sC.setJobOnly();
		// A jobId filter in the list option takes precedence over the jobId argument; with
		// neither, no job restriction is set on the criteria.
		if (option.getFilterValue("jobId") != null) 
		{
			List<String> jList = Arrays.asList(new String[]{option.getFilterValue("jobId")});
			sC.setJobs(jList);
		}	
		else if(jobId != null)
		{
			List<String> jList = Arrays.asList(new String[]{jobId});
			sC.setJobs(jList);
		}
		
		sC.setStartIndex(option.getSkipCount());
        sC.setRequestCount(option.getDataCount());
		List<JobsessionStatsDTO> js = sessionDAO.getJobStats(sC);

        List<JobsessionStatsResource> stats = new ArrayList<JobsessionStatsResource>(js.size());
        // The summary has no id, name or type, which sets it apart from the per-job rows.
        JobsessionStatsResource sum=new JobsessionStatsResource();
        sum.setId(null);
        sum.setName(null);
        sum.setType(null);
        long total = 0;
        
        for (JobsessionStatsDTO s: js)
        {
        	// Total is overwritten on every pass, so it ends as the value reported by the last
        	// entry and stays 0 for an empty page.
        	total = s.getTotal();

        	// Counters add up over the page: two entries with 3 and 4 runs give a summary of 7
        	// total runs.
        	sum.setTotalRuns(sum.getTotalRuns()+s.getRuns());
          	sum.setWaitingCount(sum.getWaitingCount()+s.getWaiting());
          	sum.setRunningCount(sum.getRunningCount()+s.getRunning());
          	sum.setStoppedCount(sum.getStoppedCount()+s.getStopped());
          	sum.setAbortedCount(sum.getAbortedCount()+s.getAborted());
          	sum.setFailedCount(sum.getFailedCount()+s.getFailed());
          	sum.setPartialCount(sum.getPartialCount()+s.getPartial());
          	sum.setCompletedCount(sum.getCompletedCount()+s.getCompleted());
          	sum.setPendingCount(sum.getPendingCount()+s.getPending());
          	sum.setOtherCount(sum.getOtherCount()+s.getOther()); 
          	
          	stats.add(jobsessionStatsResourceAssembler.toResource(s));	
          }
        
        JobsessionStatsResourceLinks links = new JobsessionStatsResourceLinks();
        //self link taken from the current request URI
        String path = ServletUriComponentsBuilder.fromCurrentRequest().build().toUriString();
        
        links.setSelf(Link.of(path, "self"));
        
        jobsessionsStatsResource.setLinks(links);
        // When a job is requested through the argument, the summary is left out; a jobId given
        // only as a filter still yields a summary.
        if(jobId!=null)
            jobsessionsStatsResource.setSummary(null);
        else
    	    jobsessionsStatsResource.setSummary(sum);
        jobsessionsStatsResource.setStats(stats);
        jobsessionsStatsResource.setTotal(total);
		
		return jobsessionsStatsResource;
	}

	public boolean isFirstFilter() {
		return isFirstFilter;
	}

	public void setFirstFilter(boolean isFirstFilter) {
		this.isFirstFilter = isFirstFilter;
	}
}
