/*
 * Exposes REST endpoints that list, read, create, update, hold, release and delete triggers. Reads
 * go through the resource assemblers, and changes go through the trigger provider. Persistence
 * "does not exist" errors become TriggerDoesNotExistException carrying the requested id, an
 * "already exists" error on add becomes TriggerAlreadyExistException, and other XSBExceptions are
 * rethrown unchanged. Creation runs in a fixed order: add, read back by name, build the Location
 * header, grant ownership, then assemble the response. After a hold, release or update, the
 * trigger is read again through the assembler, so the response shows the stored state.
 */
package com.melrotra.dp.xsb.api.endeavour.trigger.controller;

import com.mangofactory.swagger.annotations.ApiIgnore;
import com.melrotra.dp.xsb.api.commons.base.BaseController;
import com.melrotra.dp.xsb.api.commons.base.Filters;
import com.melrotra.dp.xsb.api.commons.base.Sorters;
import com.melrotra.dp.xsb.api.endeavour.trigger.domain.Schedule;
import com.melrotra.dp.xsb.api.endeavour.trigger.domain.Trigger;
import com.melrotra.dp.xsb.api.endeavour.trigger.domain.TriggerAlreadyExistException;
import com.melrotra.dp.xsb.api.endeavour.trigger.domain.TriggerDoesNotExistException;
import com.melrotra.dp.xsb.api.endeavour.trigger.domain.TriggerProvider;
import com.melrotra.dp.xsb.api.endeavour.trigger.domain.TriggerRbac;
import com.melrotra.dp.xsb.api.endeavour.trigger.resource.ResourceOption;
import com.melrotra.dp.xsb.api.endeavour.trigger.resource.TriggerResource;
import com.melrotra.dp.xsb.api.endeavour.trigger.resource.TriggerResourceAssembler;
import com.melrotra.dp.xsb.api.endeavour.trigger.resource.TriggersResource;
import com.melrotra.dp.xsb.api.endeavour.trigger.resource.TriggersResourceAssembler;
import com.melrotra.dp.xsb.commons.XSBCategory;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordAlreadyExistException;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.melrotra.dp.xsb.service.commons.security.SecurityHelper;
import com.melrotra.dp.xsb.service.schedule.ScheduleConfigServiceFactory;
import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

@Api(TriggerController.Documentation.TITLE)
@Controller
public class TriggerController extends BaseController {
	
	private static final Logger logger = LoggerFactory.getLogger(TriggerController.class);

	@Autowired
	private SecurityHelper securityHelper;
	
	 @Autowired
	 private TriggerResourceAssembler triggerResourceAssembler;
	
	 @Autowired
	 private TriggersResourceAssembler triggersResourceAssembler;
	 
	 /**
	  * Handles every change (add, update, hold, release, delete) and the lookup by name that
	  * follows an add.
	  */
	 @Autowired
	 private TriggerProvider triggerProvider;
	 
	 /**
	  * Grants the creating caller ownership of a new schedule, keyed by the schedule id read back
	  * after the add.
	  */
	 @Autowired
	 private TriggerRbac rbac;
	 
	public void setScheduleConfigServiceFactory(
			ScheduleConfigServiceFactory scheduleConfigSvcFactory) {}

	public static final class Documentation {
		public static final String TITLE = "API_DOCUMENTATION_OPERATIONS_TRIGGER_TITLE";
		/**
		 * Although this class is private, the enclosing controller can still reference its
		 * constants in annotations, because Java allows access to private nested members within
		 * the same top-level class.
		 */
		private static final class Operations {
			public static final String FIND_ALL = "<$key:API_DOCUMENTATION_OPERATIONS_TRIGGER_FIND_ALL$>";
			public static final String FIND_BY_ID = "<$key:API_DOCUMENTATION_OPERATIONS_TRIGGER_FIND_BY_ID$>";
			public static final String FIND_BY_ID_AND_JOB_ID = "<$key:API_DOCUMENTATION_OPERATIONS_TRIGGER_FIND_BY_ID_AND_JOB_ID$>";
			public static final String ADD = "<$key:API_DOCUMENTATION_OPERATIONS_TRIGGER_ADD$>";
			public static final String PERFORM_ACTION_BY_ID = "<$key:API_DOCUMENTATION_OPERATIONS_TRIGGER_PERFORM_ACTION_BY_ID$>";
			public static final String UPDATE_BY_ID = "<$key:API_DOCUMENTATION_OPERATIONS_TRIGGER_UPDATE_BY_ID$>";
			public static final String DELETE_BY_ID = "<$key:API_DOCUMENTATION_OPERATIONS_TRIGGER_DELETE_BY_ID$>";
		}	 
	}

	@ApiOperation(Documentation.Operations.FIND_ALL)
	@RequestMapping(method = RequestMethod.GET, value = "/")
	public HttpEntity<TriggersResource> getTriggers(
			@RequestParam(required = false) Map<String, Object> params,
			@RequestParam(value="filter", required=false) Filters filters,
			@RequestParam(value="sort", required=false) Sorters sorters) {
		// The untyped params map receives every query parameter, including filter and sort, and
		// the inherited getDataCount and getSkipCount derive paging from it.
		ResourceOption option = new ResourceOption();
		option.setDataCount(getDataCount(params));
		option.setSkipCount(getSkipCount(params));
		// A single builder pointing at this controller's base mapping serves as both the current
		// and the parent link.
		WebMvcLinkBuilder currentLinkBuilder = WebMvcLinkBuilder.linkTo(getClass());
		option.setCurrentLinkBuilder(currentLinkBuilder);
		option.setParentLinkBuilder(currentLinkBuilder);
		option.setParams(params);
		option.setFilters(filters);
		option.setSorters(sorters);
		
		TriggersResource triggersResource = triggersResourceAssembler.toResource(option);
		
		return new ResponseEntity<TriggersResource>(triggersResource, HttpStatus.OK);
	}
	
	@ApiOperation(Documentation.Operations.FIND_BY_ID)
	@RequestMapping(method = RequestMethod.GET, value = "/{triggerId}")
	public HttpEntity<TriggerResource> getTrigger(@PathVariable String triggerId) {
				
		// Long.valueOf throws NumberFormatException for a non-numeric id such as "abc", and
		// neither catch below handles it, so that case never becomes a
		// TriggerDoesNotExistException.
		try {
			return new ResponseEntity<TriggerResource>(
					triggerResourceAssembler.toResource(Long.valueOf(triggerId)), HttpStatus.OK);
		} catch (XSBRecordDoesNotExistException ex) {
			TriggerDoesNotExistException e2 = new TriggerDoesNotExistException();
			e2.setParams(new String[]{triggerId});
			throw e2;
		} catch (XSBException ex1) {
			throw ex1;
		}
	}
	
	@ApiOperation(Documentation.Operations.FIND_BY_ID_AND_JOB_ID)
	@RequestMapping(method = RequestMethod.GET, value = "/{triggerId}/jobid/{jobId}")
	public HttpEntity<TriggerResource> getTrigger(@PathVariable String triggerId, @PathVariable String jobId) {
		
		// The jobId is passed to the assembler, but only triggerId goes into the not-found
		// exception's parameters.
		try {
			return new ResponseEntity<TriggerResource>(
					triggerResourceAssembler.toResource(Long.valueOf(triggerId), jobId), HttpStatus.OK);
		} catch (XSBRecordDoesNotExistException ex) {
			TriggerDoesNotExistException e2 = new TriggerDoesNotExistException();
			e2.setParams(new String[]{triggerId});
			throw e2;
		} catch (XSBException ex1) {
			throw ex1;
		}
	}
	
	@ApiOperation(Documentation.Operations.ADD)
	@RequestMapping(method = RequestMethod.POST, value = "/")
	public HttpEntity<TriggerResource> addTrigger(@RequestBody Trigger trigger) {
		
		// A request without a category is stored under the SCHEDULE category name.
		if (trigger.getCategory() == null) {
			trigger.setCategory(XSBCategory.SCHEDULE.name());			
		}
		Schedule scheduleAdded = null;
		// The add call's result is not used, so the stored record is read back by the trigger's
		// name; its schedule id drives both the Location header and the ownership grant below.
		try {
			triggerProvider.add(trigger);
			// retrieve trigger by name
			scheduleAdded = triggerProvider.read(trigger.getName(), null);
		} catch (XSBRecordAlreadyExistException e) {
			TriggerAlreadyExistException e2 = new TriggerAlreadyExistException(e.getMessage(), e);
			throw e2;
		} catch (XSBException e1) {
			throw e1;
		}
		
		// The Location header is the controller base URI plus the new schedule id, for example
		// ".../42" when the id is 42.
		HttpHeaders headers = new HttpHeaders();
		headers.setLocation(
				WebMvcLinkBuilder.linkTo(getClass()).slash(scheduleAdded.getSchedule().getScheduleId())
				.toUri());
		
		// Ownership is granted only after the trigger is stored. Any failure here is wrapped in an
		// XSBException, and the trigger that was already added is not removed by this method.
		try {
			rbac.giveOwnershipPermissions(scheduleAdded.getSchedule().getScheduleId());
		} catch (Exception e) {
			throw new XSBException("There has been some problem in giving ownership permissions", e);
		}
		// Responds with 201 Created, building the body from the schedule already read, with no
		// further lookup.
		return new ResponseEntity<TriggerResource>(triggerResourceAssembler.toResource(scheduleAdded, null), headers, HttpStatus.CREATED);
	}
	
	@ApiOperation(Documentation.Operations.PERFORM_ACTION_BY_ID)
	@RequestMapping(method = RequestMethod.POST, value = "/{triggerId}")
    public HttpEntity<TriggerResource> postTrigger(@RequestParam(required=false,defaultValue="") String action, @PathVariable String triggerId) {
		// The action defaults to an empty string, so an omitted action falls through to "Invalid
		// request". Matching ignores case, so "HOLD" and "hold" behave the same.
		Long triggerLongId = Long.valueOf(triggerId);
		if (action.equalsIgnoreCase("hold")) {
			holdTrigger(triggerLongId);
		} else if (action.equalsIgnoreCase("release")) {
			releaseTrigger(triggerLongId);
		} else {
			throw new XSBException("Invalid request");
		}
		
		// The trigger is re-read after the action so the response carries its new state.
		return new ResponseEntity<TriggerResource>(triggerResourceAssembler.toResource(triggerLongId), HttpStatus.OK);
    }
	
	@ApiOperation(Documentation.Operations.UPDATE_BY_ID)
	@RequestMapping(method = RequestMethod.PUT, value = "/{triggerId}")
	public HttpEntity<TriggerResource> updateTrigger(@RequestBody Trigger trigger, @PathVariable String triggerId) {
		// The call below resolves to the private overload because its second argument is a Long,
		// not the String path variable.
		Long triggerLongId = Long.valueOf(triggerId);
		updateTrigger(trigger,triggerLongId);
		
		return new ResponseEntity<TriggerResource>(triggerResourceAssembler.toResource(triggerLongId), HttpStatus.OK);

	}
	
	/**
	 * This helper and the next two share the same mapping. A missing record becomes
	 * TriggerDoesNotExistException whose parameter is the id in decimal text form.
	 */
	private void holdTrigger(Long triggerLongId) {
		try {
			triggerProvider.hold(triggerLongId);
		} catch (XSBRecordDoesNotExistException e) {
			TriggerDoesNotExistException e2 = new TriggerDoesNotExistException();
			e2.setParams(new String[]{triggerLongId.toString()});
			throw e2;
		} catch (XSBException e1) {
			throw e1;
		} 
	}
	
	private void releaseTrigger(Long triggerLongId) {
		try {
			triggerProvider.release(triggerLongId);
		} catch (XSBRecordDoesNotExistException e) {
			TriggerDoesNotExistException e2 = new TriggerDoesNotExistException();
			e2.setParams(new String[]{triggerLongId.toString()});
			throw e2;
		} catch (XSBException e1) {
			throw e1;
		} 
	}
	
	/**
	 * Forwards the request body and the numeric id to the provider. Any id inside the body is not
	 * checked against the path id here.
	 */
	private void updateTrigger(Trigger trigger, Long triggerLongId) {
		try {
			triggerProvider.update(trigger, triggerLongId);
		} catch (XSBRecordDoesNotExistException e) {
			TriggerDoesNotExistException e2 = new TriggerDoesNotExistException();
			e2.setParams(new String[]{triggerLongId.toString()});
			throw e2;
		} catch (XSBException e1) {
			throw e1;
		} 
	}
	
	@ApiOperation(Documentation.Operations.DELETE_BY_ID)
	@RequestMapping(method = RequestMethod.DELETE, value = "/{triggerId}")
	@ResponseStatus(HttpStatus.NO_CONTENT)
	@ResponseBody
	public void deleteTrigger(@PathVariable String triggerId) {
		// As in the other handlers, a non-numeric id fails here before the provider is called. On
		// success, the method annotations produce 204 with no body.
		Long triggerLongId = Long.valueOf(triggerId);
		try {
			triggerProvider.delete(triggerLongId);
		} catch (XSBRecordDoesNotExistException e) {
			TriggerDoesNotExistException e2 = new TriggerDoesNotExistException();
			e2.setParams(new String[]{triggerId});
			throw e2;
		} catch (XSBException e1) {
			throw e1;
		} 
		
	}
	
	@ApiIgnore
	@RequestMapping(value="/**", method=RequestMethod.OPTIONS)
	public HttpEntity handleOptionsRequest() {
	    // Answers OPTIONS for any path under this controller with a fixed Allow list written here,
	    // not derived from the mappings above.
	    HttpHeaders headers = new HttpHeaders();
	    headers.add("Allow", "GET, HEAD, POST, PUT, OPTIONS");
	    return new ResponseEntity(headers, HttpStatus.OK);
	}
	
}
