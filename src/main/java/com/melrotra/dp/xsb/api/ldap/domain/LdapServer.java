/*
 * LdapServer holds one LDAP server's settings, normalizes and checks them, and copies them into
 * either of two persistence DTOs. Calling trimWhitespace before validateForCreate matters: a
 * whitespace-only name such as "  " becomes "" and then fails validation instead of passing.
 * validateForCreate fills in SSL and port defaults before it checks the required strings.
 * toLDAPConfigDTO and toLdapDTO write the same values under different setter names, and both tag
 * the DTO with type "LDAP".
 */
package com.melrotra.dp.xsb.api.ldap.domain;

import com.melrotra.dp.xsb.commons.annotations.ECJsonIgnoreNullValue;
import com.melrotra.dp.xsb.commons.type.ObjWithHref;
import com.melrotra.dp.xsb.persistence.dto.LDAPConfigDTO;
import com.melrotra.dp.xsb.persistence.dto.LdapDTO;

public class LdapServer {
	/**
	 * Default ports that validateForCreate picks when no port, or port 0, was given.
	 */
	public static final int LDAP_SSL_DEFAULT_PORT = 636;
	public static final int LDAP_NON_SSL_DEFAULT_PORT = 389;

	private String id;
	private String hostAddress;
	private String name;
	private String comment;
	private ObjWithHref user;
	private Boolean sslConnection;
	private Integer portNumber;
	private String baseDN;
	private String userRDN;
	private String userFilter;
	private String groupRDN;
		
	@ECJsonIgnoreNullValue
	private Long tenantId;	
	
	public Long getTenantId() {
		return tenantId;
	}

	public void setTenantId(Long tenantId) {
		this.tenantId = tenantId;
	}

	 
	public String getGroupRDN() {
		return groupRDN;
	}

	public void setGroupRDN(String groupRDN) {
		this.groupRDN = groupRDN;
	}

	/**
	 * Only null and "" fail, so "   " counts as valid unless trimWhitespace ran first.
	 */
	private boolean validString(String s)
	{
		if (s == null || s.isEmpty())
		{
			return false;
		}
		
		return true;
	}

	/**
	 * Only the string settings that are not null are trimmed; id, user, sslConnection, portNumber
	 * and tenantId are left as they are.
	 */
	public void trimWhitespace()
	{
		if (hostAddress != null)
		{
			hostAddress = hostAddress.trim();
		}
		
		if (name != null)
		{
			name = name.trim();
		}
		
		if (comment != null)
		{
			comment = comment.trim();
		}
		
		if (baseDN != null)
		{
			baseDN = baseDN.trim();
		}
		
		if (userRDN != null)
		{
			userRDN = userRDN.trim();
		}
		
		if (userFilter != null)
		{
			userFilter = userFilter.trim();
		}
		
		if (groupRDN != null)
		{
			groupRDN = groupRDN.trim();
		}
	}
	
	/**
	 * Defaults are assigned before any check can throw, so this object keeps them even when
	 * validation then fails.
	 */
	public void validateForCreate()
	{
		if (sslConnection == null)
		{
			sslConnection = false;
		}
		
		// A null port is handled like 0. For example, null SSL and null port become false and 389,
		// SSL true with port 0 becomes 636, and an explicit 1636 is kept.
		if(portNumber == null) 
			portNumber = 0;
		
		if (portNumber == 0)
		{
			if (sslConnection)
			{
				portNumber = LDAP_SSL_DEFAULT_PORT;
			}
			else
			{
				portNumber = LDAP_NON_SSL_DEFAULT_PORT;
			}
		}
		
		// userRDN is optional, so null or empty becomes "" rather than being rejected; groupRDN
		// and comment are not checked at all.
		if (!validString(userRDN))
		{
			userRDN = "";
		}
				
		// The checks run in the order host, name, base DN, user filter, and the first one that
		// fails throws its own exception, so only one problem is reported per call.
		if (!validString(hostAddress))
		{
			throw new XSBLdapHostAddressNotValidException();
		}
		
		if (!validString(name))
		{
			throw new XSBLdapNameNotValidException();
		}
		
		if (!validString(baseDN))
		{
			throw new XSBLdapBaseDNNotValidException();
		}
		
		if (!validString(userFilter))
		{
			throw new XSBLdapUserFilterNotValidException();
		}
	}
	
	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}
	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}
	/**
	 * @return the hostAddress
	 */
	public String getHostAddress() {
		return hostAddress;
	}
	/**
	 * @param hostAddress the hostAddress to set
	 */
	public void setHostAddress(String hostAddress) {
		this.hostAddress = hostAddress;
	}
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * @return the comment
	 */
	public String getComment() {
		return comment;
	}
	/**
	 * @param comment the comment to set
	 */
	public void setComment(String comment) {
		this.comment = comment;
	}
	/**
	 * @return the user
	 */
	public ObjWithHref getUser() {
		return user;
	}
	/**
	 * @param user the user to set
	 */
	public void setUser(ObjWithHref user) {
		this.user = user;
	}
	/**
	 * @return the sslConnection
	 */
	public Boolean isSslConnection() {
		return sslConnection;
	}
	/**
	 * @param sslConnection the sslConnection to set
	 */
	public void setSslConnection(Boolean sslConnection) {
		this.sslConnection = sslConnection;
	}
	/**
	 * @return the portNumber
	 */
	public Integer getPortNumber() {
		return portNumber;
	}
	/**
	 * @param portNumber the portNumber to set
	 */
	public void setPortNumber(Integer portNumber) {
		this.portNumber = portNumber;
	}
	/**
	 * @return the baseDN
	 */
	public String getBaseDN() {
		return baseDN;
	}
	/**
	 * @param baseDN the baseDN to set
	 */
	public void setBaseDN(String baseDN) {
		this.baseDN = baseDN;
	}
	/**
	 * @return the userRDN
	 */
	public String getUserRDN() {
		return userRDN;
	}
	/**
	 * @param userRDN the userRDN to set
	 */
	public void setUserRDN(String userRDN) {
		this.userRDN = userRDN;
	}
	
	/**
	 * @return the userFilter
	 */
	public String getUserFilter() {
		return userFilter;
	}
	/**
	 * @param userFilter the userFilter to set
	 */
	public void setUserFilter(String userFilter) {
		this.userFilter = userFilter;
	}

	/**
	 * Overwrites the mapped fields of the given DTO, or of a new one when null is passed, and
	 * returns it. The port is written as text, for example "389" after validateForCreate.
	 */
	public LDAPConfigDTO toLDAPConfigDTO(LDAPConfigDTO ldapDTO)
	{
		if (ldapDTO == null)
		{
			ldapDTO = new LDAPConfigDTO();
		}

		ldapDTO.setHost(getHostAddress());
		ldapDTO.setLdapName(getName());
		ldapDTO.setBaseDN(getBaseDN());
		ldapDTO.setUser(user);
		ldapDTO.setPort(String.valueOf(getPortNumber()));
		ldapDTO.setComment(getComment());
		ldapDTO.setUserMappingUserRDN(getUserRDN());
		ldapDTO.setUserMappingUserFilter(getUserFilter());
		ldapDTO.setSSL(isSslConnection());
		ldapDTO.setGroupMappingRDN(getGroupRDN());
		ldapDTO.setType("LDAP");
		return ldapDTO;
	}
	
	
	
	/**
	 * Same mapping as toLDAPConfigDTO but onto LdapDTO's setter names, such as setBaseDn and
	 * setUserRdn.
	 */
	public LdapDTO toLdapDTO(LdapDTO ldapDTO)
	{
		if (ldapDTO == null)
		{
			ldapDTO = new LdapDTO();
		}

		ldapDTO.setHost(getHostAddress());
		ldapDTO.setName(getName());
		ldapDTO.setBaseDn(getBaseDN());
		ldapDTO.setUser(user);
		ldapDTO.setPort(String.valueOf(getPortNumber()));
		ldapDTO.setComment(getComment());
		ldapDTO.setUserRdn(getUserRDN());
		ldapDTO.setUserFilter(getUserFilter());
		ldapDTO.setSsl(isSslConnection());
		ldapDTO.setGroupRdn(getGroupRDN());
		ldapDTO.setType("LDAP");
		return ldapDTO;
	}
	
	/**
	 * Every field starts as null; defaults only appear through validateForCreate.
	 */
	public LdapServer() {
	}
}
