/*
 * Spring MVC controller that serves firetimes in three ways: one firetime by its composite id, a
 * paged list, and a fixed answer to OPTIONS requests. A single firetime is fetched by checking the
 * id's shape, parsing it into a FiretimeResourceId and handing that to FiretimeResourceAssembler.
 * A list is fetched by getting a ScheduleConfigService from the factory, stamping it with the
 * caller's session id, and passing it with the query parameters to FiretimesResourceAssembler. The
 * injected collaborators are the only state that requests share.
 */
package com.melrotra.dp.xsb.api.endeavour.firetime.controller;

import com.melrotra.dp.xsb.api.endeavour.firetime.resource.FiretimeResource;
import com.melrotra.dp.xsb.api.endeavour.firetime.resource.FiretimeResourceAssembler;
import com.melrotra.dp.xsb.api.endeavour.firetime.resource.FiretimeResourceId;
import com.melrotra.dp.xsb.api.endeavour.firetime.resource.FiretimesResource;
import com.melrotra.dp.xsb.api.endeavour.firetime.resource.FiretimesResourceAssembler;
import com.melrotra.dp.xsb.service.commons.security.SecurityHelper;
import com.melrotra.dp.xsb.service.schedule.ScheduleConfigService;
import com.melrotra.dp.xsb.service.schedule.ScheduleConfigServiceFactory;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

/**
 *	Firetime REST Service controller
 */

@Controller
public class FiretimeController {

	@Autowired
	private FiretimeResourceAssembler firetimeResourceAssembler;

	@Autowired
	private SecurityHelper securityHelper;
	
	@Autowired
	private FiretimesResourceAssembler firetimesResourceAssembler;

	/**
	 * Injected through the setter below rather than on the field; getFiretimes asks it for a fresh
	 * service on each call.
	 */
	private ScheduleConfigServiceFactory scheduleConfigSvcFactory;

	public static final String SORT_DESCENDING = "DES";
	
	public static final String KEY_JOBID = "jobId";
	public static final String KEY_DATETIME = "datetime";

	/**
	 * These defaults are strings because RequestParam defaultValue only takes strings; Spring
	 * converts them to Integer when it binds the parameter.
	 */
	public static final String DEFAULT_PAGE_SIZE = "25";
	public static final String DEFAULT_PAGE_INDEX = "0";

	/* query parameters */
	public static final String NUM_PER_JOB = "numPerJob";
	public static final String NUM_PER_TRIGGER = "numPerTrigger";

	/* default values of the above */
	public static final String DEFAULT_PER_JOB = "0";
	public static final String DEFAULT_PER_TRIGGER = "0";
	
	@Autowired
	public void setScheduleConfigServiceFactory(ScheduleConfigServiceFactory scheduleConfigSvcFactory) {
		this.scheduleConfigSvcFactory = scheduleConfigSvcFactory;
	}

	/**
	 * GET /{firetimeId}
	 * 
	 * Retrieve firetime specified by the firetimeId
	 */
	@RequestMapping(method = RequestMethod.GET, value="/{firetimeId}")
	public HttpEntity<FiretimeResource> getFiretime(
			@PathVariable String firetimeId) {

		// isValid only checks that at least three colon-separated tokens exist, so "j1:t1:100"
		// passes and "j1:t1" throws here, before the constructor can run out of tokens.
		if (!FiretimeResourceId.isValid(firetimeId)) {

			throw new IllegalArgumentException();
		}

		// Tokens after the third are ignored by the parsed id, so "j1:t1:100:x" reaches the
		// assembler as "j1:t1:100".
		return new ResponseEntity<FiretimeResource>(firetimeResourceAssembler.toResource(new FiretimeResourceId(firetimeId)),HttpStatus.OK);
	}

	/**
	 * GET /
	 * 
	 * Retrieve firetimes for the given jobs and trigger.
	 * 
	 * pageSize & pageStartIndex are used for the paging
	 */
	@RequestMapping(method = RequestMethod.GET, value="/")
	public HttpEntity<FiretimesResource> getFiretimes(
			@RequestParam(value = "sort", required = false) String sort,
			@RequestParam(value = "pageStartIndex", required = false, defaultValue = DEFAULT_PAGE_INDEX) Integer start,
			@RequestParam(value = "pageSize", required = false, defaultValue = DEFAULT_PAGE_SIZE) Integer size,
			@RequestParam(value = NUM_PER_JOB, required = false, defaultValue = DEFAULT_PER_JOB) Integer numPerJob,
			@RequestParam(value = NUM_PER_TRIGGER, required = false, defaultValue = DEFAULT_PER_TRIGGER) Integer numPerTrigger,
			@RequestParam(value = "filter", required=false) String filterString) {

		ScheduleConfigService scheduleService = scheduleConfigSvcFactory.getService();
		// The session id is set before the service goes to the assembler, so any call the
		// assembler makes through it runs under the caller's session.
		scheduleService.setSessionIdentifier(securityHelper.getSessionId());

		// When a parameter is absent its default applies, so a bare GET gives start 0, size 25,
		// numPerJob 0 and numPerTrigger 0; the casts then unbox these Integers.
		FiretimesResource resource = firetimesResourceAssembler.toResource(scheduleService, sort, filterString, (int)start, (int)size, (int)numPerJob, (int)numPerTrigger);

		return new ResponseEntity<FiretimesResource>(resource, HttpStatus.OK);

	}
	
	/**
	 * Override the Options Request
	 */
	@RequestMapping(value="/**", method=RequestMethod.OPTIONS)
	public HttpEntity handleOptionsRequest(){

		HttpHeaders headers = new HttpHeaders();
		headers.add("Allow", "GET, HEAD, POST, PUT, OPTIONS");
		return new ResponseEntity(headers, HttpStatus.OK);
	}

}
