package com.melrotra.dp.xsb.api.endeavour.preference.controller;

import com.mangofactory.swagger.annotations.ApiIgnore;
import com.melrotra.dp.xsb.api.commons.base.BaseController;
import com.melrotra.dp.xsb.api.commons.base.Sorters;
import com.melrotra.dp.xsb.api.endeavour.preference.domain.PreferenceRecordDoesNotExistException;
import com.melrotra.dp.xsb.api.endeavour.preference.rbac.Authorizer;
import com.melrotra.dp.xsb.api.endeavour.preference.resource.Converter;
import com.melrotra.dp.xsb.api.endeavour.preference.resource.PreferenceResource;
import com.melrotra.dp.xsb.api.endeavour.preference.resource.PreferenceResourceAssembler;
import com.melrotra.dp.xsb.api.endeavour.preference.resource.PreferencesAggregateResource;
import com.melrotra.dp.xsb.api.endeavour.preference.resource.PreferencesAggregateResourceAssembler;
import com.melrotra.dp.xsb.api.endeavour.preference.resource.PreferencesResource;
import com.melrotra.dp.xsb.api.endeavour.preference.resource.PreferencesResourceAssembler;
import com.melrotra.dp.xsb.commons.XSBFilterWithOp;
import com.melrotra.dp.xsb.commons.XSBFilters;
import com.melrotra.dp.xsb.commons.utility.HostUtils;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dto.PreferenceDTO;
import com.melrotra.dp.xsb.persistence.dto.PreferenceInfo;
import com.melrotra.dp.xsb.persistence.dto.PreferenceSearchCriteria;
import com.melrotra.dp.xsb.service.commons.security.SecurityHelper;
import com.melrotra.dp.xsb.service.preference.PreferenceService;
import com.melrotra.dp.xsb.service.preference.PreferenceServiceFactory;
import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;
import com.wordnik.swagger.annotations.ApiParam;

import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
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

/**
 * Preference controller.
 */
@Api(value = PreferenceController.Documentation.TITLE)
@Controller
public class PreferenceController extends BaseController {

	/** Logger. */
	private final static Logger logger = LoggerFactory.getLogger(PreferenceController.class);
	private static final String LANGTYPE = "langType";
	private static final String  RESET = "reset";
	
	/** The preference resource assembler. */
	@Autowired
	private PreferenceResourceAssembler preferenceResourceAssembler;

	/** The preferences resource assembler. */
	@Autowired
	private PreferencesResourceAssembler preferencesResourceAssembler;

	/** The preference aggregate resource assembler. */
	@Autowired
	private PreferencesAggregateResourceAssembler preferencesAggregateResourceAssembler;

	/** The preference service factory. */
	@Autowired
	private PreferenceServiceFactory preferenceSvcFactory;
	
	/** The security helper. */
	@Autowired
	private SecurityHelper securityHelper;
	
	/** The converter. */
	@Autowired
	private Converter converter;
	
	@Autowired
	private Authorizer authorizer;

	/**
	 * Instantiates a new preference controller.
	 */
	public PreferenceController() {
		super();
	}

	/**
	 * @param preferenceSvcFactory the preferenceSvcFactory to set
	 */
	public void setPreferenceServiceFactory(final PreferenceServiceFactory preferenceSvcFactory) {
		this.preferenceSvcFactory = preferenceSvcFactory;
	}
	
	/**
	 * @param securityHelper the securityHelper to set
	 */
	public void setSecurityHelper(final SecurityHelper securityHelper) {
		this.securityHelper = securityHelper;
	}
	
	/**
	 * @param converter the converter to set
	 */
	public void setConverter(final Converter converter) {
		this.converter = converter;
	}

	/**
	 * Return all the available preferences from the database.
	 * 
	 * @param filters
	 *            The filters to apply (can be empty)
	 * @param sort
	 *            The sorter to apply (can be empty)
	 * @param params
	 *            The parameters to be used in search
	 * @return the list of preferences in JSON format
	 */
	@ApiOperation(Documentation.Operations.FIND_ALL)
	@RequestMapping(method = RequestMethod.GET, value ="/")
	public HttpEntity<PreferencesResource> getPreferences(
			@RequestParam(value = "filter", required = false) final String filters,
			@RequestParam(value = "sort", required = false) final Sorters sort,
			@RequestParam(required = false) Map<String, Object> params)  
	{
		// Check language
		checkLangType();
		PreferenceService preferenceService = this.preferenceSvcFactory.getService();
		preferenceService.setSessionIdentifier(this.securityHelper.getSessionId());
		
		// Get all preferences, filter out if docker deployment
		XSBFilterWithOp[] op = null;
		LinkedList<XSBFilterWithOp> customFilters = new LinkedList<XSBFilterWithOp>();
		
		if (filters != null) { // passed in parameter
			op = XSBFilterWithOp.deSerialize(filters);
			for (XSBFilterWithOp filter : op) {
				customFilters.add(filter);
			}
		}
		
		if (HostUtils.isDockerDeployment()) { // Filter it out
			XSBFilterWithOp dockerFilter = new XSBFilterWithOp ("nameKey", "<>", "pref.logging.alertInSystemLogMessage");
			customFilters.add(dockerFilter);
		}
		
		if (customFilters.size() == 0) {
			op = null;
		}
		else {
			op = new XSBFilterWithOp [customFilters.size()];
			op = customFilters.toArray(op);
		}
		XSBFilters xsbFilters = new XSBFilters(op);
		
		final PreferenceSearchCriteria prefSearchCriteria = converter.getSearchCriteria(xsbFilters, sort, params);
		final PreferencesResource prefResource = preferencesResourceAssembler.toResource(preferenceService, prefSearchCriteria, params, true, getLangType(securityHelper, params));
				
		return new ResponseEntity<PreferencesResource>(prefResource, HttpStatus.OK);

	}

	/**
	 * Retrieve a list of preferences that have the specified aggregation criteria.
	 * 
	 * @param request
	 *            The request data.
	 * @param params
	 *            The parameters to be used in search.
	 * @param locale
	 *            The locale.
	 * @return The preferences aggregated according to the request
	 */
	@ApiOperation(Documentation.Operations.AGGREGATE)
	@RequestMapping(method = RequestMethod.POST, value = "/aggregate")
	public HttpEntity<PreferencesAggregateResource> aggregate(
			@RequestBody final Map<String, Object> request,
			@RequestParam(required = false) final Map<String, Object> params,
			Locale locale) 
	{
		authorizer.assertViewPermissions();
		PreferenceService preferenceService = this.preferenceSvcFactory.getService();
		preferenceService.setSessionIdentifier(this.securityHelper.getSessionId());
		logger.info("POST preference aggregation");
		PreferencesAggregateResource resource
				= preferencesAggregateResourceAssembler.toResource(preferenceService, params, request, locale);
		if (resource == null) {
			return new ResponseEntity<PreferencesAggregateResource>(HttpStatus.BAD_REQUEST);
		}
		return new ResponseEntity<PreferencesAggregateResource>(resource, HttpStatus.OK);

	}

	/**
	 * Retrieve a single preference associated with the specified key.
	 * 
	 * @param preferenceKey
	 *            The preference key
	 * @param params
	 *            extra parameters
	 * @return preference from database
	 */
	@ApiOperation(Documentation.Operations.FIND_BY_ID)
	@RequestMapping(method = RequestMethod.GET, value = "/{preferenceKey}")
	public HttpEntity<PreferenceResource> getPreference(
			@PathVariable final String preferenceKey,
			@RequestParam(required = false) final Map<String, Object> params) {

		// Check language
		checkLangType();
		PreferenceService preferenceService = this.preferenceSvcFactory.getService();
		preferenceService.setSessionIdentifier(this.securityHelper.getSessionId());
		
		PreferenceDTO preferenceDTO;
		
		try {
			preferenceDTO = preferenceService.get(preferenceKey);
			return new ResponseEntity<PreferenceResource>(preferenceResourceAssembler.toResource(preferenceService, preferenceDTO, getLangType(securityHelper, params)), HttpStatus.OK);
		} catch (XSBRecordDoesNotExistException e) {
			PreferenceRecordDoesNotExistException ex = new PreferenceRecordDoesNotExistException(null, e);
			ex.setParams(new String[] { preferenceKey });
			throw ex;	
		}
	}
	
    /**
     * Actions on Preference, now support reset value function.
     * 
     * @param preference The preference.
     * @param preferenceKey The preference key.
     * @param params extra parameters.
     * @param action the action param
     * @return the preference entity
     */
    @ApiOperation(Documentation.Operations.PERFORM_ACTION_BY_ID)
    @RequestMapping(method = RequestMethod.POST, value = "/{preferenceKey}")
    public HttpEntity<PreferenceResource> actionPreference(
            @ApiParam(allowableValues = RESET) @RequestBody final PreferenceInfo preference,
            @PathVariable final String preferenceKey,
            @RequestParam String action,
            @RequestParam(required = false) final Map<String, Object> params)  {
    	authorizer.assertViewPermissions();
        PreferenceService preferenceService = this.preferenceSvcFactory.getService();
        preferenceService.setSessionIdentifier(this.securityHelper.getSessionId());
        
        PreferenceDTO prefDTO = null;
        
        try {
            prefDTO = preferenceService.get(preferenceKey);
        } catch (XSBRecordDoesNotExistException e) {
            PreferenceRecordDoesNotExistException ex = new PreferenceRecordDoesNotExistException(null, e);
            ex.setParams(new String[] { preferenceKey });
            throw ex;    
        }
                
        if (RESET.equals(action)) {
            // Reset to default
            try {
                // Only support reset now
                PreferenceDTO update = new PreferenceDTO();
                update.updateValueValue(null);
                PreferenceDTO preferenceDTO = preferenceService.update(preferenceKey, update);
                return new ResponseEntity<PreferenceResource>(preferenceResourceAssembler.toResource(preferenceService, preferenceDTO, getLangType(securityHelper, params)), HttpStatus.OK);
            } catch (XSBRecordDoesNotExistException e) {
                PreferenceRecordDoesNotExistException ex = new PreferenceRecordDoesNotExistException(null, e);
                ex.setParams(new String[] { preferenceKey });
                throw ex;
            }
        } else {
            return new ResponseEntity<PreferenceResource>(preferenceResourceAssembler.toResource(null, prefDTO, getLangType(securityHelper, params)), HttpStatus.OK);
        }
    }

	/**
	 * Update an existing preference.
	 * 
	 * @param preference
	 *            preference object to be modified
	 * @param preferenceKey
	 *            The preference key.
	 * @param params
	 *            extra parameters
	 * 
	 * @return the preference entity
	 */
	@ApiOperation(Documentation.Operations.UPDATE_BY_ID)
	@RequestMapping(method = RequestMethod.PUT, value = "/{preferenceKey}")
	public HttpEntity<PreferenceResource> updatePreference(
			@RequestBody final PreferenceInfo preference,
			@PathVariable final String preferenceKey,
			@RequestParam(required = false) final Map<String, Object> params) {

		authorizer.assertViewPermissions();
		PreferenceService preferenceService = this.preferenceSvcFactory
				.getService();
		preferenceService.setSessionIdentifier(this.securityHelper
				.getSessionId());
		PreferenceDTO prefDTO = null;
		// Check preference record existence
		try {
			prefDTO = preferenceService.get(preferenceKey);
		} catch (XSBRecordDoesNotExistException e) {
			PreferenceRecordDoesNotExistException ex = new PreferenceRecordDoesNotExistException(
					null, e);
			ex.setParams(new String[] { preferenceKey });
			throw ex;
		}

		// Prepare the preference to be updated
		PreferenceDTO update = converter.toUpdateDTO(preferenceKey, prefDTO, preference);

		// Update preference value using the new value
		PreferenceDTO preferenceDTO = null;
		try {
			preferenceDTO = preferenceService.update(preferenceKey, update);
			return new ResponseEntity<PreferenceResource>(
					preferenceResourceAssembler.toResource(
							preferenceService, preferenceDTO,
							getLangType(securityHelper, params)), HttpStatus.OK);
		} catch (XSBRecordDoesNotExistException e) {
			PreferenceRecordDoesNotExistException ex = new PreferenceRecordDoesNotExistException(
					null, e);
			ex.setParams(new String[] { preferenceKey });
			throw ex;
		}
	}
	
	/**
     * Get Language type.
     * 
     * @param securityHelper the security helper
     * @param params extra parameters
     * @return the lang type
     */
	public String getLangType(SecurityHelper securityHelper, Map<String, Object> params) {
    	String langType  = null;
    	
    	// Get lang type from session data
    	if ((securityHelper != null) && (securityHelper.getSessionData() != null)) {
    		langType = securityHelper.getSessionData().getUserLocale();
    	}
    	
    	// Check if parameter is passed in.
    	String lang = processParam(params, LANGTYPE);
    	if (lang != null) {
    		langType = lang.toUpperCase();
    		if ((securityHelper != null) && (securityHelper.getSessionData() != null)) {
    			securityHelper.getSessionData().setUserLocale(langType);
    		}
    	}
    	
    	// Convert to upper case
    	if (langType != null) {
    		langType = langType.toUpperCase();
    	}
    	    	
    	return langType;
    }
    
	/**
	 * Get Language type without extra parameters.
	 * 
	 * @param securityHelper the security helper
	 * @return the lang type
	 */
	public String getLangType(SecurityHelper securityHelper) {
		return getLangType(securityHelper, null);
	}
	
	/**
	 * Get value of parameter.
	 * 
	 * @param params extra parameters
	 * @param key key value
	 * @return the parameter value, or null if the parameters or the key are missing
	 */
    public String processParam(Map<String, Object> params, String key) {
    	if ((params == null) || (key == null)) {
    		return null;
    	}
    	else if (params.containsKey(key)) {
        	return (String) params.get(key);
        } else { // Key does not exist
        	return null;
        }
    }
    
    /**
	 * Tracking session and lang type.
	 * 
	 * @return the lang type of the session
	 */
	public String checkLangType()
	{
		String langType = null;
		String sessionId = null;
		
		try {
			if ((this.securityHelper != null) && (this.securityHelper.getSessionData() != null) ){
				langType = this.securityHelper.getSessionData().getUserLocale();
				sessionId = securityHelper.getSessionId();
			}  }
			catch (Exception ignore) {
		}
		
		logger.debug("preferenceapi: sessionid=" + sessionId + ", langtype=" + langType);
		
		return langType;
	}

    /**
     * Handling Options Request.
     * 
     * @return the headers listing the allowed methods
     */
    @ApiIgnore
    @RequestMapping(value = "/**", method = RequestMethod.OPTIONS)
	public HttpEntity handleOptionsRequest() {
		HttpHeaders headers = new HttpHeaders();
        headers.add("Allow", "GET, HEAD, POST, OPTIONS");
        return new ResponseEntity(headers, HttpStatus.OK );
    }
    
	/**
	 * Constants used for the docs generation.
	 */
	public static final class Documentation {

		public static final String TITLE = "API_DOCUMENTATION_OPERATIONS_PREFERENCE_TITLE";

		/**
		 * Documentation for {@link PreferenceController} 's operations.<br>
		 * The values must match a message key in i18n files.
		 */
		private static final class Operations {
			
			public static final String FIND_ALL = "<$key:API_DOCUMENTATION_OPERATIONS_PREFERENCE_FIND_ALL$>";
			public static final String FIND_BY_ID = "<$key:API_DOCUMENTATION_OPERATIONS_PREFERENCE_FIND_BY_ID$>";
			public static final String AGGREGATE = "<$key:API_DOCUMENTATION_OPERATIONS_PREFERENCE_AGGREGATE$>";
			public static final String ADD = "<$key:API_DOCUMENTATION_OPERATIONS_PREFERENCE_ADD$>";
			public static final String PERFORM_ACTION_BY_ID = "<$key:API_DOCUMENTATION_OPERATIONS_PREFERENCE_PERFORM_ACTION_BY_ID$>";
			public static final String UPDATE_BY_ID = "<$key:API_DOCUMENTATION_OPERATIONS_PREFERENCE_UPDATE_BY_ID$>";
			public static final String DELETE_BY_ID = "<$key:API_DOCUMENTATION_OPERATIONS_PREFERENCE_DELETE_BY_ID$>";
		}
	};
}
