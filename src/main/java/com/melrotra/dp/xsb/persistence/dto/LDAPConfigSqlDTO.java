/*
 * Keeps LDAP connection settings in the generic property store of ProductConfigDTO, each under a
 * fixed string key. User-mapping and group-mapping attributes are nested in two JSONObject
 * properties that are created on first write. The bind password is the only value transformed on
 * the way in and out. setBindDNPassword encrypts a non-empty password with AESEncryptor and stores
 * the encryption artifacts and an encrypted flag as extra properties; getBindDNPassword uses them
 * to rebuild the parameters and decrypt. Callers pass and receive plain text, while a non-empty
 * password is stored as ciphertext.
 */
package com.melrotra.dp.xsb.persistence.dto;

import com.melrotra.dp.xsb.commons.ResourceProperties;
import com.melrotra.dp.xsb.commons.encryption.AESEncryptor;

import net.sf.json.JSONObject;

public class LDAPConfigSqlDTO extends ProductConfigDTO
{
	public enum ConnectionType
	{
		UNKNOWN, AD, OPENLDAP, LDAPLocal
	}

	// Attributes for encryption of the bind DN password.
	// The encryption artifacts are stored as separate properties.

	// Indicates that property was encrypted.
	private static final String PROP_ENCRYPTED = "PROP_ENCRYPTED";
	private static final String PROP_SALT_NAME = "ENC_SALT";
	private static final String PROP_IV_NAME = "ENC_IV";
	/**
	 * These three names are used both as keys in the ResourceProperties handed to AESEncryptor and
	 * as property keys in this DTO, so values can be copied between the two by the same key.
	 */
	private static final String PROP_PASSWORD_NAME = "ENC_PSSWD";

	// List of encryption artifacts. The encrypted password itself is stored
	// in property "bind DN password".
	private static final String[] ENC_DATA_KEYS = new String[] {PROP_SALT_NAME, PROP_IV_NAME, PROP_PASSWORD_NAME};

	// general attributes for LDAP connection.
	private static final String CONNECTION = "connection";	// see ConnectionType
	private static final String HOST = "host";
	private static final String NAME = "name";	// user defined name of ldap.
	private static final String PORT = "port";
	private static final String USE_SSL = "ssl";

	private static final String BIND_DN = "bind DN";				// bind user, e.g. cn=Manager
	private static final String BIND_DN_PW = "bind DN password";
	private static final String BASE_DN = "base DN";

	// attributes for user mapping. Map of <attrName, value>
	private static final String USER_MAPPING = "user mapping";
	/**
	 * User and group settings live in two separate JSON objects, so UM_FILTER and GM_FILTER can
	 * share the key "filter" without overwriting each other.
	 */
	private static final String GROUP_MAPPING = "group mapping";

	// user mapping
	private static final String UM_NAME = "user name";		// attribute for user name in LDAP, e.g. uid for open ldap
	private static final String UM_ATTR = "attribute";		// user name attribute
	private static final String UM_FILTER = "filter";		// user filter, e.g. ou=people
	private static final String UM_EMAIL = "email";			// attribute for user email i.e. mail
	private static final String UM_RDN = "rdn";				// unique attribute from user object to identify it in group attribute, e.g. dn

	// group mapping
	private static final String GM_GROUP = "group";			// attribute for group name - note in AD it is common name
	private static final String GM_MEMBER = "member";		// group member attribute, e.g. uniqueMember for open ldap
	private static final String GM_DESCRIPTION = "description";// attribute for group description, e.g. description for open ldap
	private static final String GM_FILTER = "filter";		// group filter, e.g. ou=group
	private static final String GM_ROLE_POSTFIX = " role";// key is groupName + GM_ROLE_POSTFIX

	private static final String GROUP_RDN = "grouprdn";

	public LDAPConfigSqlDTO()
	{
		super.setProductConfigType(ProductConfigDTO.ProductConfigType.LDAP);
	}

	public String getHost()
	{
		return (String)super.getProperty(HOST);
	}

	public void setHost(String host)
	{
		super.setProperty(HOST, host);
	}

	public String getLdapName()
	{
		return (String)super.getProperty(NAME);
	}

	public void setLdapName(String name)
	{
		super.setProperty(NAME, name);
	}

	public String getPort()
	{
		return (String)super.getProperty(PORT);
	}

	public void setPort(String port)
	{
		super.setProperty(PORT, port);
	}

	/**
	 * setSSL stores this as a Boolean; a missing property reads as false.
	 */
	public boolean useSSL()
	{
		Object o = super.getProperty(USE_SSL);
		return (o == null) ? false : ((Boolean)o).booleanValue();
	}

	public void setSSL(boolean isSSL)
	{
		super.setProperty(USE_SSL, Boolean.valueOf(isSSL));
	}

	/**
	 * A null value maps to UNKNOWN; a string that is not a constant's name makes valueOf throw
	 * IllegalArgumentException.
	 */
	public ConnectionType getConnectionType()
	{
		String connectionStr = (String)super.getProperty(CONNECTION);
		if (connectionStr == null)
			return ConnectionType.UNKNOWN;
		return ConnectionType.valueOf(connectionStr);
	}

	public void setConnectionType(ConnectionType type)
	{
		super.setProperty(CONNECTION, type.name());
	}

	public String getBindDN()
	{
		return (String)super.getProperty(BIND_DN);
	}

	public void setBindDN(String dn)
	{
		super.setProperty(BIND_DN, dn);
	}

	/**
	 * A null or empty stored value is returned unchanged. When PROP_ENCRYPTED is true, the three
	 * artifacts are copied back under their own keys into a fresh ResourceProperties and passed
	 * with the ciphertext to decrypt. Without the flag, the stored value is returned as it is.
	 */
	public String getBindDNPassword()
	{
		String password = (String)super.getProperty(BIND_DN_PW);
		if (password != null && !password.isEmpty())
		{
			// Decrypt password when user asks it.
			Boolean encrypted = (Boolean)super.getProperty(PROP_ENCRYPTED);
			if (encrypted != null && encrypted)
			{
				ResourceProperties resProps = new ResourceProperties();
				for (String encKey : ENC_DATA_KEYS)
				{
					resProps.setProperty(encKey, (String) super.getProperty(encKey) );
				}

				return AESEncryptor.decrypt(password, resProps);
			}
			return password;
		}
		return password;
	}

	/**
	 * Clear encryption data from category properties
	 */
	private void clearEncryptionData()
	{
		for (String encKey : ENC_DATA_KEYS)
		{
			// Only the three artifact properties are overwritten, each with an empty string rather
			// than being removed.
			super.setProperty(encKey, "" );
		}
	}

	public void setBindDNPassword(String password)
	{
		// Encrypt password. If password is not set, clear encryption data.
		if (password != null && !password.isEmpty()) {

			// AESEncryptor.properties prepares resProps before encrypt runs. Whatever ends up
			// under the three artifact keys is then copied into this DTO, and getBindDNPassword
			// needs exactly those values to rebuild the same parameters.
			ResourceProperties resProps = new ResourceProperties();
			AESEncryptor.properties(resProps);
			String encryptedPassword = AESEncryptor.encrypt(password, resProps);

			super.setProperty(PROP_ENCRYPTED, Boolean.TRUE);

			for (String encKey : ENC_DATA_KEYS)
			{
				super.setProperty(encKey, (String) resProps.getProperty(encKey));
			}

			// From here on, password holds the ciphertext, so the shared setProperty below stores
			// the encrypted form. In the empty branch it stores the null or empty value unchanged.
			password = encryptedPassword;
		} else {
			clearEncryptionData();
		}
		super.setProperty(BIND_DN_PW, password);
	}

	public String getBaseDN()
	{
		return (String)super.getProperty(BASE_DN);
	}

	public void setBaseDN(String dn)
	{
		super.setProperty(BASE_DN, dn);
	}

	/**
	 * Returns null when the mapping object is missing or lacks the key. Stored values are cast to
	 * String, so a non-string value under the key fails the cast.
	 */
	private String getUserMappingProperty(String key)
	{
		JSONObject jo = (JSONObject)super.getProperty(USER_MAPPING);
		if (jo != null && jo.containsKey(key))
		{
			return (String)jo.get(key);
		}
		return null;
	}

	/**
	 * Creates and stores the mapping object on first write, then reads it back from the property
	 * store so the put lands in whichever object the store holds.
	 */
	private void setUserMappingProperty(String key, Object v)
	{
		JSONObject jo = (JSONObject)super.getProperty(USER_MAPPING);
		if (jo == null)
		{
			super.setProperty(USER_MAPPING, new JSONObject());
			jo = (JSONObject)super.getProperty(USER_MAPPING);
		}
		jo.put(key, v);
	}

	private String getGroupMappingProperty(String key)
	{
		JSONObject jo = (JSONObject)super.getProperty(GROUP_MAPPING);
		if (jo != null && jo.containsKey(key))
		{
			// getString returns the value's string form rather than casting it, which differs from
			// the user-mapping reader.
			return jo.getString(key);
		}
		return null;
	}

	private void setGroupMappingProperty(String key, Object v)
	{
		JSONObject jo = (JSONObject)super.getProperty(GROUP_MAPPING);
		if (jo == null)
		{
			super.setProperty(GROUP_MAPPING, new JSONObject());
			jo = (JSONObject)super.getProperty(GROUP_MAPPING);
		}
		jo.put(key, v);
	}

	public String getUserMappingUserName()
	{
		return getUserMappingProperty(UM_NAME);
	}

	public void setUserMappingUserName(String name)
	{
		setUserMappingProperty(UM_NAME, name);
	}

	public String getUserMappingNameAttr()
	{
		return getUserMappingProperty(UM_ATTR);
	}

	public void setUserMappingNameAttr(String attr)
	{
		setUserMappingProperty(UM_ATTR, attr);
	}

	public String getUserMappingUserFilter()
	{
		return getUserMappingProperty(UM_FILTER);
	}

	public void setUserMappingUserFilter(String filter)
	{
		setUserMappingProperty(UM_FILTER, filter);
	}

	public String getUserMappingEmail()
	{
		return getUserMappingProperty(UM_EMAIL);
	}

	public void setUserMappingEmail(String email)
	{
		setUserMappingProperty(UM_EMAIL, email);
	}

	public String getUserMappingUserRDN()
	{
		return getUserMappingProperty(UM_RDN);
	}

	public void setUserMappingUserRDN(String rdn)
	{
		setUserMappingProperty(UM_RDN, rdn);
	}

	public String getGroupMappingRDN()
	{
		return getGroupMappingProperty(GROUP_RDN);
	}

	public void setGroupMappingRDN(String rdn)
	{
		setGroupMappingProperty(GROUP_RDN, rdn);
	}

	public String getGroupMappingGroup()
	{
		return getGroupMappingProperty(GM_GROUP);
	}

	public void setGroupMappingGroup(String group)
	{
		setGroupMappingProperty(GM_GROUP, group);
	}

	public String getGroupMappingMember()
	{
		return getGroupMappingProperty(GM_MEMBER);
	}

	public void setGroupMappingMember(String member)
	{
		setGroupMappingProperty(GM_MEMBER, member);
	}

	public String getGroupMappingDescription()
	{
		return getGroupMappingProperty(GM_DESCRIPTION);
	}

	public void setGroupMappingDescription(String desc)
	{
		setGroupMappingProperty(GM_DESCRIPTION, desc);
	}

	public String getGroupMappingFilter()
	{
		return getGroupMappingProperty(GM_FILTER);
	}

	public void setGroupMappingFilter(String filter)
	{
		setGroupMappingProperty(GM_FILTER, filter);
	}

	/**
	 * Roles are stored in the group-mapping object under the group name plus " role"; for example,
	 * group "admins" is read from the key "admins role".
	 */
	public String getGroupRole(String groupName)
	{
		return getGroupMappingProperty(groupName + GM_ROLE_POSTFIX);
	}

	public void setGroupRole(String groupName, String role)
	{
		setGroupMappingProperty(groupName + GM_ROLE_POSTFIX, role);
	}

	/**
	 * Sets the connection to UNKNOWN and blanks the host, name, port, bind DN, base DN, comment,
	 * user filter and user RDN. The bind password goes through setBindDNPassword, so its
	 * encryption artifacts are blanked as well. The other mapping entries and the SSL flag keep
	 * their values.
	 */
	public void clear()
	{
		setConnectionType(ConnectionType.UNKNOWN);
		setHost("");
		setLdapName("");
		setPort("");
		setBindDN("");
		setBindDNPassword("");
		setBaseDN("");
		setUserMappingUserFilter("");
		setUserMappingUserRDN("");
		setComment("");
	}
}
