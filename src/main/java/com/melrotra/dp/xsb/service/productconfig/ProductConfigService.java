/*
 * Service contract for product configuration: reading and updating user credentials, adding,
 * reading, updating and deleting LDAP server entries and their configuration, listing directory
 * users or objects from a chosen server, and reporting the server clock.
 */
package com.melrotra.dp.xsb.service.productconfig;

import com.melrotra.dp.xsb.persistence.dto.LDAPConfigDTO;
import com.melrotra.dp.xsb.persistence.dto.LDAPConfigSqlDTO;
import com.melrotra.dp.xsb.persistence.dto.LdapDTO;
import com.melrotra.dp.xsb.persistence.dto.UserDTO;
import com.melrotra.dp.xsb.service.commons.XSBBaseService;

import java.util.List;
import java.util.Map;

import javax.validation.Valid;

public interface ProductConfigService extends XSBBaseService {
	/**
	 * These name a directory attribute holding a user's security identifier, the objectclass
	 * attribute, and two of its standard values, for callers building LDAP lookups.
	 */
	public final static String USER_SID_KEY = "objectSid";
	public final static String LDAP_OBJECTCLASS = "objectclass";
	public final static String LDAP_PERSON = "person";
	public final static String LDAP_GROUP = "group";

	public void updateUserCredentials(@Valid UserDTO userDTO);

	public UserDTO readUser(String name);

	public void updateLDAPConfig(LDAPConfigDTO ldapConfigDTO);

	public void updateLDAP(LdapDTO ldapDTO, boolean enabled);

	public void updateLDAP(LdapDTO ldapDTO);

	public LdapDTO addLDAP(LdapDTO ldapDTO);

	public void deleteLDAP(Long ldapId);

	public LDAPConfigDTO readLDAPConfig();

	public LDAPConfigDTO readLDAPConfig(Long syncopy);

	public LDAPConfigSqlDTO readSqlLDAPConfig();

	public LdapDTO readLDAP();

	public LdapDTO readLDAP(Long ldapId);

	public void clearLDAPConfig();

	public List<LDAPObjectInfo> getLDAPUsers();
	
	/**
	 * Results are typed as LDAPObjectInfo, so each entry exposes its object type; extra settings
	 * travel as string pairs.
	 */
	public List<LDAPObjectInfo> getLDAPObjects(Long ldapId, String filter, Map<String,String> config);
	
	/**
	 * 
	 * Get the LDAP users of LDAP server with additional LDAP configuration parameters.<br>
	 * <br>
	 * @param ldapId is the ldap configuration identifier
	 * @param config is for additional LDAP related parameters
	 */
	public List<LDAPObjectInfo> getLDAPUsers(Long ldapId, Map<String,String> config);
	
	public Long getServerSystemCurrentTimeMillis();

}
