/*
 * Mutable bean view of an LDAP user entry, with getter and setter pairs for name, cn, sn, uid,
 * SID, distinguished name and group list; it is LDAPObjectInfo without the object type.
 */
package com.melrotra.dp.xsb.service.productconfig;

import java.util.List;

public interface LDAPUserInfo {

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

}
