/*
 * Presents LDAP connection settings under LDAP-specific names, with most accessors forwarding to a
 * field of the LdapDTO base. For example, getLdapName reads the base name and getUserMappingEmail
 * reads the base user email. The constructor tags the record with the LDAP product-config type.
 * Besides those base fields it keeps one JSON object of general configuration, exposed both as a
 * JSONObject and as serialized text through getCfgProps and setCfgProps. clear resets the
 * forwarded fields to blank values but leaves that JSON object alone.
 */
package com.melrotra.dp.xsb.persistence.dto;

import net.sf.json.JSONObject;
import net.sf.json.JSONSerializer;

public class LDAPConfigDTO extends LdapDTO
{
	public enum ConnectionType
	{
		UNKNOWN, AD, OPENLDAP, LDAPLocal
	}

	private JSONObject configs;// general configuration attributes

	public LDAPConfigDTO()
	{
		this.setType(ProductConfigDTO.ProductConfigType.LDAP.toString());
	}

	public String getHost()
	{
		return super.getHost();
	}

	public void setHost(String host)
	{
		super.setHost(host);
	}

	public String getLdapName()
	{
		return super.getName();
	}

	public void setLdapName(String name)
	{
		super.setName(name);
	}

	public String getPort()
	{
		return super.getPort();
	}

	public void setPort(String port)
	{
		super.setPort(port);
	}

	public boolean useSSL()
	{
		return super.isSsl();
	}

	public void setSSL(boolean isSSL)
	{
		super.setSsl(isSSL);
	}

	/**
	 * A null connection string maps to UNKNOWN; any other string that is not a constant's name
	 * makes valueOf throw IllegalArgumentException.
	 */
	public ConnectionType getConnectionType()
	{
		String connectionStr = super.getConnection();
		if (connectionStr == null)
			return ConnectionType.UNKNOWN;
		return ConnectionType.valueOf(connectionStr);
	}

	/**
	 * Stores the constant's name, which is the form getConnectionType parses back.
	 */
	public void setConnectionType(ConnectionType type)
	{
		super.setConnection(type.name());
	}

	public String getBaseDN()
	{
		return super.getBaseDn();
	}

	public void setBaseDN(String dn)
	{
		super.setBaseDn(dn);
	}

	public String getUserMappingUserName()
	{
		return super.getUserName();
	}

	public void setUserMappingUserName(String name)
	{
		super.setUserName(name);
	}

	public String getUserMappingNameAttr()
	{
		return super.getUserNameAttr();
	}

	public void setUserMappingNameAttr(String attr)
	{
		super.setUserNameAttr(attr);
	}

	public String getUserMappingUserFilter()
	{
		return super.getUserFilter();
	}

	public void setUserMappingUserFilter(String filter)
	{
		super.setUserFilter(filter);
	}

	public String getUserMappingEmail()
	{
		return super.getUserEmail();
	}

	public void setUserMappingEmail(String email)
	{
		super.setUserEmail(email);
	}

	public String getUserMappingUserRDN()
	{
		return super.getUserRdn();
	}

	public void setUserMappingUserRDN(String rdn)
	{
		super.setUserRdn(rdn);
	}

	public String getGroupMappingRDN()
	{
		return super.getGroupRdn();
	}

	public void setGroupMappingRDN(String rdn)
	{
		super.setGroupRdn(rdn);
	}

	public String getGroupMappingGroup()
	{
		return super.getGroupName();
	}

	public void setGroupMappingGroup(String group)
	{
		super.setGroupName(group);
	}

	public String getGroupMappingMember()
	{
		return super.getGroupMember();
	}

	public void setGroupMappingMember(String member)
	{
		super.setGroupMember(member);
	}

	public String getGroupMappingDescription()
	{
		return super.getGroupDescription();
	}

	public void setGroupMappingDescription(String desc)
	{
		super.setGroupDescription(desc);
	}

	public String getGroupMappingFilter()
	{
		return super.getGroupFilter();
	}

	public void setGroupMappingFilter(String filter)
	{
		super.setGroupFilter(filter);
	}

	public String getGroupRole(String groupName)
	{
		return super.getGroupRole(groupName);
	}

	public void setGroupRole(String groupName, String role)
	{
		super.setGroupRole(groupName, role);
	}

	private String getUserMappingProperty(String key)
	{
		return (String) super.getUserInfo(key);
	}

	private void setUserMappingProperty(String key, Object v)
	{
		super.setUserInfo(key, v);
	}

	private String getGroupMappingProperty(String key)
	{
		return (String) super.getGroupInfo(key);
	}

	private void setGroupMappingProperty(String key, Object v)
	{
		super.setGroupInfo(key, v);
	}

	public JSONObject getConfiguration()
	{
		return this.configs;
	}

	public void setConfiguration(JSONObject conf)
	{
		this.configs = conf;
	}

	/**
	 * Without a configuration this returns null rather than an empty JSON text.
	 */
	public String getCfgProps()
	{
		if (configs == null)
		{
			return null;
		}
		return configs.toString();
	}

	/**
	 * Null clears the configuration. Otherwise the text must parse to a JSON object, because the
	 * parsed value is cast to JSONObject.
	 */
	public void setCfgProps(String jsonTxt)
	{
		if (jsonTxt == null)
			this.configs = null;
		else
			this.configs =  (JSONObject) JSONSerializer.toJSON(jsonTxt);
	}

	/**
	 * Sets the connection to UNKNOWN, SSL to false and the user to null, and sets the string
	 * fields to empty strings rather than null. It then empties the base's group and user maps.
	 * The JSON configuration is not touched.
	 */
	public void clear()
	{
		setConnectionType(ConnectionType.UNKNOWN);
		setHost("");
		setLdapName("");
		setPort("");
		setUser(null);
		setBaseDN("");
		setUserMappingUserName("");
		setUserMappingNameAttr("");
		setUserMappingUserFilter("");
		setUserMappingUserRDN("");
		setUserMappingEmail("");
		setGroupMappingRDN("");
		setGroupMappingGroup("");
		setGroupMappingMember("");
		setGroupMappingDescription("");
		setGroupMappingFilter("");
		setComment("");
		setSsl(false);
		clearGroupMap();
		clearUserMap();
	}
}
