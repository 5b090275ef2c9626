/*
 * Builds paged job-session list resources for the job-session controller. Each entry point
 * resolves a language type through the Converter and fetches one page of job-session DTOs. It
 * turns each DTO into a JobsessionResource through JobsessionResourceAssembler and records the
 * total, a page number and navigation links derived from the list option's data count and skip
 * count. toResource fetches by list option alone and builds links from the controller base with
 * the caller's parameters. toResourceStatus also passes a query type and status type, and it
 * builds links from the current request URI with its paging parameters removed.
 */
package com.melrotra.dp.xsb.api.endeavour.jobsession.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.commons.util.LinkUtility;
import com.melrotra.dp.xsb.api.commons.util.UriLinkBuilder;
import com.melrotra.dp.xsb.api.endeavour.jobsession.controller.JobsessionController;
import com.melrotra.dp.xsb.api.endeavour.jobsession.domain.ListOption;
import com.melrotra.dp.xsb.persistence.dto.JobsessionDTO;
import com.melrotra.dp.xsb.persistence.dto.SearchResultPage;
import com.melrotra.dp.xsb.service.commons.security.SecurityHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.server.LinkBuilder;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.stereotype.Component;
import org.springframework.web.servlet.support.ServletUriComponentsBuilder;
import org.springframework.web.util.UriComponentsBuilder;

@Component
public class JobsessionsResourceAssembler {
	
	/**
	 * Converter from DTO to RESTful resource
	 */
    @Autowired private Converter converter;
    
    
    @Autowired private JobsessionResourceAssembler jobResourceAssembler;
    
    public JobsessionsResource toResource(ListOption option, Map<String, Object> params,Map<String,String>statusNames, Locale locale,
    		SecurityHelper securityHelper) 
    {
    	// The language type is upper-cased before it is used for both the fetch and each entry's
    	// conversion; a null value is passed on unchanged.
    	String langType = converter.getLangType(securityHelper, params);
        if(langType != null)
            langType = langType.toUpperCase();
        
        SearchResultPage<JobsessionDTO> jobs =converter.getJobsessions(option, langType);
    	
        JobsessionsResource topResource = new JobsessionsResource();
        List<JobsessionResource> resources = new ArrayList<JobsessionResource>(jobs.getCurrentPage().size());
        for (JobsessionDTO job: jobs.getCurrentPage())
        {
            resources.add(jobResourceAssembler.toResource(job, null, params,statusNames,locale,langType));
        }
        topResource.setSessions(resources);
        topResource.setTotal(jobs.getTotal());
        LinkBuilder linkBuilder = WebMvcLinkBuilder.linkTo(JobsessionController.class);
        // The controller base serves as both parent and link builder, and the request parameters
        // go to the link helper along with page size, skip count and total.
        topResource.setLinks(LinkUtility.createResourceLinksWithTotal(
        		linkBuilder,
        		linkBuilder,
        		option.getDataCount(),
        		option.getSkipCount(), 
        		jobs.getTotal(), 
				params));
        // Page numbers start at 1: a skip count of 40 with 20 per page gives 40/20 + 1 = 3. A data
        // count of 0 makes the integer division throw ArithmeticException.
        topResource.setPage(option.getSkipCount()/option.getDataCount() + 1);
    	return topResource;
    }
    
    public JobsessionsResource toResourceStatus(ListOption option, 
    		Map<String, Object> params,
    		Map<String,String>statusNames, 
    		Locale locale,
    		String queryType,
    		Converter.StatusType statusType,
    		SecurityHelper securityHelper) 
    {
    	// Unlike toResource, the language type is used as returned, without upper-casing.
    	String langType = converter.getLangType(securityHelper, params);
        SearchResultPage<JobsessionDTO> jobs =converter.getJobsessions(option,queryType,statusType,langType);
    	
        JobsessionsResource topResource = new JobsessionsResource();
        List<JobsessionResource> resources = new ArrayList<JobsessionResource>(jobs.getCurrentPage().size());
        if(jobs!=null&&jobs.getCurrentPage().size()>0)
	        for (JobsessionDTO job: jobs.getCurrentPage())
	        {
	            resources.add(jobResourceAssembler.toResource(job, null, params,statusNames,locale,langType));
	        }
        topResource.setSessions(resources);
        topResource.setTotal(jobs.getTotal());
        LinkBuilder parentBuilder = WebMvcLinkBuilder.linkTo(JobsessionController.class);
        // These links derive from the current request URI rather than the controller base, and no
        // extra parameters are passed to the link helper.
        LinkBuilder linkBuilder=new UriLinkBuilder(createServletUriComponentsBuilder());
        BaseResourceLinks link=LinkUtility.createResourceLinksWithTotal(
        		parentBuilder,
        		linkBuilder,
        		option.getDataCount(),
        		option.getSkipCount(), 
        		jobs.getTotal(), 
				null);
        topResource.setPage(option.getSkipCount()/option.getDataCount() + 1);
        topResource.setLinks(link);
    	return topResource;
    }
    
    private UriComponentsBuilder createServletUriComponentsBuilder() {
        UriComponentsBuilder builder = ServletUriComponentsBuilder.fromCurrentRequest();
        // Calling replaceQueryParam with no values removes pageSize and pageStartIndex from the
        // copied request URI and leaves its other query parameters in place.
        return builder.replaceQueryParam("pageSize").replaceQueryParam("pageStartIndex");
    }
}
