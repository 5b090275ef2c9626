/*
 * Builds a job-session trend response. It prepares a job-only search criteria that excludes
 * uncompleted and unstarted sessions and may be limited to a number of trend days, then fetches
 * trend entries from the DAO. Each entry is converted through JobsessionTrendResourceAssembler
 * while a summary entry is built alongside. The summary covers the name range, time span, highest
 * segment number and total count. For the successful, failed and warning stat types it also holds
 * a combined count plus first and last values. Links are built under the controller's trends path
 * followed by the days value.
 */
package com.melrotra.dp.xsb.api.endeavour.jobsession.resource;

import com.melrotra.dp.xsb.api.commons.base.BasePageResourceAssembler;
import com.melrotra.dp.xsb.api.commons.util.LinkUtility;
import com.melrotra.dp.xsb.api.endeavour.jobsession.controller.JobsessionController;
import com.melrotra.dp.xsb.persistence.dao.JobsessionDAO;
import com.melrotra.dp.xsb.persistence.dto.JobsessionSearchCriteria;
import com.melrotra.dp.xsb.persistence.dto.JobsessionTrendDTO;
import com.melrotra.dp.xsb.persistence.dto.JobsessionTrendInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.server.LinkBuilder;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.stereotype.Component;

@Component
public class JobsessionsTrendResourceAssembler extends BasePageResourceAssembler
{
	private boolean isFirstFilter=false;

	@Autowired private JobsessionDAO sessionDAO;
	@Autowired private JobsessionTrendResourceAssembler jobsessionTrendResourceAssembler;
	
	public void setJobsessionTrendResourceAssembler(JobsessionTrendResourceAssembler jobsessionTrendResourceAssembler) 
	{
		this.jobsessionTrendResourceAssembler = jobsessionTrendResourceAssembler;
	}

	public JobsessionsTrendResource toResource(JobsessionSearchCriteria searchCriteria,
			Map<String, Object> params, Locale locale,String days) 
	{	
		// A criteria object supplied by the caller is changed in place, not copied.
		JobsessionSearchCriteria sC = searchCriteria;
		if (sC == null)
		{
			sC = new JobsessionSearchCriteria();
		}
		if (days == null)
		{
			sC.setTrendDays(null);
		}	
		else if (days != null)
		{
			// The days text must parse as an integer; otherwise Integer.valueOf throws
			// NumberFormatException.
			sC.setTrendDays(Integer.valueOf(days));
		}
		
		sC.setJobOnly();
		sC.setExclUncompleted(true);
		sC.setExclUnstarted(true);
		
		JobsessionsTrendResource jobsessionsTrendResource = new JobsessionsTrendResource();
		List<JobsessionTrendDTO> js = sessionDAO.getJobTrends(sC);

        List<JobsessionTrendResource> trends = new ArrayList<JobsessionTrendResource>(js.size());
        JobsessionTrendResource sum=new JobsessionTrendResource();
        
        sum.setName(null);
        sum.setSegmentNum(0L);
        // The increment number is the count of trend entries returned.
        sum.setIncrementNum((long) js.size());
 
        long total = 0;
        String fromDate = "";
        String toDate = "";
        Long sCount = 0L;
        Long sFirst = 0L;
        Long sLast = 0L;
        Long fCount = 0L;
        Long fFirst = 0L;
        Long fLast = 0L;
        Long wCount = 0L;
        Long wFirst = 0L;
        Long wLast = 0L;
        
        for (JobsessionTrendDTO s: js)
        {
           	// The summary name runs from the lexicographically smallest to the largest entry name:
           	// names "b", "a", "c" give "a-c".
           	if (fromDate.length() < 1)
        	{
        		fromDate = s.getName();
        	}
        	if (fromDate.compareTo(s.getName())>0)
        	{
        		fromDate = s.getName();
        	}
        	if (toDate.compareTo(s.getName()) < 0)
        	{
        		toDate = s.getName();
        	}
        	
        	// Like total, start and end are reset from each entry's from and to before being
        	// widened by that entry's own start and end, so after the loop they reflect the last
        	// entry.
        	total = s.getTotal();
        	sum.setName(fromDate + "-" + toDate);
        	sum.setStart(s.getFrom());
        	sum.setEnd(s.getTo());
        	if (s.getStart() < sum.getStart())
        	{
        		sum.setStart(s.getStart());
        	}
        	if (s.getEnd() > sum.getEnd())
        	{
        		sum.setEnd(s.getEnd());
        	}
        	if (s.getSegmentNum() > sum.getSegmentNum())
        	{
            	sum.setSegmentNum(s.getSegmentNum());
        	}
        	sum.setTotalCount(sum.getTotalCount()+s.getTotalCount());
        	
        	for (JobsessionTrendInfo t: s.getStats())
        	{
        		// Type matching ignores case; stats of any other type do not enter the summary.
        		if (t.getType().equalsIgnoreCase("successful"))
        		{
        			sCount += t.getCount();
        			// First keeps the smallest positive value, and a value below 1 means unset:
        			// firsts 0, 50, 30 are skipped, set to 50, then lowered to 30. Last is a plain
        			// maximum starting from 0.
        			if (t.getFirst() > 0)
        			{
        				if (t.getFirst()<sFirst || sFirst<1)
        				{
        					sFirst = t.getFirst();
        				}	
        			}
        			if (t.getLast() > sLast)
        			{
        				sLast = t.getLast();
        			}	
        		}	
        		else if (t.getType().equalsIgnoreCase("failed"))
        		{
        			fCount += t.getCount();
        			if (t.getFirst() > 0)
        			{
        				if (t.getFirst()<fFirst || fFirst<1)
        				{
        					fFirst = t.getFirst();
        				}	
        			}
        			if (t.getLast() > fLast)
        			{
        				fLast = t.getLast();
        			}
        				
        		}
        		else if (t.getType().equalsIgnoreCase("warning"))
        		{
        			wCount += t.getCount();
        			if (t.getFirst() > 0)
        			{
        				if (t.getFirst()<wFirst || wFirst<1)
        				{
        					wFirst = t.getFirst();
        				}	
        			}
        			if (t.getLast() > wLast)
        			{
        				wLast = t.getLast();
        			}		
        		}	
        	}
        	    		
        	trends.add(jobsessionTrendResourceAssembler.toResource(s));
          }
        
        // Only stat entries already present in the summary resource receive the combined values;
        // entries of other types keep what they hold.
        for (JobsessionTrendInfo stat: sum.getStats())
        {
        	if (stat.getType().equalsIgnoreCase("successful"))
    		{
        		stat.setCount(sCount);
        		stat.setFirst(sFirst);
        		stat.setLast(sLast);
    		}
        	else if (stat.getType().equalsIgnoreCase("failed"))
    		{
        		stat.setCount(fCount);
        		stat.setFirst(fFirst);
        		stat.setLast(fLast);
    		}	
        	else if (stat.getType().equalsIgnoreCase("warning"))
    		{
        		stat.setCount(wCount);
        		stat.setFirst(wFirst);
        		stat.setLast(wLast);
    		}    		
        }
        
        LinkBuilder parentBuilder = WebMvcLinkBuilder.linkTo(JobsessionController.class);
        // The days value becomes the last path segment of the link, after the trends segment.
        LinkBuilder linkBuilder =parentBuilder.slash("/trends").slash(days);
        jobsessionsTrendResource.setLinks(LinkUtility.createResourceLinks(parentBuilder,linkBuilder,params));
        jobsessionsTrendResource.setSummary(sum);
        jobsessionsTrendResource.setResults(trends);
        jobsessionsTrendResource.setTotal(total);
		
		return jobsessionsTrendResource;
	}

	public boolean isFirstFilter() {
		return isFirstFilter;
	}

	public void setFirstFilter(boolean isFirstFilter) {
		this.isFirstFilter = isFirstFilter;
	}
}
