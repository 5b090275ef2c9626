/*
 * Describes one LDAP directory entry as a mutable bean, with getter and setter pairs for the
 * naming attributes, the SID, the distinguished name, the group list and an object type.
 */
package com.melrotra.dp.xsb.service.productconfig;

import java.util.List;

public interface LDAPObjectInfo {

	/**
	 * Only this interface, and not LDAPUserInfo, carries an object type beside the shared
	 * attributes.
	 */
	public abstract String getObjectType();

	public abstract String getName();

	public abstract String getCn();

	public abstract String getSn();

	public abstract String getUid();
	
	public abstract String getSid() ;

	public abstract String getDistinguishedName();

	public abstract List<String> getGroups();

	public abstract void setName(String name);

	public abstract void setCn(String cn);

	public abstract void setSn(String sn);

	public abstract void setUid(String uid);

	public abstract void setDistinguishedName(String distinguishedName);
	
	public abstract void setSid(String sid);

	public abstract void setGroups(List<String> groups);

	public abstract void setObjectType(String objectType);

}
