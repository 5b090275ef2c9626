/*
 * Serves the alert REST endpoints under /message: listing, download, create, aggregation, the
 * clear action, and get, update and delete by id or by filter. Each request handler except the
 * OPTIONS one gets a NotificationService from the factory and binds the current session id to it
 * before any call. List, download, bulk-update and bulk-delete handlers deserialize the filter
 * string into XSBFilterWithOp entries. AlertControllerHelper then turns those filters, plus sort,
 * paging and language, into an AlertSearchCriteria. The criteria go to an assembler or downloader
 * that queries the service and builds the response. The paging and language helpers read the
 * request parameter map, and the paging helpers also remove their keys from it.
 */
package com.melrotra.dp.xsb.api.endeavour.alert.controller;

import com.mangofactory.swagger.annotations.ApiIgnore;
import com.melrotra.dp.xsb.api.commons.base.BaseController;
import com.melrotra.dp.xsb.api.commons.base.Embed;
import com.melrotra.dp.xsb.api.commons.base.Sorters;
import com.melrotra.dp.xsb.api.endeavour.alert.domain.Alert;
import com.melrotra.dp.xsb.api.endeavour.alert.domain.AlertDownloader;
import com.melrotra.dp.xsb.api.endeavour.alert.domain.AlertPermissionDeniedException;
import com.melrotra.dp.xsb.api.endeavour.alert.domain.AlertRecordDoesNotExistException;
import com.melrotra.dp.xsb.api.endeavour.alert.rbac.Authorize;
import com.melrotra.dp.xsb.api.endeavour.alert.resource.AlertDetailResource;
import com.melrotra.dp.xsb.api.endeavour.alert.resource.AlertDetailResourceAssembler;
import com.melrotra.dp.xsb.api.endeavour.alert.resource.AlertsAggregateResource;
import com.melrotra.dp.xsb.api.endeavour.alert.resource.AlertsAggregateResourceAssembler;
import com.melrotra.dp.xsb.api.endeavour.alert.resource.AlertsResource;
import com.melrotra.dp.xsb.api.endeavour.alert.resource.AlertsResourceAssembler;
import com.melrotra.dp.xsb.commons.XSBFilterWithOp;
import com.melrotra.dp.xsb.commons.XSBFilters;
import com.melrotra.dp.xsb.commons.translation.Translator;
import com.melrotra.dp.xsb.persistence.dao.EndeavourJobDAO;
import com.melrotra.dp.xsb.persistence.dao.EndeavourPolicyDAO;
import com.melrotra.dp.xsb.persistence.dao.LogMessageDAO;
import com.melrotra.dp.xsb.persistence.dao.StorageDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dto.AlertDTO;
import com.melrotra.dp.xsb.persistence.dto.AlertSearchCriteria;
import com.melrotra.dp.xsb.service.commons.security.SecurityHelper;
import com.melrotra.dp.xsb.service.notification.NotificationService;
import com.melrotra.dp.xsb.service.notification.NotificationServiceFactory;
import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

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

@Controller
@Api(value=AlertController.Documentation.TITLE)
public class AlertController extends BaseController {
	
    private static final Logger LOGGER = LoggerFactory.getLogger(AlertController.class);
	
	/**
	 * Only this action value, compared case-insensitively, makes actionAlert do anything.
	 */
	private static final String CLEAR = "clear";
	/**
	 * Request parameter that overrides the session locale in getLangType.
	 */
	private static final String LANGTYPE 	= "langType";
	
	@Autowired
    private AlertDetailResourceAssembler alertDetailResourceAssembler;
	
    @Autowired
    private AlertsResourceAssembler alertsResourceAssembler;
    
    @Autowired
    private AlertsAggregateResourceAssembler alertsAggregateResourceAssembler;
	
	@Autowired
    private NotificationServiceFactory notificationSvcFactory;

    @Autowired
    private SecurityHelper securityHelper;

    @Autowired
    private EndeavourPolicyDAO policyDAO;
    
    @Autowired
    private EndeavourJobDAO jobDAO;
    
    @Autowired
    private StorageDAO storageDAO;
    
    @Autowired
    private Authorize authorize;
    
	@Autowired
	private LogMessageDAO logMessageDAO;

	@Autowired
	private Translator translator;
	
	public LogMessageDAO getLogMessageDAO() {
		return logMessageDAO;
	}

	public void setLogMessageDAO(LogMessageDAO logMessageDAO) {
		this.logMessageDAO = logMessageDAO;
	}

	public Translator getTranslator() {
		return translator;
	}

	public void setTranslator(Translator translator) {
		this.translator = translator;
	}

    public EndeavourPolicyDAO getPolicyDAO() {
		return policyDAO;
	}

	public void setPolicyDAO(EndeavourPolicyDAO policyDAO) {
		this.policyDAO = policyDAO;
	}

	public EndeavourJobDAO getJobDAO() {
		return jobDAO;
	}

	public void setJobDAO(EndeavourJobDAO jobDAO) {
		this.jobDAO = jobDAO;
	}

	public StorageDAO getStorageDAO() {
        return storageDAO;
    }

    public void setStorageDAO(StorageDAO storageDAO) {
        this.storageDAO = storageDAO;
    }

    public Authorize getAuthorize() {
        return authorize;
    }

    public void setAuthorize(Authorize authorize) {
        this.authorize = authorize;
    }
    
    public void setNotificationServiceFactory(NotificationServiceFactory notificationSvcFactory) {
    	this.notificationSvcFactory = notificationSvcFactory;
    }
    
    /**
     * Swagger documentation text keys: the title is a bare key, while each operation key is
     * wrapped in the <$key:...$> form the annotations below reference.
     */
    public static final class Documentation {
		
		public final static String TITLE = "API_DOCUMENTATION_OPERATIONS_ALERT_TITLE";

		private static final class Operations {

			public final static String FIND_ALL = "<$key:API_DOCUMENTATION_OPERATIONS_ALERT_FIND_ALL$>";
			public final static String DOWNLOAD = "<$key:API_DOCUMENTATION_OPERATIONS_ALERT_DOWNLOAD$>";
			public final static String ADD = "<$key:API_DOCUMENTATION_OPERATIONS_ALERT_ADD$>";
			public final static String AGGREGATE = "<$key:API_DOCUMENTATION_OPERATIONS_ALERT_AGGREGATE$>";
			public final static String PERFORM_ACTION_BY_ID = "<$key:API_DOCUMENTATION_OPERATIONS_ALERT_PERFORM_ACTION_BY_ID$>";
			public final static String FIND_BY_ID = "<$key:API_DOCUMENTATION_OPERATIONS_ALERT_FIND_BY_ID$>";
			public final static String DELETE_BY_ID = "<$key:API_DOCUMENTATION_OPERATIONS_ALERT_DELETE_BY_ID$>";
			public final static String DELETE_ALL = "<$key:API_DOCUMENTATION_OPERATIONS_ALERT_DELETE_ALL$>";
	        public final static String UPDATE_BY_ID = "<$key:API_DOCUMENTATION_OPERATIONS_ALERT_UPDATE_BY_ID$>";
			public final static String UPDATE_ALL = "<$key:API_DOCUMENTATION_OPERATIONS_ALERT_UPDATE_ALL$>";
		}
    }
	
	/**
	 * Returns the filtered, sorted and paged alert list; embed is accepted but not read.
	 */
	@ApiOperation(value = AlertController.Documentation.Operations.FIND_ALL)
	@RequestMapping(method = RequestMethod.GET, value = "/message")
	public HttpEntity<AlertsResource> getAlerts(
			@RequestParam(value="filter", required = false) String filters, 
			@RequestParam(value="sort", required = false) Sorters sorts,
			@RequestParam(value="embed", required = false) Embed embed, // Not used at the moment.
		 	@RequestParam(required = false) Map<String, Object> params
	 ){
		// Its return value is discarded here, so the call only writes the session id and locale to
		// the debug log.
		checkLangType();
		NotificationService notificationService = notificationSvcFactory.getService();
		notificationService.setSessionIdentifier(securityHelper.getSessionId());
		
		// Without a filter, op stays null and is still wrapped in an XSBFilters below.
		XSBFilterWithOp[] op = null;
		if(filters != null){
			op = XSBFilterWithOp.deSerialize(filters);
		}

		// Arguments are evaluated left to right, so params is passed as the same map that
		// getDataCount and getSkipCount then strip of pageSize and pageStartIndex. The helper
		// therefore never sees those keys. getLangType may also store a langType parameter in the
		// session.
		AlertSearchCriteria sC = AlertControllerHelper.getAlertSearchCriteria(new XSBFilters(op), sorts, params, policyDAO, jobDAO, 
		        storageDAO, authorize, this.getDataCount(params), this.getSkipCount(params), getLangType(securityHelper, params), logMessageDAO);
		AlertsResource alertResource = alertsResourceAssembler.toResource(notificationService, sC, params, true, translator);
		return new ResponseEntity<AlertsResource>(alertResource, HttpStatus.OK);
	}
	
	/**
	 * Builds the same criteria as getAlerts and streams the matching alerts in the requested
	 * format. The file name is derived from the identifier parameter.
	 */
	@ApiOperation(value = AlertController.Documentation.Operations.DOWNLOAD)
	@RequestMapping(method = RequestMethod.GET, value = "/message/download/{format}")
	public void downloadAlerts(@RequestParam(value="filter", required = false) String filters, @RequestParam(value="sort", required = false) Sorters sorts, @RequestParam(required = false) Map<String, Object> params, @PathVariable String format, Locale locale, HttpServletResponse response){
		checkLangType();
		NotificationService notificationService = notificationSvcFactory.getService();	
		notificationService.setSessionIdentifier(securityHelper.getSessionId());	
		XSBFilterWithOp[] op = null;
		if(filters != null){
		   op = XSBFilterWithOp.deSerialize(filters);
		}	
		AlertSearchCriteria sC = AlertControllerHelper.getAlertSearchCriteria(new XSBFilters(op), sorts, params, policyDAO, jobDAO, 
		        storageDAO, authorize, this.getDataCount(params), this.getSkipCount(params), getLangType(securityHelper, params), logMessageDAO);
		AlertDownloader downloader = new AlertDownloader(notificationService, sC, locale);
		downloader.alertDownload(format, downloader.createFilename((String)params.get("identifier")), response, true);
	}

    
    /**
     * Page size from pageSize, defaulting to 100. For example, pageSize=25 gives 25. The key is
     * removed so the map passed on no longer holds it, and a non-numeric value throws
     * NumberFormatException from Integer.parseInt.
     */
    public int getDataCount(Map<String, Object> params) {
        int retVal = 100;
        if(params.containsKey("pageSize")){
            retVal=Integer.parseInt((String)params.get("pageSize"));
            params.remove("pageSize");
        }
        return retVal;
    }

    /**
     * Skip count from pageStartIndex, defaulting to 0. Like getDataCount, it removes the key and
     * throws NumberFormatException on non-numeric text.
     */
    protected int getSkipCount(Map<String, Object> params) {
        int retVal = 0;
        if(params.containsKey("pageStartIndex")){
            retVal=Integer.parseInt((String)params.get("pageStartIndex"));
            params.remove("pageStartIndex");
        }
        return retVal;
    }
	
	/**
	 * Creates an alert and answers 201 Created with the stored alert as the body.
	 */
	@ApiOperation(value = AlertController.Documentation.Operations.ADD)
	@RequestMapping(method = RequestMethod.POST, value = "/message")
	public HttpEntity<AlertDetailResource> addAlert(@RequestBody Alert alert){
		NotificationService alertService = notificationSvcFactory.getService();
		alertService.setSessionIdentifier(securityHelper.getSessionId());
		
		AlertDTO alertDTO = this.alertDetailResourceAssembler.toDTO(alert);
		AlertDTO alertAdded = alertService.addAlert(alertDTO);
		HttpHeaders headers = new HttpHeaders();
		// The Location header is the controller's base link plus the new id, so the service must
		// return an alert whose id is set.
		headers.setLocation(((WebMvcLinkBuilder.linkTo(AlertController.class)).slash(alertAdded.getId().toString()).toUri()));
		return new ResponseEntity<>(this.alertDetailResourceAssembler.toResource(alertAdded), headers, HttpStatus.CREATED);
	}
	
	/**
	 * The action=aggregation parameter narrows this mapping, so a POST to /message with that
	 * parameter lands here instead of in addAlert.
	 */
	@ApiOperation(value = AlertController.Documentation.Operations.AGGREGATE)
	@RequestMapping(method = RequestMethod.POST, value = "/message", params={"action=aggregation"})
	public HttpEntity<AlertsAggregateResource> aggregate(@RequestBody Map<String, Object> request,
			@RequestParam(required = false) Map<String, Object> params, Locale locale) {
		NotificationService alertService = notificationSvcFactory.getService();		
		alertService.setSessionIdentifier(securityHelper.getSessionId());
		LOGGER.info("POST alert aggregation");
		AlertsAggregateResource resource = alertsAggregateResourceAssembler.toResource(alertService, params, request, locale);
		// The assembler signals an unusable request by returning null, which becomes 400 with no
		// body.
		if (resource == null) {
			return new ResponseEntity<>(HttpStatus.BAD_REQUEST);
		}
		return new ResponseEntity<>(resource, HttpStatus.OK);
	}
	
	/**
	 * Only the clear action is handled. Any other action value falls through and returns 200 with
	 * a null body.
	 */
	@ApiOperation(value = AlertController.Documentation.Operations.PERFORM_ACTION_BY_ID)
	@RequestMapping(method = RequestMethod.POST, value = "/message/{alertId}")
	public HttpEntity<AlertsResource> actionAlert(@RequestParam("action") String action, @RequestParam(required = false) Map<String, Object> params, @PathVariable String alertId, Locale locale){
		NotificationService alertService = notificationSvcFactory.getService();	
		alertService.setSessionIdentifier(securityHelper.getSessionId());
		
		AlertsResource alertResource = null;
		if (CLEAR.equalsIgnoreCase(action) && alertId != null) {
			// Criteria without filters, sort, paging or language, so only the flags and id list
			// set below restrict them.
			AlertSearchCriteria sC = AlertControllerHelper.getAlertSearchCriteria(null, null, null, policyDAO, jobDAO, storageDAO, authorize, 0, 0, null, null);
			// First pass targets unacknowledged alerts only.
			sC.setIncludeAcknowledged(false);
			sC.setOnlyAcknowledged(false);
			List<String> ids = new ArrayList<String>();
			// An id of "0" sets no id list, so the clear applies to every unacknowledged alert the
			// criteria allow. Any other id restricts it to that single alert.
			if (alertId.compareTo("0") != 0) {
				ids.add(alertId);
				sC.setIdList(ids);
			}

			// An update DTO whose only change marks alerts acknowledged, applied through the
			// assembler overload that takes an update.
			AlertDTO update = new AlertDTO();
			update.updateAcknowledged(true);			
			alertsResourceAssembler.toResource(alertService, sC, update, params, true, translator);

			// Second pass re-queries with acknowledged alerts included, so the response lists the
			// alerts just cleared.
			sC.setIncludeAcknowledged(true);
			sC.setOnlyAcknowledged(false);
			alertResource = alertsResourceAssembler.toResource(alertService, sC, params, true, translator);
			return new ResponseEntity<>(alertResource, HttpStatus.OK);
		}
		return new ResponseEntity<>(alertResource, HttpStatus.OK);
	}
	
	/**
	 * Fetches one alert in the session locale, since the null parameter map leaves getLangType
	 * with only the session value.
	 */
	@ApiOperation(value = AlertController.Documentation.Operations.FIND_BY_ID)
	@RequestMapping(method = RequestMethod.GET, value = "/message/{alertId}")
	public HttpEntity<AlertDetailResource> getAlert(@PathVariable String alertId){
		checkLangType();
		NotificationService alertService = notificationSvcFactory.getService();	
		alertService.setSessionIdentifier(securityHelper.getSessionId());
		try {
			AlertDTO alertDTO = alertService.getAlert(alertId, getLangType(securityHelper, null));
			return new ResponseEntity<>(this.alertDetailResourceAssembler.toResource(alertDTO), HttpStatus.OK);
		} catch (XSBRecordDoesNotExistException e) {
			AlertRecordDoesNotExistException ex = new AlertRecordDoesNotExistException(null, e);
			ex.setParams(new String[]{alertId});
			throw ex;
		}
	}
	
	@ApiOperation(value = AlertController.Documentation.Operations.DELETE_BY_ID)
	@RequestMapping(method = RequestMethod.DELETE, value = "/message/{alertId}")
	@ResponseStatus(HttpStatus.OK)
	@ResponseBody
	public void deleteAlert(@PathVariable String alertId){
		NotificationService alertService = notificationSvcFactory.getService();	
		alertService.setSessionIdentifier(securityHelper.getSessionId());
		alertService.deleteAlert(alertId);
	}
	
	/**
	 * Bulk delete by filter, restricted to the native admin user.
	 */
	@ApiOperation(value = AlertController.Documentation.Operations.DELETE_ALL)
	@RequestMapping(method = RequestMethod.DELETE, value = "/message")
    @ResponseStatus(HttpStatus.OK)
	@ResponseBody
	public void deleteAlerts(@RequestParam(value = "filter", required = false) String filters, @RequestParam(required = false) Map<String, Object> params) {
		// Runs before any service call, so a non-admin request throws
		// AlertPermissionDeniedException, which the exception handler answers with 401.
		assertNativeAdminUser("Operation only allowed by system admin user.");
		NotificationService alertService = notificationSvcFactory.getService();
		alertService.setSessionIdentifier(securityHelper.getSessionId());

		XSBFilterWithOp[] op = null;
		if (filters != null) {
			op = XSBFilterWithOp.deSerialize(filters);
		}
		// Only the filters restrict this criteria; sort, paging and language are left empty.
		AlertSearchCriteria sC = AlertControllerHelper.getAlertSearchCriteria(new XSBFilters(op), null, null, policyDAO,
		        jobDAO, storageDAO, authorize, 0, 0, null, null);
		alertService.deleteAlerts(sC);

	}
	
	/**
	 * Applies the changes in the body to one alert and returns the alert the service hands back.
	 */
	@ApiOperation(value = AlertController.Documentation.Operations.UPDATE_BY_ID)
	@RequestMapping(method = RequestMethod.PUT, value = "/message/{alertId}")
	public HttpEntity<AlertDetailResource> updateAlert(@RequestBody Alert alert, @PathVariable String alertId){
		NotificationService alertService = notificationSvcFactory.getService();	
		alertService.setSessionIdentifier(securityHelper.getSessionId());

		AlertDTO update = this.alertDetailResourceAssembler.toUpdate(alert);
		update = alertService.updateAlert(alertId, update);
		return new ResponseEntity<>(this.alertDetailResourceAssembler.toResource(update), HttpStatus.OK);
	}
	
	/**
	 * Applies one update to every alert matching the filter and returns the resulting list built
	 * by the assembler.
	 */
	@ApiOperation(value = AlertController.Documentation.Operations.UPDATE_ALL)
	@RequestMapping(method = RequestMethod.PUT, value = "/message")
	public HttpEntity<AlertsResource> updateAlerts(@RequestBody Alert alert, @RequestParam(value="filter", required = false) String filters, @RequestParam(required = false) Map<String, Object> params){
		NotificationService notificationService = notificationSvcFactory.getService();
		notificationService.setSessionIdentifier(securityHelper.getSessionId());
		XSBFilterWithOp[] op = null;
		if(filters != null){
			op = XSBFilterWithOp.deSerialize(filters);
		}
		AlertSearchCriteria sC = AlertControllerHelper.getAlertSearchCriteria(new XSBFilters(op), null, null, policyDAO, jobDAO, storageDAO, authorize, 0, 0, getLangType(securityHelper, params), logMessageDAO);

		AlertDTO update = this.alertDetailResourceAssembler.toUpdate(alert);
		AlertsResource alertResource = alertsResourceAssembler.toResource(notificationService, sC, update, params, true, translator);
		return new ResponseEntity<>(alertResource, HttpStatus.OK);
	}
	
	/**
	 * Starts from the session locale; a langType request parameter overrides it and is written
	 * back to the session. The result is upper-cased, so session "en" with langType=de returns
	 * "DE" and stores "DE". With neither value present, it returns null.
	 */
	public String getLangType(SecurityHelper securityHelper, Map<String, Object> params) {

		String langType = null;

		if (securityHelper != null && securityHelper.getSessionData() != null) {
			langType = securityHelper.getSessionData().getUserLocale();
		}

		String lang = processParam(params, LANGTYPE);

		// Set the locale if it is passed to this method
		if (lang != null) {
			langType = lang.toUpperCase();

			// This write needs session data to be present whenever langType is supplied.
			securityHelper.getSessionData().setUserLocale(langType);
		}

		// Also upper-cases a value that came only from the session.
		if (langType != null) {
			langType = langType.toUpperCase();
		}

		return langType;
	}
	
	/**
	 * Null for a null map, null key or absent key; present values are cast to String.
	 */
	public String processParam(Map<String, Object> params, String key) {

		if (params == null || key == null) {
			return null;
		}

		return params.containsKey(key) ? (String) params.get(key) : null;
	}
	
	/**
	 * Any exception while reading session data is swallowed, leaving the value null. The locale is
	 * returned as stored, without upper-casing.
	 */
	public String checkLangType(){
		String langType = null;
		String sessionId = null;
				
		try {
			if (securityHelper != null && securityHelper.getSessionData() != null) {
				langType = securityHelper.getSessionData().getUserLocale();
				sessionId = securityHelper.getSessionId();
			}
		} catch (Exception e) {
		}	

		LOGGER.debug("alertapi: sessionid=" + sessionId + ", langtype=" + langType);
		return langType;
	}
	
	/**
	 * Answers OPTIONS on any path under this controller with a fixed Allow header and an empty
	 * body.
	 */
	@ApiIgnore 
	@RequestMapping(value = "/**", method = RequestMethod.OPTIONS)
    public HttpEntity handleOptionsRequest() {
        HttpHeaders headers = new HttpHeaders();
        headers.add("Allow", "GET, HEAD, POST, OPTIONS");
 
        return new ResponseEntity<Object>(headers, HttpStatus.OK);
    }
	
	/**
	 * Throws AlertPermissionDeniedException with the given message unless the current session
	 * belongs to the native admin user.
	 */
	private void assertNativeAdminUser(String message) {
		if (!securityHelper.isNativeAdminUser())
			throw new AlertPermissionDeniedException(message);
		}	

}
