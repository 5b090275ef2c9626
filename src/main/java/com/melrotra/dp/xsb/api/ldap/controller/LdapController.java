/*
 * Serves the REST API for a tenant's LDAP servers: it lists, reads, creates, updates and deletes
 * server records through LdapService, and browses a server's users and groups. The tenant always
 * comes from SecurityHelper's session data, and AuthorizationLib decides which action links each
 * server resource carries. User browsing is paged by LdapUserPaginator objects kept per HTTP
 * session in a map stored in SessionManager, so a later page request names the browse session id
 * returned earlier. Group browsing is not paged: the whole result is filtered by provisioned state
 * against the tenant's registered LDAP_GROUP users and sorted in memory.
 */
package com.melrotra.dp.xsb.api.ldap.controller;

import com.melrotra.dp.xsb.api.commons.base.Sorter;
import com.melrotra.dp.xsb.api.commons.base.Sorters;
import com.melrotra.dp.xsb.api.ldap.domain.LdapServer;
import com.melrotra.dp.xsb.api.ldap.domain.XSBLdapGroupExistException;
import com.melrotra.dp.xsb.api.ldap.domain.XSBLdapInvalidUserBrowseSessionException;
import com.melrotra.dp.xsb.api.ldap.messages.LogMessages;
import com.melrotra.dp.xsb.api.ldap.resource.LdapServerResource;
import com.melrotra.dp.xsb.api.ldap.resource.LdapServersResource;
import com.melrotra.dp.xsb.api.ldap.resource.LdapUserResource;
import com.melrotra.dp.xsb.api.ldap.resource.LdapUsersResource;
import com.melrotra.dp.xsb.persistence.dao.UserDAO;
import com.melrotra.dp.xsb.persistence.dto.LDAPConfigDTO;
import com.melrotra.dp.xsb.persistence.dto.UserDTO;
import com.melrotra.dp.xsb.resourceprovider.misc.IdentityUserMisc;
import com.melrotra.dp.xsb.service.commons.security.AuthorizationLib;
import com.melrotra.dp.xsb.service.commons.security.SecurityHelper;
import com.melrotra.dp.xsb.service.productconfig.LDAPObjectInfo;
import com.melrotra.dp.xsb.sessionmanager.SessionManager;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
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
@RequestMapping(produces = { MediaType.APPLICATION_JSON_VALUE })
public class LdapController {

    private static final Logger logger = LoggerFactory.getLogger(LdapController.class);

    // Session property under which this session's map from browse session id to paginator is
    // stored.
    public static final String LDAP_USER_PAGINATORS_KEY = "LDAP_USER_PAGINATORS";

    // Used when pageSize is missing or negative; an explicit 0 is kept as 0.
    public static final int LDAP_USER_DEFAULT_PAGE_SIZE = 25;

    @Autowired
    private SecurityHelper securityHelper;

    @Autowired
    private AuthorizationLib authorizationLib;

    @Autowired
    private SessionManager sessionManager;
    
    @Autowired
    private LdapService ldapService;    

    @Autowired
    private UserDAO userDAO; 
    
    @Autowired
    private IdentityUserMisc identityUserMisc;

	@Autowired
	private MessageSource messageResource;
    
    // Builds a new helper bound to the given tenant on every call; nothing is cached between
    // requests.
    private UserHelper getUserService(Long tenantId)
    {
    	return new UserHelperImpl(userDAO,tenantId);
    }
    
    @RequestMapping(method = RequestMethod.GET, value = "/")
    public HttpEntity<LdapServersResource> listLdapServers() {
    	checkLangType();
        // Only servers of the caller's tenant are listed; toResource adds update and delete links
        // per server from the caller's permissions.
        LdapServersResource resource = LdapServersResource.toResource(ldapService.list(securityHelper.getSessionData().getTenantId()), authorizationLib);
        return new ResponseEntity<>(resource, HttpStatus.OK);
    }
    
    @RequestMapping(method = RequestMethod.GET, value = "/{ldapId}")
    public HttpEntity<LdapServerResource> getLdapServer(@PathVariable Long ldapId) {
    	checkLangType();
        LdapServerResource resource = LdapServerResource.toResource(ldapService.get(ldapId), authorizationLib);
        return new ResponseEntity<>(resource, HttpStatus.OK);
    }

    @RequestMapping(method = RequestMethod.POST, value = "/")
    public HttpEntity<LdapServerResource> createLdap(@RequestBody LdapServer ldapServer) {
        // Trimming runs first so that validation and the stored record both see the trimmed
        // values.
        ldapServer.trimWhitespace();
        ldapServer.validateForCreate();
        LDAPConfigDTO ldapServerDto = ldapService.create(ldapServer, securityHelper.getSessionData().getTenantId());
        LdapServerResource resource = LdapServerResource.toResource(ldapServerDto, authorizationLib);
        HttpHeaders headers = new HttpHeaders();
        // The Location header points at controllerPath/{newId}, the same URL that getLdapServer
        // answers.
        URI location = WebMvcLinkBuilder.linkTo(LdapController.class).slash(ldapServerDto.getId()).toUri();
        headers.setLocation(location);
        return new ResponseEntity<>(resource, headers, HttpStatus.CREATED);
    }

    @RequestMapping(method = RequestMethod.DELETE, value = "/{ldapId}")
    @ResponseStatus(value = HttpStatus.NO_CONTENT)
    @ResponseBody
    public void deleteLdap(@PathVariable Long ldapId) {
        //throw exception if LDAP group objects are already registered
    	List<String>groups=new ArrayList<String>();
	    // Deletion is refused while the tenant has any user of type LDAP_GROUP; the check reads
	    // every tenant user and does not look at which server a group came from.
	    UserHelper userService=getUserService(securityHelper.getSessionData().getTenantId()); 
        List<UserDTO>grps=userService.list();
        String grpUserType = UserDTO.UserType.LDAP_GROUP.toString();
        for (UserDTO grp : grps) {
        	if (grp.getType().equalsIgnoreCase(grpUserType))
        		groups.add(grp.getName());
        }
        if(groups.size()>0)
        {
        	// The numeric id is the fallback label; if the lookup fails, its exception is
        	// swallowed so the group-exists error below is still raised.
        	String ldapServer=ldapId.toString();
        	try
        	{
        		LDAPConfigDTO dto=ldapService.get(ldapId);
        		ldapServer=dto.getLdapName();
        	}
        	catch(Exception e)
        	{
        		//will log with ldap server id
        	}
        	XSBLdapGroupExistException ex=new XSBLdapGroupExistException();
        	ex.setParams(new String[]{ldapServer,groups.toString()});
        	// Logged with the US locale; the thrown exception carries the same two parameters, the
        	// server label and the group names.
        	logger.error(messageResource.getMessage(LogMessages.LD_LDAP_GROUP_EXIST.name(), new Object[]{ldapServer,groups.toString()}, Locale.US));
        	throw ex;
        }
        ldapService.delete(ldapId);
    }

    @RequestMapping(method = RequestMethod.PUT, value = "/{ldapId}")
    public HttpEntity<LdapServerResource> updateLdap(@RequestBody LdapServer ldapServer, @PathVariable Long ldapId, @RequestParam(value="upgradeIdentity", defaultValue="false", required=false) Boolean upgradeIdentity) {
        ldapServer.trimWhitespace();
        // A null flag is treated as false, matching the request parameter's default.
        ldapService.update(ldapId, ldapServer, ((upgradeIdentity == null ? false : upgradeIdentity)));
        LdapServerResource resource = LdapServerResource.toResource(ldapService.get(ldapId), authorizationLib); 
        return new ResponseEntity<>(resource, HttpStatus.OK);
    }
    
    // Returns false only when a non-empty browse session id is given and no sort criteria are
    // sent, so the stored paginator is reused. For example ("abc", null) reuses, ("abc", sort by
    // name) starts a new paginator, and (null, anything) starts a new one.
    private boolean createNewBrowseSession(String currentBrowseSession, Sorters sorters)
    {
    	if(currentBrowseSession != null && !currentBrowseSession.isEmpty())
    	{
    	    if(sorters != null && sorters.getSorters().length != 0)
    	    	return true;
    	    return false;
    	}
    	return true;
    }
   
    // Returns the paginator for a browse session, creating and registering a new one when
    // createNewBrowseSession says so. A reused paginator keeps the filter and sorters it was built
    // with, so a different provisioned value sent with an existing browseSession is not applied.
    private LdapUserPaginator getUserPaginator(long ldapId, String browseSession, LdapUserPaginator.UserFilter userFilter, Sorters sorters)
    {
    	String sessionID = securityHelper.getSessionId();
        Map<String, LdapUserPaginator> userPaginators = (Map<String, LdapUserPaginator>)sessionManager.getSessionIdentifierProperty(sessionID, LDAP_USER_PAGINATORS_KEY);
        LdapUserPaginator paginator;
        // First browse in this session: start an empty map, which is saved to the session below
        // only once a paginator is added.
        if(userPaginators == null)
        	userPaginators = new HashMap<String, LdapUserPaginator>();
        if(createNewBrowseSession(browseSession, sorters))
        {
        	paginator = new LdapUserPaginator(ldapService.get(ldapId), identityUserMisc, userFilter, sorters);
    		logger.info("Created new paginator: " + paginator.getID());
    		userPaginators.put(paginator.getID(), paginator);
    		// Writing the map back stores a newly created map; for an existing map it stores the
    		// same instance again.
    		sessionManager.setSessionIdentifierProperty(sessionID, LDAP_USER_PAGINATORS_KEY, userPaginators);
        }
        else
        {
        	paginator = userPaginators.get(browseSession);
        	// Unknown ids, for example ones issued in another HTTP session, fail with the invalid
        	// browse session error carrying the id.
        	if(paginator == null)
        	{
        		XSBLdapInvalidUserBrowseSessionException exc = new XSBLdapInvalidUserBrowseSessionException();
        		exc.setParams(new String[] { browseSession });
        		throw exc;
        	}
        }
        
    	return paginator;
    }
        
    
    // A null provisioned value means no filtering. Otherwise the filter keeps a user only when its
    // provisioned state, looked up by cn against the tenant's users, equals the requested value;
    // the paginator calls it once per user.
    private LdapUserPaginator.UserFilter getUserFilter(Boolean provisionedQuery, UserHelper userService)
    {
    	LdapUserPaginator.UserFilter userFilter; 
        if(provisionedQuery != null)
        {
        	// Unboxed into a final local so the anonymous filter can capture it.
        	final boolean provisionedVal = provisionedQuery;
        	userFilter = new LdapUserPaginator.UserFilter(){
        		@Override
        		public boolean include(com.melrotra.dp.xsb.service.productconfig.LDAPObjectInfo user) {
        			boolean userProvisioned = ldapService.isUserProvisioned(userService,user.getCn());
        			return provisionedVal == userProvisioned;   			
        		}
        	};
        }
        else
        	userFilter = null;
    	return userFilter;
    }
    
    // Collects the source DNs of tenant users whose type exactly equals LDAP_GROUP. If listing
    // fails, the exception is swallowed and the set may be empty, so every group would then appear
    // unregistered.
    private Set<String> getListofRegisteredGroups()
    {
    	UserHelper userService=getUserService(securityHelper.getSessionData().getTenantId()); 
        Set<String> registeredGroups=new HashSet<String>();
        try
        {
	        List<UserDTO>grps=userService.list();
	        String grpUserType = UserDTO.UserType.LDAP_GROUP.toString();
	        for (UserDTO grp : grps) {
	        	if (grp.getType().equals(grpUserType))
	        		registeredGroups.add(grp.getSourceUserDN());
	        }
        }
        catch(Exception e)
        {
        	//on failure, the groups collected so far are returned
        }
        return registeredGroups;
    }
    
    // Fetches groups matching the name under the optional search base, then keeps all of them when
    // provisioned is null, only registered ones when true, and only unregistered ones when false.
    private LdapUsersResource getGroupObjects(HttpServletRequest request, Long ldapId,String groupName,Boolean provisioned,String searchbase, Sorters sorters)
    {
        List<LdapUserResource> users = new ArrayList<LdapUserResource>();
        List<LDAPObjectInfo> grps=new ArrayList<LDAPObjectInfo>();
        Set<String> registeredUsers=getListofRegisteredGroups();
        grps = ldapService.getGroups(ldapId, searchbase, groupName);
        if(provisioned==null)
        {
	        for (LDAPObjectInfo user : grps) {
	            // The last argument is true for groups not yet registered, so only those get a
	            // provision link.
	            users.add(LdapUserResource.toResource(ldapId, user, request, !registeredUsers.contains(user.getDistinguishedName())));
	        }
        }
        else
        {
	        for (LDAPObjectInfo user : grps) {
	            if(registeredUsers.contains(user.getDistinguishedName()))
	            {
	            	if(provisioned)
	    	            users.add(LdapUserResource.toResource(ldapId, user, request, !registeredUsers.contains(user.getDistinguishedName())));
	            }
	            else
	            {
	            	if(provisioned==false)
	    	            users.add(LdapUserResource.toResource(ldapId, user, request, !registeredUsers.contains(user.getDistinguishedName())));
	            }
	        }
        	
        }
        // Only a sorter on "name" is applied; other sort keys are ignored and the LDAP order is
        // kept.
        if(sorters != null && sorters.getSorter("name") != null)
        {
        	Sorter direction = sorters.getSorter("name");
        	if(direction.checkIfAsc())
        	{
        		Collections.sort(users, new LdapUserResource.NameComparator());
        	}
        	else
        	{
        		// Descending order reverses the same comparator instead of using a second one.
        		Collections.sort(users, Collections.reverseOrder(new LdapUserResource.NameComparator()));
        	}
        }

        // Always reported as one page starting at 0 with size 100, no browse session and no next
        // or previous link; the total is the count returned, even when it exceeds 100.
        return LdapUsersResource.toResource("group",ldapId, users, 0, 100, "", false, false, users.size(), provisioned);
    }
    
    @RequestMapping(method = RequestMethod.GET, value = "/{ldapId}/group")
    public HttpEntity<LdapUsersResource> getLdapGroups(HttpServletRequest request, @PathVariable Long ldapId, @RequestParam(value = "sort", required = false) Sorters sorters, @RequestParam(value = "search", required = false) String search, @RequestParam(value = "relativebase", required = false) String relativeBase,@RequestParam(required = false) Boolean provisioned) {
    	checkLangType();
        return new ResponseEntity<>(getGroupObjects(request,ldapId,search,provisioned,relativeBase, sorters), HttpStatus.OK);
    }
    
    @RequestMapping(method = RequestMethod.GET, value = "/{ldapId}/group/{groupName}")
    public HttpEntity<LdapUsersResource> getLdapGroup(HttpServletRequest request, @PathVariable Long ldapId, @PathVariable String groupName,@RequestParam(required = false) Boolean provisioned) {
    	checkLangType();
        // The path's group name is used as the search term, with no search base and no sorting.
        return new ResponseEntity<>(getGroupObjects(request,ldapId,groupName,provisioned,null,null), HttpStatus.OK);
    }
    
    @RequestMapping(method = RequestMethod.GET, value = "/{ldapId}/user")
    public HttpEntity<LdapUsersResource> getLdapUsers(HttpServletRequest request, @PathVariable Long ldapId, @RequestParam(value = "sort", required = false) Sorters sorters, @RequestParam(required = false) Integer pageSize, @RequestParam(required = false) Integer pageStartIndex, @RequestParam(required = false) String browseSession,@RequestParam(required = false) Boolean provisioned, @RequestParam(required = false)  String sid) {
    	checkLangType();
    	// Missing or negative paging values fall back to size 25 and index 0.
    	if(pageSize == null || pageSize < 0)
    	{
    		pageSize = LDAP_USER_DEFAULT_PAGE_SIZE;	
    	}
    	if(pageStartIndex == null || pageStartIndex < 0)
    	{
    		pageStartIndex = 0;
    	}
    	
    	// A sid lookup bypasses paging: it returns one user with total 1, no next or previous
    	// link, and echoes browseSession unchanged, possibly null. It uses the one-argument
    	// isUserProvisioned, not the tenant helper.
    	if(sid != null)
    	{
    		LDAPObjectInfo user = ldapService.getUserWithSid(ldapId, sid);
            boolean includeProvisionLink = !ldapService.isUserProvisioned(user.getCn());
            LdapUserResource resource = LdapUserResource.toResource(ldapId, user, request, includeProvisionLink);
            List<LdapUserResource> users = new ArrayList<LdapUserResource>();
            users.add(resource);
            LdapUsersResource resources = LdapUsersResource.toResource("user", ldapId, users, pageStartIndex, pageSize, browseSession, false, false, 1L, provisioned);
            return new ResponseEntity<>(resources, HttpStatus.OK);    		
    	}
    	UserHelper userService=getUserService(securityHelper.getSessionData().getTenantId()); 
    	LdapUserPaginator.UserFilter userFilter = getUserFilter(provisioned, userService); 
        List<LdapUserResource> users = new ArrayList<LdapUserResource>();
        LdapUserPaginator paginator = getUserPaginator(ldapId, browseSession, userFilter, sorters);
        // The paginator's id is echoed in the response so the client can send it with the next
        // page request.
        browseSession = paginator.getID();
        boolean includeProvisionLink;
        for (LDAPObjectInfo user : paginator.getUsers(pageSize, pageStartIndex)) {
        	if(provisioned == null)
        	{
        		includeProvisionLink = !ldapService.isUserProvisioned(userService,user.getCn());
        	}
        	else
        	{
        		// When provisioned is set, the filter has already matched each user's state to it,
        		// so the link flag follows the request value without another lookup.
        		includeProvisionLink = !provisioned.booleanValue();
        	}
            users.add(LdapUserResource.toResource(ldapId, user, request,  includeProvisionLink));
        }
        // A next link is offered whenever the page is full: with pageSize 25, 25 users sets it
        // even if none remain, while 24 does not. With pageSize 0 the page is empty and the flag
        // is still true.
        boolean createNextLink = users.size() == pageSize;
        // A previous link is offered for any positive start index, even one past the end.
        boolean createPrevLink = pageStartIndex > 0;
        LdapUsersResource resource = LdapUsersResource.toResource("user", ldapId, users, pageStartIndex, pageSize, browseSession, createNextLink, createPrevLink, paginator.getTotal(),provisioned);
        return new ResponseEntity<>(resource, HttpStatus.OK);
    }
    
    @RequestMapping(method = RequestMethod.GET, value = "/{ldapId}/user/{userId}")
    public HttpEntity<LdapUserResource> getLdapUser(HttpServletRequest request, @PathVariable Long ldapId, @PathVariable String userId) {
    	checkLangType();
        LDAPObjectInfo user = ldapService.getUser(ldapId, userId);
        boolean includeProvisionLink = !ldapService.isUserProvisioned(user.getCn());
        LdapUserResource resource = LdapUserResource.toResource(ldapId, user, request, includeProvisionLink);
        return new ResponseEntity<>(resource, HttpStatus.OK);
    }

    // Answers OPTIONS for every path under this controller with a fixed Allow header and no body.
    @RequestMapping(value = "/**", method = RequestMethod.OPTIONS)
    public HttpEntity<Object> handleOptionsRequest() {
        final HttpHeaders headers = new HttpHeaders();
        headers.add("Allow", "GET, HEAD, POST, PUT, OPTIONS");

        return new ResponseEntity<Object>(headers, HttpStatus.OK);
    }

    // Reads the caller's locale for the debug log. Any exception is swallowed, and null is
    // returned when there is no session data or the lookup fails.
    public String checkLangType()
    {
    	String langType = null;
    	try {
    		if (securityHelper != null && securityHelper.getSessionData() != null) {
    			langType = securityHelper.getSessionData().getUserLocale();
    		}
    	} catch (Exception e) {
    	}
    	logger.debug("ldapapi: langtype=" + langType);
    	return langType;
    }
    
	public SecurityHelper getSecurityHelper() {
		return securityHelper;
	}

	public void setSecurityHelper(SecurityHelper securityHelper) {
		this.securityHelper = securityHelper;
	}

	public MessageSource getMessageResource() {
		return messageResource;
	}

	public void setMessageResource(MessageSource messageResource) {
		this.messageResource = messageResource;
	}
    
}
