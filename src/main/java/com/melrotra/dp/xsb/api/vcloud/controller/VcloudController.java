/*
 * Serves a REST API over registered vCloud endpoints. It creates, reads, updates and deletes the
 * registrations through VcloudRegistar, and it lets clients browse each endpoint's organizations,
 * virtual data centers, vApps, VMs and VM disks. Each browse handler logs the caller's locale,
 * checks read permission for the vcloudId and gets a logged-in VcloudClient from the per-id
 * session cache. It then passes that client and the path ids to a resource assembler that builds
 * the response body. Sessions are opened lazily through getVcloudClient and login, and
 * updateVcloud drops them so the next browse logs in with the new settings.
 */
package com.melrotra.dp.xsb.api.vcloud.controller;

import static org.springframework.hateoas.server.mvc.WebMvcLinkBuilder.linkTo;
import static org.springframework.http.HttpStatus.CREATED;
import static org.springframework.http.HttpStatus.NO_CONTENT;
import static org.springframework.http.HttpStatus.OK;

import com.melrotra.dp.xsb.api.vcloud.domain.Vcloud;
import com.melrotra.dp.xsb.api.vcloud.domain.VcloudRegistar;
import com.melrotra.dp.xsb.api.vcloud.resource.OrgDetailResourceAssembler;
import com.melrotra.dp.xsb.api.vcloud.resource.OrgResource;
import com.melrotra.dp.xsb.api.vcloud.resource.OrgsResource;
import com.melrotra.dp.xsb.api.vcloud.resource.OrgsResourceAssembler;
import com.melrotra.dp.xsb.api.vcloud.resource.VappDetailResourceAssembler;
import com.melrotra.dp.xsb.api.vcloud.resource.VappResource;
import com.melrotra.dp.xsb.api.vcloud.resource.VappsResource;
import com.melrotra.dp.xsb.api.vcloud.resource.VappsResourceAssembler;
import com.melrotra.dp.xsb.api.vcloud.resource.VcloudDetailResource;
import com.melrotra.dp.xsb.api.vcloud.resource.VcloudDetailResourceAssembler;
import com.melrotra.dp.xsb.api.vcloud.resource.VcloudsResource;
import com.melrotra.dp.xsb.api.vcloud.resource.VcloudsResourceAssembler;
import com.melrotra.dp.xsb.api.vcloud.resource.VdcDetailResourceAssembler;
import com.melrotra.dp.xsb.api.vcloud.resource.VdcResource;
import com.melrotra.dp.xsb.api.vcloud.resource.VdcsResource;
import com.melrotra.dp.xsb.api.vcloud.resource.VdcsResourceAssembler;
import com.melrotra.dp.xsb.api.vcloud.resource.VmDetailResource;
import com.melrotra.dp.xsb.api.vcloud.resource.VmDetailResourceAssembler;
import com.melrotra.dp.xsb.api.vcloud.resource.VmDiskDetailResourceAssembler;
import com.melrotra.dp.xsb.api.vcloud.resource.VmDiskResource;
import com.melrotra.dp.xsb.api.vcloud.resource.VmDisksResource;
import com.melrotra.dp.xsb.api.vcloud.resource.VmDisksResourceAssembler;
import com.melrotra.dp.xsb.api.vcloud.resource.VmsResource;
import com.melrotra.dp.xsb.api.vcloud.resource.VmsResourceAssembler;
import com.melrotra.dp.xsb.service.commons.security.SecurityHelper;
import com.melrotra.dp.xsb.vcloudprovider.VcloudProvider;
import com.vmware.vcloud.sdk.VCloudException;
import com.vmware.vcloud.sdk.VcloudClient;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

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
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

@Controller
public class VcloudController {

	private static final Logger logger = LoggerFactory.getLogger(VcloudController.class);
	
	/**
	 * One VcloudClient per vcloudId, shared by all requests, so the map is concurrent. Entries are
	 * added or replaced only in getVcloudClient and removed only in updateVcloud, so
	 * unregisterVcloud does not remove them.
	 */
	private Map<String, VcloudClient> sessions = 
			new ConcurrentHashMap<String, VcloudClient>();
	
	/**
	 * Opens the SDK sessions that login builds from a stored registration.
	 */
	@Autowired
	private VcloudProvider vcloudProvider;
	
	/**
	 * Holds the registrations; its verify*Permission methods are called with the path vcloudId
	 * before the handlers touch that registration.
	 */
	@Autowired
	private VcloudRegistar vcloudRegistar;
	
	@Autowired
	private VcloudsResourceAssembler vcloudsResourceAssembler;
	
	@Autowired
	private OrgsResourceAssembler orgsResourceAssembler;

	@Autowired
	private VdcsResourceAssembler vdcsResourceAssembler;

	@Autowired
	private VappsResourceAssembler vappsResourceAssembler;

	@Autowired
	private VmsResourceAssembler vmsResourceAssembler;

	
	@Autowired
	private VcloudDetailResourceAssembler vcloudDetailResourceAssembler;
	
	@Autowired
	private OrgDetailResourceAssembler orgDetailResourceAssembler;

	@Autowired
	private VdcDetailResourceAssembler vdcDetailResourceAssembler;

	@Autowired
	private VappDetailResourceAssembler vappDetailResourceAssembler;

	@Autowired
	private VmDetailResourceAssembler vmDetailResourceAssembler;

	@Autowired 
	private VmDisksResourceAssembler vmDisksResourceAssembler;
	
	@Autowired 
	private VmDiskDetailResourceAssembler vmDiskDetailResourceAssembler;
	
	@Autowired 
	private SecurityHelper securityHelper;
	
	/**
	 * Returns a live client for the registration, reusing the cached one when it still answers and
	 * otherwise logging in again and caching the new session.
	 */
	private VcloudClient getVcloudClient(String vcloudId){
		VcloudClient vClient = sessions.get(vcloudId);
		if(vClient!=null){
			try{
				logger.info("getUpdatedOrgList ...");
				// A remote call serves as the liveness probe, so every cache hit costs one round
				// trip; a VCloudException here falls through to a fresh login instead of reaching
				// the caller.
				vClient.getUpdatedOrgList();
				logger.info("getUpdatedOrgList ... done");
				return vClient;
			}catch(VCloudException ex){ // never throw if session has expired.
			}
		}
		// Reading the registration on each re-login picks up the current host, credentials and SSL
		// flag, not those used for the old session.
		Vcloud vcloud = vcloudRegistar.read(vcloudId);
		vClient = login(vcloud);
		// The guard is needed because ConcurrentHashMap rejects null values; a failed login is not
		// cached, so the next request tries again. Two concurrent requests may both log in, and
		// the later put replaces the earlier session.
		if(vClient!=null){
			sessions.put(vcloudId, vClient);
		}
	    // May be null when openSession returned null; callers hand it to the assemblers unchecked.
	    return vClient;
	}
	
	/**
	 * Builds the endpoint URL and the qualified user name from the registration and opens one new
	 * session with them.
	 */
	private VcloudClient login(Vcloud vcloud){
		String scheme = "http";
		if(vcloud.isSsl()){
			scheme = "https";
		}
		String vCloudURL = scheme + "://" + vcloud.getHost();
		// The user is qualified by organization, so username u in organization o logs in as "u@o".
		String username = vcloud.getUsername()+"@"+vcloud.getOrganization();
		String password = vcloud.getPassword();
		return vcloudProvider.openSession(vCloudURL, username, password);
	}

    /**
     * The assembler is given the registrar itself and builds the listing from it; no per-id
     * permission check happens here.
     */
    @RequestMapping(method = RequestMethod.GET, value = { "/" })
    public HttpEntity<VcloudsResource> getVclouds() {
    	checkLangType();
    	
    	// Called for its debug log of the user's locale; the returned value is not used here.
    	VcloudsResource resource =  vcloudsResourceAssembler.toResource(vcloudRegistar);
        return new ResponseEntity<VcloudsResource>(resource, OK);
    }

    /**
     * Stores the posted registration and answers 201 with its detail view and a Location header.
     */
    @RequestMapping(method = RequestMethod.POST, value = { "/" })
    public HttpEntity<VcloudDetailResource> createVcloud(@RequestBody Vcloud vcloud) {
    	Vcloud vcloudAdded =  vcloudRegistar.create(vcloud);
    	VcloudDetailResource resource = vcloudDetailResourceAssembler.toResource(vcloudAdded);
        HttpHeaders headers = new HttpHeaders();
        // The Location is the controller's base link plus the id the registrar assigned, so id 42
        // gives the base URI followed by "/42".
        headers.setLocation(linkTo(VcloudController.class).slash(vcloudAdded.getId()).toUri());
    	return new ResponseEntity<VcloudDetailResource>(resource, headers, CREATED);
    }

    @RequestMapping(method = RequestMethod.GET, value = { "/{vcloudId}" })
    public HttpEntity<VcloudDetailResource> getVcloud(@PathVariable String vcloudId) {
    	checkLangType();
    	
    	// The permission check comes before the read, so a caller without rights gets no
    	// registration data.
    	vcloudRegistar.verifyReadPermission(vcloudId);
    	Vcloud vcloud = vcloudRegistar.read(vcloudId);
    	VcloudDetailResource resource = vcloudDetailResourceAssembler.toResource(vcloud);
        return new ResponseEntity<VcloudDetailResource>(resource, OK);
    }

    /**
     * Replaces the stored registration and answers 200 with an empty body.
     */
    @RequestMapping(method = RequestMethod.PUT, value = { "/{vcloudId}" })
	public HttpEntity<VcloudDetailResource> updateVcloud(@RequestBody Vcloud vcloud,
			@PathVariable String vcloudId) {
    	
    	vcloudRegistar.verifyWritePermission(vcloudId);
    	vcloudRegistar.update(vcloud, vcloudId);
    	// Dropping the cached session after the update makes the next browse call log in again
    	// with the changed host or credentials.
    	sessions.remove(vcloudId);
		return new ResponseEntity<VcloudDetailResource>(OK);
	}
    
    /**
     * Deletes the registration after a delete-permission check and answers 204 with no body.
     */
    @RequestMapping(method = RequestMethod.DELETE, value = { "/{vcloudId}" })
    @ResponseStatus(NO_CONTENT)
    @ResponseBody
    public void unregisterVcloud(@PathVariable String vcloudId) {
		vcloudRegistar.verifyDeletePermission(vcloudId);
    	vcloudRegistar.delete(vcloudId);
    }
    
    /*******************************************************************************************************************

    organization        

     *******************************************************************************************************************/

    @RequestMapping(method = RequestMethod.GET, value = { "/{vcloudId}/org" })
    public HttpEntity<OrgsResource> getOrgs(@PathVariable String vcloudId) {
    	checkLangType();
    	
    	vcloudRegistar.verifyReadPermission(vcloudId);
    	VcloudClient vClient = getVcloudClient(vcloudId);
    	OrgsResource resource = orgsResourceAssembler.toResource(vClient, vcloudId);
        return new ResponseEntity<OrgsResource>(resource, OK);
    }

    @RequestMapping(method = RequestMethod.GET, value = { "/{vcloudId}/org/{orgId}" })
    public HttpEntity<OrgResource> getOrg(@PathVariable String vcloudId, 
    		@PathVariable String orgId) {
    	checkLangType();
    	
    	vcloudRegistar.verifyReadPermission(vcloudId);
    	VcloudClient vClient = getVcloudClient(vcloudId);
    	// The assembler resolves orgId against the same client session, so the org must be
    	// reachable with the registration's credentials.
    	OrgResource resource = orgDetailResourceAssembler.toResource(vClient, vcloudId, orgId);
        return new ResponseEntity<OrgResource>(resource, OK);
    }


    /*******************************************************************************************************************

    virtual data center

     *******************************************************************************************************************/

    @RequestMapping(method = RequestMethod.GET, value = { "/{vcloudId}/org/{orgId}/vdc" })
    public HttpEntity<VdcsResource> getVdcs(@PathVariable String vcloudId, @PathVariable String orgId) {
    	checkLangType();
    	
    	vcloudRegistar.verifyReadPermission(vcloudId);
    	VcloudClient vClient = getVcloudClient(vcloudId);
    	VdcsResource resource =  vdcsResourceAssembler.toResource(vClient, vcloudId, orgId);
        return new ResponseEntity<VdcsResource>(resource, OK);
    }

    /**
     * Addressed only by vcloudId and vdcId, with no orgId in the path; the assembler looks up the
     * VDC through the client alone.
     */
    @RequestMapping(method = RequestMethod.GET, value = { "/{vcloudId}/vdc/{vdcId}" })
    public HttpEntity<VdcResource> getVdc(@PathVariable String vcloudId, 
    		@PathVariable String vdcId) {
    	checkLangType();
    	
    	vcloudRegistar.verifyReadPermission(vcloudId);
    	VcloudClient vClient = getVcloudClient(vcloudId);
    	VdcResource resource = vdcDetailResourceAssembler.toResource(vClient, vcloudId, vdcId);
        return new ResponseEntity<VdcResource>(resource, OK);
    }

    @RequestMapping(method = RequestMethod.GET, value = { "/{vcloudId}/vdc/{vdcId}/vapp" })
    public HttpEntity<VappsResource> getVapps(@PathVariable String vcloudId,
    		@PathVariable String vdcId) {
    	checkLangType();
    	
    	vcloudRegistar.verifyReadPermission(vcloudId);
    	VcloudClient vClient = getVcloudClient(vcloudId);
    	VappsResource resource = vappsResourceAssembler.toResource(vClient, vcloudId, vdcId);
        return new ResponseEntity<VappsResource>(resource, OK);
    }

    /*******************************************************************************************************************

    vapp        

     *******************************************************************************************************************/

    @RequestMapping(method = RequestMethod.GET, value = { "/{vcloudId}/vapp/{vappId}" })
    public HttpEntity<VappResource> getVapp(@PathVariable String vcloudId, 
    		@PathVariable String vappId) {
    	checkLangType();
    	
    	vcloudRegistar.verifyReadPermission(vcloudId);
    	VcloudClient vClient = getVcloudClient(vcloudId);
    	VappResource resource = vappDetailResourceAssembler.toResource(vClient, vcloudId, vappId);
        return new ResponseEntity<VappResource>(resource, OK);
    }

    @RequestMapping(method = RequestMethod.GET, value = { "/{vcloudId}/vapp/{vappId}/vm" })
    public HttpEntity<VmsResource> getVms(@PathVariable String vcloudId,
    		@PathVariable String vappId) {
    	checkLangType();
    	
    	vcloudRegistar.verifyReadPermission(vcloudId);
    	VcloudClient vClient = getVcloudClient(vcloudId);
    	VmsResource resource = vmsResourceAssembler.toResource(vClient, vcloudId, vappId);
        return new ResponseEntity<VmsResource>(resource, OK);
    }
    
	
    /*******************************************************************************************************************

    vm        

     *******************************************************************************************************************/

    @RequestMapping(method = RequestMethod.GET, value = { "/{vcloudId}/vm/{vmId}" })
    public HttpEntity<VmDetailResource> getVm(@PathVariable String vcloudId, @PathVariable String vmId) {
    	checkLangType();
    	
    	vcloudRegistar.verifyReadPermission(vcloudId);
    	VcloudClient vClient = getVcloudClient(vcloudId);
    	VmDetailResource resource =  vmDetailResourceAssembler.toResource(vClient, vcloudId, vmId);
        return new ResponseEntity<VmDetailResource>(resource, OK);
    }
    
    @RequestMapping(method = RequestMethod.DELETE, value = { "/{vcloudId}/vm/{vmId}" })
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @ResponseBody
	public void removeVm(@PathVariable String vcloudId,
			@PathVariable String vmId) {
    	vcloudRegistar.verifyDeletePermission(vcloudId);
	}
    
    @RequestMapping(method = RequestMethod.GET, value = { "/{vcloudId}/vm/{vmId}/disk" })
    public HttpEntity<VmDisksResource> getVmDisks(@PathVariable String vcloudId, @PathVariable String vmId) {
    	checkLangType();
    	
    	vcloudRegistar.verifyReadPermission(vcloudId);
    	VcloudClient vClient = getVcloudClient(vcloudId);
    	VmDisksResource resource =  vmDisksResourceAssembler.toResource(vClient, vcloudId, vmId);
        return new ResponseEntity<VmDisksResource>(resource, OK);
    }
    
    @RequestMapping(method = RequestMethod.GET, value = { "/{vcloudId}/vm/{vmId}/disk/{diskId}" })
    public HttpEntity<VmDiskResource> getVmDisk(@PathVariable String vcloudId, 
    		@PathVariable String vmId,
    		@PathVariable String diskId) {
    	checkLangType();
    	
    	vcloudRegistar.verifyReadPermission(vcloudId);
    	VcloudClient vClient = getVcloudClient(vcloudId);
        VmDiskResource resource = vmDiskDetailResourceAssembler.toResource(vClient, vcloudId, vmId, diskId);
        return new ResponseEntity<VmDiskResource>(resource, OK);
    }
    
    /**
     * Returns the current user's locale from the session data, or null when there is no helper, no
     * session data, or any exception is raised while reading them.
     */
    public String checkLangType() {
    	String langType = null;
        try {
	    	if(securityHelper!=null){
				// getSessionData is called twice, once for the null check and once for the locale.
				if (securityHelper.getSessionData() != null) { 
					langType = securityHelper.getSessionData().getUserLocale();
				}
	    	}
		} catch (Exception e) {
			// ignore this error
		}
        // The value is logged even when it is null.
        logger.debug("vcloudapi: langtype=" + langType);
        return langType;
	}
	
	public SecurityHelper getSecurityHelper() {
		return securityHelper;
	}
	
	/**
	 * Lets the helper be replaced after construction; setting null makes checkLangType return
	 * null.
	 */
	public void setSecurityHelper(SecurityHelper securityHelper) {
		this.securityHelper = securityHelper;
	}
	

    /*******************************************************************************************************************

    OPTIONS        

     *******************************************************************************************************************/

    @RequestMapping(value = "/**", method = RequestMethod.OPTIONS)
    public HttpEntity handleOptionsRequest() {
        HttpHeaders headers = new HttpHeaders();
        // The list is a literal string and does not change when handlers are added or removed.
        headers.add("Allow", "GET, HEAD, POST, PUT, OPTIONS");
        return new ResponseEntity<Void>(headers, HttpStatus.OK);
    }

}
