/*
 * Exposes site records as JSON over HTTP, letting callers list, fetch, create, update and delete
 * sites, and read which resource providers are enlisted for a site. Each handler reads or writes
 * through SiteStore and turns the result into a response resource with one of the assemblers.
 * Create and update first pass throttle input through checkSiteRates, which throws
 * SiteInvalidInputException on the first bad value before anything is stored. Provider views go
 * through SiteRbac so that only entries the caller may view are returned. Each GET handler first
 * calls checkLangType, which only reads and logs the session locale, and
 * SiteControllerExceptionHandler maps thrown exceptions to HTTP error responses.
 */
package com.melrotra.dp.xsb.api.site.controller;

import com.mangofactory.swagger.annotations.ApiIgnore;
import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.commons.base.CommonPropertyEditor;
import com.melrotra.dp.xsb.api.commons.base.Embed;
import com.melrotra.dp.xsb.api.commons.base.JsonFilters;
import com.melrotra.dp.xsb.api.commons.base.Sorters;
import com.melrotra.dp.xsb.api.site.domain.Site;
import com.melrotra.dp.xsb.api.site.domain.SiteCreateAndModifyParams;
import com.melrotra.dp.xsb.api.site.domain.SiteRbac;
import com.melrotra.dp.xsb.api.site.domain.SiteStore;
import com.melrotra.dp.xsb.api.site.exception.SiteInvalidInputException;
import com.melrotra.dp.xsb.api.site.resource.ResourceProviderResource;
import com.melrotra.dp.xsb.api.site.resource.ResourceProvidersAssembler;
import com.melrotra.dp.xsb.api.site.resource.ResourceProvidersResource;
import com.melrotra.dp.xsb.api.site.resource.SiteResource;
import com.melrotra.dp.xsb.api.site.resource.SiteResourceAssembler;
import com.melrotra.dp.xsb.api.site.resource.SitesResource;
import com.melrotra.dp.xsb.api.site.resource.SitesResourceAssembler;
import com.melrotra.dp.xsb.commons.html.HtmlUtil;
import com.melrotra.dp.xsb.persistence.dto.Throttle;
import com.melrotra.dp.xsb.service.commons.ResourceProviderInfo;
import com.melrotra.dp.xsb.service.commons.ResourceProviderListener;
import com.melrotra.dp.xsb.service.commons.security.SecurityHelper;
import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.validation.Valid;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.validation.Validator;
import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.InitBinder;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * Controller that handles "site" resources.
 */
@Controller
@RequestMapping(produces = "application/json;charset=UTF-8")
@Api(value = SiteController.Documentation.TITLE)
public class SiteController {

    private static final Logger logger = LoggerFactory.getLogger(SiteController.class);

    @Autowired
    private SiteStore siteStore;

    @Autowired
    private SiteResourceAssembler siteResourceAssembler;

    @Autowired
    private SitesResourceAssembler sitesResourceAssembler;

    @Autowired
    private ResourceProvidersAssembler resourceProvidersAssembler;

    @Autowired
    private Validator validator;

    @Autowired
    private ResourceProviderListener resourceProviderListener;

    @Autowired
    private SiteRbac rbac;
    
    /**
     * Set by injection or through setSecurityHelper; checkLangType copes with it being null.
     */
    @Autowired
    private SecurityHelper securityHelper;

    @InitBinder
    public void initBinder(WebDataBinder binder) {
        binder.setValidator(validator);
        binder.registerCustomEditor(Embed.class, new CommonPropertyEditor(Embed.class));
        binder.registerCustomEditor(JsonFilters.class, new CommonPropertyEditor(JsonFilters.class));
        binder.registerCustomEditor(Sorters.class, new CommonPropertyEditor(Sorters.class));
    }

    /**
     * <p>
     * Returns a list of all defined sites.
     * </p>
     */
    @ApiOperation(value = Documentation.Operations.FIND_ALL)
    @RequestMapping(method = RequestMethod.GET, value = "/", produces = "application/json;charset=UTF-8")
    public HttpEntity<SitesResource> getSites(HttpServletRequest request,
            @RequestParam(required = false, value = "filter") JsonFilters filters,
            @RequestParam(required = false, value = "sort") Sorters sort,
            @RequestParam(required = false, value = "embed") Embed embed,
            @RequestParam(required = false, value = "hasStorage") Boolean hasStorage,
            @RequestParam(required = false) Map<String, Object> requestParams,
            @RequestParam(required = false, value = "excludeDemo") Boolean excludeDemo) {

        checkLangType();
        // An unnamed Map @RequestParam collects every query parameter, so requestParams also holds
        // the raw filter, sort and embed strings. The parsed sort and embed objects are then set
        // on the options explicitly.
        BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams);
        queryOptions.setSorters(sort);
        queryOptions.setEmbed(embed);

        // hasStorage may be null when the parameter is absent, and it is passed through unchanged
        // for SiteStore to interpret.
        List<Site> sites = siteStore.getAll(hasStorage);

        // Ignore demo site while excludeDemo is 'true'
        if (excludeDemo != null && excludeDemo) {
            // Removing an element shifts the later ones left, so i is decremented to check the
            // same index again. For [demo, demo, A] the loop removes at 0, goes back to 0, removes
            // again and ends with [A]. The list returned by siteStore is changed in place.
            for (int i = 0; i < sites.size(); i++) {
                if (sites.get(i).isDemo()) {
                    sites.remove(i);
                    i--;
                }
            }
        }
        // The JSON filters are not given to siteStore.getAll; they go only to the assembler,
        // together with the sort and embed options.
        final SitesResource resource = sitesResourceAssembler.toResource(request, sites, filters, queryOptions);
        return new ResponseEntity<SitesResource>(resource, HttpStatus.OK);
    }

    /**
     * <p>
     * Gets a data site by unique ID.
     * </p>
     * 
     * @param siteId
     *            the site ID
     */
    @ApiOperation(value = Documentation.Operations.FIND_BY_ID)
    @RequestMapping(method = RequestMethod.GET, value = "/{siteId}", produces = "application/json;charset=UTF-8")
    public HttpEntity<SiteResource> getSite(HttpServletRequest request, @PathVariable String siteId) {
        checkLangType();
        // Any exception siteStore throws for an unknown id propagates to the exception handler.
        final Site site = siteStore.get(siteId);
        final SiteResource resource = siteResourceAssembler.toResource(request, site);
        return new ResponseEntity<SiteResource>(resource, HttpStatus.OK);
    }

    /**
     * <p>
     * Create a new site and writes it to the data store.
     * </p>
     */
    @ApiOperation(value = Documentation.Operations.CREATE)
    @RequestMapping(method = RequestMethod.POST, value = "/", produces = "application/json;charset=UTF-8")
    public HttpEntity<SiteResource> createSite(HttpServletRequest request,
            @RequestBody @Valid SiteCreateAndModifyParams siteCreateParams) {
        // Populate a site object from the incoming createParams.
        Site site = new Site();
        // The name is passed through HtmlUtil.clean before it is stored, while the description is
        // stored exactly as sent.
        site.setName(HtmlUtil.clean(siteCreateParams.getName()));
        site.setDescription(siteCreateParams.getDescription());
        site.setDefaultSite(siteCreateParams.getDefaultSite());

        // A null throttle list is kept as null. Otherwise any invalid rate or schedule aborts the
        // request here, before siteStore.create runs.
        site.setThrottles(checkSiteRates(siteCreateParams.getThrottles()));
        site.setLoadBalanceRatio(siteCreateParams.getLoadBalanceRatio());
        // A ratio missing from the body defaults to 50.
        if (site.getLoadBalanceRatio() == null) {
            site.setLoadBalanceRatio(50);
        }

        // A null storage type and an empty one both become "NONE".
        if (siteCreateParams.getStorageType() != null && !siteCreateParams.getStorageType().isEmpty()) {
            site.setStorageType(siteCreateParams.getStorageType());
        } else {
            site.setStorageType("NONE");
        }

        // Create the new site in the data store.
        final String id = siteStore.create(site);

        // Return the newly created site in the response.
        site = siteStore.get(id);
        // The site was re-read by its new id just above, so the response shows what the store
        // saved, including the id, rather than the locally built object. The status is 201.
        final SiteResource resource = siteResourceAssembler.toResource(request, site);
        return new ResponseEntity<SiteResource>(resource, HttpStatus.CREATED);
    }

    /**
     * Checks each throttle's rate and schedules and returns the same list, so callers can hand it
     * straight to the setter. The first bad entry throws SiteInvalidInputException, and no later
     * entry is checked.
     */
    private List<Throttle> checkSiteRates(List<Throttle> throttles) {
        if (throttles != null) {
            for (Throttle t : throttles) {
                this.assertPositiveNumber(t.getRate());
                this.assertPositiveSchedules(t);
            }
        }
        return throttles;
    }

    /**
     * A throttle with a null schedule list passes.
     */
    private void assertPositiveSchedules(Throttle throttle) {
        if (throttle.getSchedules() != null) {
            for (Throttle.Schedule sched : throttle.getSchedules()) {
                this.assertPositiveSchedule(sched);
            }
        }
    }
    
    private void assertPositiveSchedule(Throttle.Schedule sched) {
        // A null start or end fails as well as a negative one. Zero passes, and start is not
        // compared with end, so start 10 with end 5 is accepted.
        if (sched.getEnd() == null || sched.getStart() == null || sched.getEnd() < 0 || sched.getStart() < 0) {
            throw new SiteInvalidInputException("Throttle schedule start and end time must be a positive number");
        }
    }

    private void assertPositiveNumber(String value) {
        // Any string that Long.parseLong accepts and that does not begin with '-' passes, so "0"
        // and "+5" pass. "-1", "1.5", "abc" and values beyond Long.MAX_VALUE fail. The parsed
        // value is thrown away; only the check matters.
        if ((value == null) || (value.startsWith("-"))) {
            throw new SiteInvalidInputException("Throttle rate must be a positive number");
        } else {
            try {
                Long.parseLong(value);
            } catch (NumberFormatException e) {
                throw new SiteInvalidInputException("Throttle rate must be a positive number");
            }
        }
    }

    /**
     * <p>
     * Updates a site in the datastore, identified by the supplied Id.
     * </p>
     * 
     * @param siteId
     *            the site ID
     * @param siteModifyParams
     *            the values to change
     */
    @ApiOperation(value = Documentation.Operations.UPDATE_BY_ID)
    @RequestMapping(method = RequestMethod.PUT, value = "/{siteId}", produces = "application/json;charset=UTF-8")
    public HttpEntity<SiteResource> updateSite(HttpServletRequest request, @PathVariable String siteId,
            @RequestBody @Valid SiteCreateAndModifyParams siteModifyParams) {

        // Retrieve the site from the data store identified by the site siteId.
        Site site = siteStore.get(siteId);

        // Only apply the parameters that were supplied
        if (siteModifyParams.getName() != null){
        	// Only fields sent as non-null change, and the name is cleaned the same way as on
        	// create. A null throttle list leaves the stored throttles as they are, and a non-null
        	// one is validated first.
        	site.setName(HtmlUtil.clean(siteModifyParams.getName()));
        }
        if (siteModifyParams.getDescription() != null){
        	site.setDescription(siteModifyParams.getDescription());
        }
        if (siteModifyParams.getDefaultSite() != null){
        	site.setDefaultSite(siteModifyParams.getDefaultSite());
        }
        if (siteModifyParams.getThrottles() != null){
        	site.setThrottles(checkSiteRates(siteModifyParams.getThrottles()));
        }
        if (siteModifyParams.getLoadBalanceRatio() != null){
        	site.setLoadBalanceRatio(siteModifyParams.getLoadBalanceRatio());
        }
        if (siteModifyParams.getStorageType() != null){
        	// An empty storage type string is stored as is here, whereas create turns it into
        	// "NONE".
        	site.setStorageType(siteModifyParams.getStorageType());
        }

        siteStore.update(site);

        // Unlike createSite, the response is built from the locally modified object and is not
        // re-read from the store after update.
        final SiteResource resource = siteResourceAssembler.toResource(request, site);

        return new ResponseEntity<SiteResource>(resource, HttpStatus.OK);
    }

    /**
     * <p>
     * Removes from the data store a site resource identified by the supplied Id.
     * </p>
     * 
     * @param siteId
     *            the site ID
     */
    @ApiOperation(value = Documentation.Operations.DELETE_BY_ID)
    @RequestMapping(method = RequestMethod.DELETE, value = "/{siteId}", produces = "application/json;charset=UTF-8")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void deleteSite(@PathVariable String siteId) {

        // On success @ResponseStatus gives 204 with no body; any exception from the store goes to
        // the exception handler instead.
        siteStore.delete(siteId);
    }

    /**
     * <p>
     * Gets a list of resource providers for a site.
     * </p>
     * 
     * @param siteId
     *            the site ID
     */
    @ApiOperation(value = Documentation.Operations.FIND_RESOURCE_PROVIDERS_BY_ID)
    @RequestMapping(method = RequestMethod.GET, value = "/{siteId}/resourceprovider", produces = "application/json;charset=UTF-8")
    public HttpEntity<ResourceProvidersResource> getResourceProviders(@PathVariable String siteId) {

        checkLangType();

        // The filter works on a copy rather than on the list that the listener returned.
        final List<ResourceProviderInfo> providers = new ArrayList<ResourceProviderInfo>(
                resourceProviderListener.getResourceProviders());

        // new Long(siteId) throws NumberFormatException when siteId is not a whole number, so only
        // numeric ids reach the permission filter.
        final ResourceProvidersResource resource = resourceProvidersAssembler.toResource(
                /* returning a list of providers that satisfies user's site-view permission */
                rbac.filterPermission(providers, new Long(siteId)), siteId);

        return new ResponseEntity<ResourceProvidersResource>(resource, HttpStatus.OK);
    }

    /**
     * <p>
     * Gets a resource provider for a site.
     * </p>
     * 
     * @param siteId
     *            the site ID
     * @param providerId
     *            the resource provider ID
     */
    @ApiOperation(value = Documentation.Operations.FIND_RESOURCE_PROVIDERS_BY_ID_AND_RESOURCE_PROVIDER_ID)
    @RequestMapping(method = RequestMethod.GET, value = "/{siteId}/resourceprovider/{providerId}", produces = "application/json;charset=UTF-8")
    public HttpEntity<ResourceProviderResource> getResourceProvider(@PathVariable String siteId,
            @PathVariable String providerId) {

    	checkLangType();
    	
        final ResourceProviderInfo provider = resourceProviderListener.getResourceProvider(providerId);

        /*
         * Requires site view or limited system view permission on the resource provider's path for this site
         */
        rbac.assertPermission(provider.getRbacPath(siteId), new String[] { "site.view", "system.limitedview" });

        /*
         * Filter on list of providers for a site that satisfy user's site-view permission
         */
        final List<ResourceProviderInfo.Enlisted> enlisted = rbac.filterPermission(provider, "site.view", new Long(
                siteId));

        // The response pairs the provider with only those enlisted entries that passed the
        // site.view filter, after assertPermission above let the request through.
        final ResourceProviderResource resource = resourceProvidersAssembler.toResource(provider, enlisted, siteId);

        return new ResponseEntity<ResourceProviderResource>(resource, HttpStatus.OK);
    }

    public static final class Documentation {
        public static final String TITLE = "API_DOCUMENTATION_OPERATIONS_SITE_TITLE";

        private static final class Operations {
            public static final String FIND_ALL = "<$key:API_DOCUMENTATION_OPERATIONS_SITE_FIND_ALL$>";
            public static final String FIND_BY_ID = "<$key:API_DOCUMENTATION_OPERATIONS_SITE_FIND_BY_ID$>";
            public static final String CREATE = "<$key:API_DOCUMENTATION_OPERATIONS_SITE_CREATE$>";
            public static final String UPDATE_BY_ID = "<$key:API_DOCUMENTATION_OPERATIONS_SITE_UPDATE_BY_ID$>";
            public static final String DELETE_BY_ID = "<$key:API_DOCUMENTATION_OPERATIONS_SITE_DELETE_BY_ID$>";
            public static final String FIND_RESOURCE_PROVIDERS_BY_ID = "<$key:API_DOCUMENTATION_OPERATIONS_SITE_FIND_RESOURCE_PROVIDERS_BY_ID$>";
            public static final String FIND_RESOURCE_PROVIDERS_BY_ID_AND_RESOURCE_PROVIDER_ID = "<$key:API_DOCUMENTATION_OPERATIONS_SITE_FIND_RESOURCE_PROVIDERS_BY_ID_AND_RESOURCE_PROVIDER_ID$>";
        }
    }
    
    // Looks up, logs and returns the language type of the current session, if any.
    public String checkLangType() {
    	String langType = null;
    	// Any exception while reading session data is swallowed, so a missing or broken session
    	// never fails the request. langType then stays null, and null is what gets logged and
    	// returned.
    	try {
			if (securityHelper != null && securityHelper.getSessionData() != null ){
	    		langType = securityHelper.getSessionData().getUserLocale();
			}
			
		} catch (Exception e) {
			// ignored, the language type stays unknown
		}
    	logger.debug("siteapi: langtype="+langType);
    	return langType;
    }

	public SecurityHelper getSecurityHelper() {
		return securityHelper;
	}

	/**
	 * Lets the helper be replaced after injection.
	 */
	public void setSecurityHelper(SecurityHelper securityHelper) {
		this.securityHelper = securityHelper;
	}
	
	//Handle the OPTIONS HTTP request and allow the methods supported on this API
	@ApiIgnore
    @RequestMapping(value = "/**", method = { RequestMethod.OPTIONS }, produces = "application/json;charset=UTF-8")
	public HttpEntity handleOptionsRequest(){
		// Answers OPTIONS for any path under this controller with an empty body and a fixed Allow
		// header, without looking at which path was asked for.
		HttpHeaders headers = new HttpHeaders();
		headers.add("Allow", "GET, HEAD, POST, PUT, OPTIONS");
		return new ResponseEntity<Object>(headers, HttpStatus.OK);
	}

}
