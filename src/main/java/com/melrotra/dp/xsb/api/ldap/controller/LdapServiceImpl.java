/*
 * Manages a tenant's LDAP server configurations for a Spring service layer. Every public operation
 * other than the provisioning checks, the group queries and the two placeholder methods first
 * asserts a permission through LdapRbac or AuthorizationLib. Writes and group queries go to a
 * ProductConfigService fetched per call and bound to the caller's session, while single reads go
 * through LdapDAO. Stored LdapDTO records are turned into LDAPConfigDTO responses by
 * getLdapConfigDTO. User lookups scan LdapUserPaginator pages until a match or an empty page.
 */
package com.melrotra.dp.xsb.api.ldap.controller;

import com.melrotra.dp.xsb.api.commons.base.Sorter;
import com.melrotra.dp.xsb.api.commons.base.Sorters;
import com.melrotra.dp.xsb.api.ldap.domain.LdapRbac;
import com.melrotra.dp.xsb.api.ldap.domain.LdapServer;
import com.melrotra.dp.xsb.api.ldap.domain.XSBLdapBaseDNNotValidException;
import com.melrotra.dp.xsb.api.ldap.domain.XSBLdapBindDNNotValidException;
import com.melrotra.dp.xsb.api.ldap.domain.XSBLdapHostAddressNotValidException;
import com.melrotra.dp.xsb.api.ldap.domain.XSBLdapNameNotValidException;
import com.melrotra.dp.xsb.api.ldap.domain.XSBLdapServerDoesNotExistException;
import com.melrotra.dp.xsb.api.ldap.domain.XSBLdapServerExistsException;
import com.melrotra.dp.xsb.api.ldap.domain.XSBLdapUserDoesNotExistException;
import com.melrotra.dp.xsb.api.ldap.domain.XSBLdapUserFilterNotValidException;
import com.melrotra.dp.xsb.commons.XSBAuthenticationException;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.type.ObjWithHref;
import com.melrotra.dp.xsb.persistence.dao.LdapDAO;
import com.melrotra.dp.xsb.persistence.dao.UserDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBDuplicateRecordException;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordAlreadyExistException;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dto.LDAPConfigDTO;
import com.melrotra.dp.xsb.persistence.dto.LdapDTO;
import com.melrotra.dp.xsb.resourceprovider.misc.IdentityUserMisc;
import com.melrotra.dp.xsb.service.commons.XSBAuthorizationException;
import com.melrotra.dp.xsb.service.commons.security.AuthorizationLib;
import com.melrotra.dp.xsb.service.commons.security.SecurityHelper;
import com.melrotra.dp.xsb.service.productconfig.LDAPObjectInfo;
import com.melrotra.dp.xsb.service.productconfig.ProductConfigService;
import com.melrotra.dp.xsb.service.productconfig.ProductConfigServiceFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class LdapServiceImpl implements LdapService {

    @Autowired
    private AuthorizationLib authorizationLib;

    @Autowired
    private SecurityHelper securityHelper;

    @Autowired
    private ProductConfigServiceFactory productConfigSvcFactory;

    @Autowired
    private UserDAO userDAO;

    @Autowired
    private LdapRbac rbac;
    
    @Autowired
    private LdapDAO ldapDAO;

    @Autowired
    private IdentityUserMisc identityUserMisc;
    
    /**
     * Resolves to null when the ldap.type property is absent, and in this class it only chooses
     * the object type that getGroups queries.
     */
    @Value("${ldap.type:#{null}}")
    private String ldapType;
    
    /**
     * Builds a helper bound to the given tenant on every call, so nothing tenant-specific is
     * cached between requests.
     */
    private UserHelper getUserService(final Long tenantId) {
        return new UserHelperImpl(this.userDAO, tenantId);
    }

    @Override
    public LDAPConfigDTO get(final long ldapId) {

        // The view permission is asserted before the record is read.
        this.rbac.assertPermission(ldapId, "ldap.view");
        return getLdapConfigDTO(getLdap(ldapId));
    }

    private LdapDTO getLdap(final long ldapId) {

        LdapDTO dto = null;

        // Any exception from the DAO, whatever its cause, is replaced by a does-not-exist error
        // carrying the id as its parameter, and the original exception is dropped.
        try {
        	dto = this.ldapDAO.read(ldapId);
        } catch (final Exception e) {

            final XSBLdapServerDoesNotExistException exc = new XSBLdapServerDoesNotExistException();
            exc.setParams(new String[] { String.valueOf(ldapId) });
            throw exc;
        }

        return dto;
    }

    @Override
    public LDAPConfigDTO  create(final LdapServer ldap, final Long tenantId) {

        // No id exists before registration, so the check is made against the fixed resource
        // "ldap:0".
        authorizationLib.assertPermission("ldap:0", "ldap.register");

        final ProductConfigService productConfig = getProductConfigService();
        final LDAPConfigDTO dto = new LDAPConfigDTO();
        LdapDTO result = null;

        try {
            // The tenant comes from the argument and is set after the conversion from the request.
            final LdapDTO ldapDTO = ldap.toLdapDTO(new LdapDTO());
            ldapDTO.setTenantId(tenantId);
            result =  productConfig.addLDAP(ldapDTO);
            dto.setId(result.getId());

        } catch (final XSBAuthenticationException e) {
            // Rethrown as a fresh authentication error whose parameter is the requested host
            // address.
            XSBAuthenticationException exc = new XSBAuthenticationException();
            exc.setParams(new String[] { ldap.getHostAddress() });
            throw exc;
        } catch (XSBDuplicateRecordException | XSBRecordAlreadyExistException e) {
            // Both kinds of duplicate-record failure are reported to callers as the same
            // server-exists error.
            throw new XSBLdapServerExistsException();
        }

        // Ownership is granted only after the record has been stored, so if this step fails the
        // server stays registered while the caller receives an XSBException.
        try {
        	rbac.giveOwnershipPermissions(dto.getId());
		} catch (Exception e) {
			throw new XSBException("There has been some problem in giving ownership permissions", e);
		}

        // The response is built from the record the service returned rather than from the request.
        return getLdapConfigDTO(result);
    }

    @Override
    public void delete(final long ldapId) {

    	get(ldapId);
        // The get call just above requires view permission and proves the record exists, so a
        // missing id fails with does-not-exist before the deregister permission is checked.
        this.rbac.assertPermission(ldapId, "ldap.deregister");
        getProductConfigService().deleteLDAP(ldapId);
    }

    /**
     * Applies a partial update: each null field in the request leaves the stored value unchanged.
     * An empty host, name, base DN or user filter is rejected with its own exception, but comment,
     * user RDN and group RDN may be set to empty. Every accepted value goes into the response DTO
     * first and is copied back from it into ldapDTO, which is the object that gets persisted.
     */
    @Override
    public LDAPConfigDTO update(final long ldapId, final LdapServer ldap, final boolean upgradeIdentity) {

		// The record is read, and so proven to exist, before the edit permission is checked.
		final LdapDTO ldapDTO = getLdap(ldapId);
		this.rbac.assertPermission(ldapId, "ldap.edit");

		final LDAPConfigDTO dto = getLdapConfigDTO(ldapDTO);

		Boolean sslConnection = ldap.isSslConnection();
		if (sslConnection != null) {
			dto.setSSL(sslConnection);
			ldapDTO.setSsl(dto.isSsl());
		}

		String hostAddress = ldap.getHostAddress();
		if (hostAddress != null) {
			if (hostAddress.isEmpty()) {
				throw new XSBLdapHostAddressNotValidException();
			}
			dto.setHost(hostAddress);
			ldapDTO.setHost(dto.getHost());
		}

		String name = ldap.getName();
        if (name != null) {
            if (name.isEmpty()) {
                throw new XSBLdapNameNotValidException();
            }
            dto.setName(name);
            ldapDTO.setName(dto.getName());
        }

        String comment = ldap.getComment();
        if (comment != null) {
            dto.setComment(comment);
            ldapDTO.setComment(dto.getComment());
        }
        
		String baseDN = ldap.getBaseDN();
        if (baseDN != null) {
            if (baseDN.isEmpty()) {
                throw new XSBLdapBaseDNNotValidException();
            }
            dto.setBaseDn(baseDN);
            ldapDTO.setBaseDn(dto.getBaseDN());
        }

        // A bind user is accepted only if its href is neither null nor empty.
        ObjWithHref user = ldap.getUser();
        if (user != null) {
            final String href = user.getHref();
            if (href == null || href.isEmpty()) {
                throw new XSBLdapBindDNNotValidException();
            }
            dto.setUser(user);
            ldapDTO.setUser(dto.getUser());
        }

		Integer portNumber = ldap.getPortNumber();
		if (portNumber != null) {
			// port 0 means the default LDAP / LDAPS port
			if (portNumber == 0) {
				// Only the SSL flag from this request is consulted. With ssl true and port 0 the
				// port becomes LDAP_SSL_DEFAULT_PORT, while port 0 with the SSL field omitted
				// becomes LDAP_NON_SSL_DEFAULT_PORT, even if the stored record already uses SSL.
				if (Boolean.TRUE.equals(sslConnection)) {
					portNumber = LdapServer.LDAP_SSL_DEFAULT_PORT;
				} else {
					portNumber = LdapServer.LDAP_NON_SSL_DEFAULT_PORT;
				}
			}
			dto.setPort(String.valueOf(portNumber));
			ldapDTO.setPort(dto.getPort());
		}

        String userRDN = ldap.getUserRDN();
        if (userRDN != null) {
            dto.setUserMappingUserRDN(userRDN);
            ldapDTO.setUserRdn(dto.getUserRdn());
        }

        String userFilter = ldap.getUserFilter();
        if (userFilter != null) {
            if(userFilter.isEmpty()){
                throw new XSBLdapUserFilterNotValidException();
            }
            dto.setUserMappingUserFilter(userFilter);
            ldapDTO.setUserFilter(dto.getUserFilter());
        }

        String groupRDN = ldap.getGroupRDN();
        if (groupRDN != null) {
            dto.setGroupMappingRDN(groupRDN);
            ldapDTO.setGroupRdn(dto.getGroupRdn());
        }

        // Changes made so far exist only in memory until this call. Any validation exception above
        // therefore leaves the stored record untouched.
        getProductConfigService().updateLDAP(ldapDTO, upgradeIdentity);
        // Re-reads the record so the response shows what was actually stored.
        return getLdapConfigDTO(getLdap(ldapId));
    }

    @Override
    public LDAPConfigDTO update(final long ldapId, final LdapServer ldap) {
        // Defaults upgradeIdentity to false.
        return this.update(ldapId, ldap, false);
    }
    
    @Override
    public List<LDAPObjectInfo> getUsers(final long ldapId) {
    	return new ArrayList<LDAPObjectInfo>();
    }
    
    @Override
    public LDAPObjectInfo getUser(final long ldapId, final String userId) {
    	
    	// get(ldapId) enforces view permission and existence. Users are then fetched in pages of
    	// 25, sorted by name ascending, and the first whose cn equals userId exactly is returned.
    	// With 60 users and no match, pages start at 0, 25 and 50 (the last holding 10), and the
    	// empty page at 60 throws the error carrying userId.
    	final LdapUserPaginator paginator = new LdapUserPaginator(get(ldapId), identityUserMisc, null, new Sorters(new Sorter[] { new Sorter("name", "ASC") }));
    	
    	int pageSize = 25;
    	int pageStartIndex = 0;
    	
    	XSBException exc;
    	
    	while (true) {
    		final List<LDAPObjectInfo> users = paginator.getUsers(pageSize, pageStartIndex);
    		if (users.isEmpty()) {
            	exc = new XSBLdapUserDoesNotExistException();
                exc.setParams(new String[] { userId });
                throw exc;
    		}
    		
    		for (final LDAPObjectInfo user: users) {
    			if (user.getCn().equals(userId)) {
    				return user;
    			}
		}

    		// Advances by the number of users actually returned rather than by pageSize.
    		pageStartIndex = pageStartIndex + users.size();
		}
    }
    
    
    private ProductConfigService getProductConfigService() {

        // Fetched from the factory on each call and tagged with the current session id, so the
        // service runs its work under the caller's session.
        final ProductConfigService productConfigService = this.productConfigSvcFactory.getService();
        productConfigService.setSessionIdentifier(securityHelper.getSessionId());

        return productConfigService;
    }

    @Override
    public boolean isUserProvisioned(final String userName){
        try {
            // The tenant comes from the session. The user counts as provisioned unless get throws
            // XSBRecordDoesNotExistException, and any other exception propagates.
            getUserService(securityHelper.getSessionData().getTenantId()).get(userName);
            return true;
        } catch (XSBRecordDoesNotExistException e) {
            return false;
        }
    }
    
    @Override
    public boolean isUserProvisioned(final UserHelper userService, final String userName){
    	// Relies on find returning null for an absent user instead of throwing.
    	if(userService.find(userName) == null){
    		return false;
    	}
    	return true;
    }

	@Override
	public List<LDAPObjectInfo> getGroups(final long ldapId, final String relativeBase, final String groupId) {

		// The filter stays null when both groupId and relativeBase are null. Otherwise it holds
		// "cn" and/or "relativebase" entries.
		Map<String, String> filter = null;
		if (groupId != null) {
			filter = new HashMap<String, String>();
			filter.put("cn", groupId);
		}
		if (relativeBase != null) {
			if (filter == null) {
				filter = new HashMap<String, String>();
			}
			filter.put("relativebase", relativeBase);			
		}
		
		List<LDAPObjectInfo> objectInfo;
		// The query targets the session's tenant, with object type "openLDAP" when ldap.type
		// matches it ignoring case, and "group" in every other case, including an unset property.
		if (ldapType != null && (ldapType.equalsIgnoreCase("openLDAP"))) {
			objectInfo = getProductConfigService().getLDAPObjects(this.securityHelper.getSessionData().getTenantId(),
					"openLDAP", filter);
		} else {
			objectInfo = getProductConfigService().getLDAPObjects(this.securityHelper.getSessionData().getTenantId(),
					"group", filter);
		}
		return objectInfo;
	}

	@Override
	public List<LDAPObjectInfo> getGroups(final long ldapId, final String groupId) {
		// Queries without a relative base.
		return getGroups(ldapId, null, groupId);
	}

	@Override
	public List<LDAPObjectInfo> searchGroups(final long ldapId) {
		return null;
	}
	
	@Override
	public LDAPObjectInfo getUserWithSid(final long ldapId, final String sid) {
    	
    	// Same paging scan as getUser, but matching on the user's sid and reporting the sid when
    	// no page contains it.
    	final LdapUserPaginator paginator = new LdapUserPaginator(get(ldapId), identityUserMisc, null, new Sorters(new Sorter[] { new Sorter("name", "ASC") }));
    	
    	int pageSize = 25;
    	int pageStartIndex = 0;
    	
    	XSBException exc;
    	
    	while (true) {
    		final List<LDAPObjectInfo> users = paginator.getUsers(pageSize, pageStartIndex);
    		if (users.isEmpty()) {
            	exc = new XSBLdapUserDoesNotExistException();
                exc.setParams(new String[] { sid });
                throw exc;
    		}
    		
    		for (final LDAPObjectInfo user: users) {
    			if (user.getSid().equals(sid)) {
    				return user;
    			}
		}

    		pageStartIndex = pageStartIndex + users.size();
		}
    }

	@Override
	public List<LDAPConfigDTO> list(final Long tenantId) {
		
		// The product config holds at most one LDAP configuration per tenant, so the result is
		// either a single-element list or empty.
		final LDAPConfigDTO ldap = getProductConfigService().readLDAPConfig(tenantId);
		if (ldap != null) {
			try {
				// A caller without view permission gets an empty list instead of an authorization
				// error.
				rbac.assertPermission(ldap.getId(), "ldap.view");
				return Collections.singletonList(ldap);
			} catch (XSBAuthorizationException e) {
				// no view permission: the server is left out of the list
			}
		}
		
		return Collections.emptyList();
	}
	
	private LDAPConfigDTO getLdapConfigDTO(final LdapDTO dto) {
		
		final LDAPConfigDTO ldap = new LDAPConfigDTO();
		// The explicit setters after copyTo make sure these fields carry the record's values
		// whatever copyTo transfers.
		dto.copyTo(ldap);
		
		ldap.setUuid(dto.getUuid());
		ldap.setTenantId(dto.getTenantId());
		ldap.setConnection(dto.getConnection());
		ldap.setHost(dto.getHost());
		ldap.setPort(dto.getPort());
		ldap.setUser(dto.getUser());
		ldap.setBaseDN(dto.getBaseDn());
		ldap.setSSL(dto.isSsl());
		ldap.setUserRdn(dto.getUserRdn());
		ldap.setGroupRdn(dto.getGroupRdn());
		ldap.setUserFilter(dto.getUserFilter());

		return ldap;
	}
}
