/*
 * Declares operations on stored LDAP configurations, returned as LDAPConfigDTO: listing per
 * tenant, lookup, creation from an LdapServer, and update and deletion by id. It also declares
 * user and group queries, where the long id argument selects the configuration to query.
 */
package com.melrotra.dp.xsb.api.ldap.controller;

import com.melrotra.dp.xsb.api.ldap.domain.LdapServer;
import com.melrotra.dp.xsb.persistence.dto.LDAPConfigDTO;
import com.melrotra.dp.xsb.service.productconfig.LDAPObjectInfo;

import java.util.List;

public interface LdapService {

	public List<LDAPConfigDTO> list(Long tenantId);

	public LDAPConfigDTO get(long id);

	public void delete(long id);

	public LDAPConfigDTO update(long id, LdapServer ldap, boolean upgradeIdentity);
	
	public LDAPConfigDTO update(long id, LdapServer ldap);

	public LDAPConfigDTO create(LdapServer ldap, Long tenantId);

	public List<LDAPObjectInfo> getUsers(long id);

	public List<LDAPObjectInfo> searchGroups(long id);

	public List<LDAPObjectInfo> getGroups(long id,String searchbase);
	
	public List<LDAPObjectInfo> getGroups(long id,String searchbase, String filter);	

	public LDAPObjectInfo getUser(long id, String distinguishedName);
	
	public LDAPObjectInfo getUserWithSid(long id, String sid);
	
	/**
	 * Checks by cn alone, with no configuration id; the overload below also takes a UserHelper.
	 */
	public boolean isUserProvisioned(String cn);
	
	public boolean isUserProvisioned(UserHelper userService, String cn);
}
