/*
 * Spring MVC controller for the notification REST endpoints: listing with search and paging,
 * create, aggregate, fetch by id, delete, update, and an OPTIONS reply. Each data handler first
 * takes a NotificationService from the factory and binds the caller's session id to it, and only
 * then calls it. Request bodies pass through the detail assembler into NotificationDTOs before
 * they reach the service. Service results come back out as resources through the matching
 * assembler. The collection and aggregate responses are built entirely by their assemblers, which
 * also query the service.
 */
package com.melrotra.dp.xsb.api.endeavour.notification.controller;

import com.melrotra.dp.xsb.api.commons.base.BaseController;
import com.melrotra.dp.xsb.api.endeavour.notification.domain.Notification;
import com.melrotra.dp.xsb.api.endeavour.notification.domain.NotificationRecordDoesNotExistException;
import com.melrotra.dp.xsb.api.endeavour.notification.resource.NotificationDetailResource;
import com.melrotra.dp.xsb.api.endeavour.notification.resource.NotificationDetailResourceAssembler;
import com.melrotra.dp.xsb.api.endeavour.notification.resource.NotificationsAggregateResource;
import com.melrotra.dp.xsb.api.endeavour.notification.resource.NotificationsAggregateResourceAssembler;
import com.melrotra.dp.xsb.api.endeavour.notification.resource.NotificationsResource;
import com.melrotra.dp.xsb.api.endeavour.notification.resource.NotificationsResourceAssembler;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dto.NotificationDTO;
import com.melrotra.dp.xsb.persistence.dto.NotificationSearchCriteria;
import com.melrotra.dp.xsb.service.commons.security.SecurityHelper;
import com.melrotra.dp.xsb.service.notification.NotificationService;
import com.melrotra.dp.xsb.service.notification.NotificationServiceFactory;

import java.util.Date;
import java.util.Locale;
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

/**
 * Notification api.
 * 
 * The Notification API
 * 
 */
@Controller
public class NotificationController extends BaseController {

	private static final Logger logger = LoggerFactory.getLogger(NotificationController.class);

	@Autowired
	private NotificationDetailResourceAssembler notificationDetailResourceAssembler;
	
	@Autowired
	private NotificationsResourceAssembler notificationsResourceAssembler;

	@Autowired
	private NotificationsAggregateResourceAssembler notificationsAggregateResourceAssembler;
	
	/**
	 * Source of the NotificationService each handler uses; every handler asks it for a service at
	 * the start of the request.
	 */
	@Autowired
	private NotificationServiceFactory notificationSvcFactory;
	
	/**
	 * Supplies the session id that every handler binds to the service before any other service
	 * call.
	 */
	@Autowired
	private SecurityHelper securityHelper;
	
	/**
	 * @param notificationSvcFactory
	 */
	public void setNotificationServiceFactory(NotificationServiceFactory notificationSvcFactory) {
		// Lets the factory be replaced outside autowiring; handlers read this field on each
		// request, so the change applies to later requests.
		this.notificationSvcFactory = notificationSvcFactory;
	}
	
    /**
     * Return all notifications. 
     */
    @RequestMapping(method=RequestMethod.GET, value="/")
    public HttpEntity<NotificationsResource> getNotifications(	@RequestParam(required = false) Map<String, Object> params){
    	NotificationService notificationService = notificationSvcFactory.getService();
    	// The session must be bound here, before the assembler below runs the search through this
    	// service.
    	notificationService.setSessionIdentifier(securityHelper.getSessionId());
    	// The query parameters become search criteria here, and the raw map is also passed on so
    	// the assembler can build page links from it.
    	NotificationSearchCriteria notificationSearchCriteria = NotificationControllerHelper.getNotifications(params);
		// The final true is the pagination flag, so the returned collection carries first, next,
		// previous and last page links.
		NotificationsResource notificationResource = notificationsResourceAssembler.toResource(
				notificationService, notificationSearchCriteria, params, true);

		return new ResponseEntity<>(notificationResource, HttpStatus.OK);

    }      
  
   
 	/**
	 * Adds to DB
	 * @param notification Notification entity
	 * @return NotificationDTO
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/")
	public HttpEntity<NotificationDetailResource> addNotification(@RequestBody Notification notification) {

    	NotificationService notificationService = notificationSvcFactory.getService();
    	notificationService.setSessionIdentifier(securityHelper.getSessionId());

		NotificationDTO notificationDTO = notificationDetailResourceAssembler.toDTO(notification);
		// Any id or UUID sent in the body is discarded here and left for the service to assign.
		notificationDTO.setId(null);
		notificationDTO.setUUID(null);
		// The notification time is always the server clock at creation, whatever the body held.
		notificationDTO.setNotificationTime(new Date());
		// First and last both take that time in epoch milliseconds, e.g. a notification created at
		// 1700000000000 ms gets first = last = 1700000000000.
		notificationDTO.setFirst( notificationDTO.getNotificationTime().getTime());
		notificationDTO.setLast( notificationDTO.getFirst());
		
		// The returned id is used both for the re-read below and for the Location header, so it
		// must not be null.
		Object id = notificationService.addNotification(notificationDTO);
		
		// Round trip to get the updated notification with all fields complete
		NotificationDTO notificationDTOAdded = notificationService.getNotification(id);
		
		
		HttpHeaders headers = new HttpHeaders();
		// The Location header is the controller's base link plus the new id, matching the GET
		// /{notificationId} mapping.
		headers.setLocation(WebMvcLinkBuilder.linkTo(NotificationController.class)
				.slash(id.toString()).toUri());

		return new ResponseEntity<>(notificationDetailResourceAssembler.toResource(notificationDTOAdded),
				headers, HttpStatus.CREATED);
	}    
    
    
    
	/**
	 * Aggregates notifications
	 * @param request aggregation request body
	 * @param params @RequestParam params
	 * @param locale request locale
	 * @return response with result, or bad request if the request is incomplete
	 */
	@RequestMapping(value = "/aggregate", method = RequestMethod.POST)
	public HttpEntity<NotificationsAggregateResource> aggregate(@RequestBody Map<String,Object> request, 
			@RequestParam(required = false)Map<String, Object> params, Locale locale) {

    	NotificationService notificationService = notificationSvcFactory.getService();
    	notificationService.setSessionIdentifier(securityHelper.getSessionId());
		
		logger.info("POST notification aggregation");
		
		// The assembler returns null when the body lacks "op" or "group", and that null becomes a
		// 400 with no body.
		NotificationsAggregateResource aggregateResults = notificationsAggregateResourceAssembler.toResource(notificationService, params, request, locale);
		if (aggregateResults == null)
			return new ResponseEntity<>(HttpStatus.BAD_REQUEST);
		return new ResponseEntity<>(aggregateResults, HttpStatus.OK);
	}
	
    /**
     * Returns the notification that has the id.
     * If record does not exist, throw exception 
     * @param notificationId
     * @return NotificationDetailResource.
     */
    @RequestMapping(method=RequestMethod.GET, value="/{notificationId}")
    public HttpEntity<NotificationDetailResource> getNotification(@PathVariable String notificationId) {

    	NotificationService notificationService = notificationSvcFactory.getService();
    	notificationService.setSessionIdentifier(securityHelper.getSessionId());

    	try {
	    	// A missing record raises XSBRecordDoesNotExistException, which the catch below turns
	    	// into the API's own exception.
	    	NotificationDTO notificationDTO = notificationService.getNotification(notificationId);
			return new ResponseEntity<>(notificationDetailResourceAssembler.toResource(notificationDTO), HttpStatus.OK);
    	} catch(XSBRecordDoesNotExistException e) {
    		// The message is left null and the requested id is attached as a parameter, so the
    		// error response can name the id that was not found.
    		NotificationRecordDoesNotExistException ex = new NotificationRecordDoesNotExistException(null, e);
    		ex.setParams(new String [] {notificationId});
    		throw ex;
    	}
    }      
    
    
    
    @RequestMapping(method=RequestMethod.DELETE, value="/{notificationId}")
    @ResponseStatus(HttpStatus.OK)
    @ResponseBody
    public void deleteNotification(@PathVariable String notificationId){
    	NotificationService notificationService = notificationSvcFactory.getService();
    	notificationService.setSessionIdentifier(securityHelper.getSessionId());

    	// No existence check is made here, so the response for an unknown id depends entirely on
    	// the service.
    	notificationService.deleteNotification(notificationId);
    } 

    
    
    
    
    /**
     * Answers 'OPTIONS' requests with the allowed methods.
     */    
    @RequestMapping(value="/**", method=RequestMethod.OPTIONS)
    public HttpEntity handleOptionsRequest(){
    	HttpHeaders headers = new HttpHeaders();
    	// The same fixed method list is returned for every path under the mapping, whatever the
    	// path is.
    	headers.add("Allow", "GET, HEAD, POST, OPTIONS");
    	return new ResponseEntity(headers, HttpStatus.OK);
    } 	 

    
    
    
    
    	/**
    	 * updates the Notification record
    	 * @param notification 
    	 * @param notificationId
    	 * @return HttpEntity<NotificationDetailResource>
    	 */
    	@RequestMapping(method = RequestMethod.PUT, value = "/{notificationId}")
    	public HttpEntity<NotificationDetailResource> updateEvent(@RequestBody Notification notification,@PathVariable String notificationId) {

        	NotificationService notificationService = notificationSvcFactory.getService();
        	notificationService.setSessionIdentifier(securityHelper.getSessionId());

    		// The body is mapped to a DTO first, and the status is then applied through
    		// updateStatus only when the body carries one.
    		NotificationDTO notificationDTO = notificationDetailResourceAssembler.toDTO(notification);
    		if (notification.getStatus()!= null){
    			notificationDTO.updateStatus(notification.getStatus());
    		}
    		if (notification.getDataSource() != null) {
    		}
        	
    		// The service returns the stored DTO after the update, and that DTO, not the request
    		// body, is rendered in the response.
    		notificationDTO =  notificationService.updateNotification(notificationId, notificationDTO);
    		return new ResponseEntity<>(notificationDetailResourceAssembler.toResource(notificationDTO), HttpStatus.OK);
    	}       
    	

}
