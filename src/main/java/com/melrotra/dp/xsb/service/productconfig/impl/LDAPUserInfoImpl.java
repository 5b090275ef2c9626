/*
 * Holds one LDAP user entry's attributes in plain mutable fields, filled through setters that
 * implement LDAPObjectInfo and read back through matching getters, with no validation or defaults,
 * so each field stays null until set.
 */
package com.melrotra.dp.xsb.service.productconfig.impl;

import com.melrotra.dp.xsb.service.productconfig.LDAPObjectInfo;

import java.util.List;

public class LDAPUserInfoImpl implements LDAPObjectInfo {
	private String  name;
	private String  cn;
	private String  sn;
	private String  uid;
	private String  distinguishedName;
	private String  sid;
	/**
	 * Stored by reference, so getGroups returns the same list object the caller passed to
	 * setGroups, and later changes to that list show through.
	 */
	private List<String> groups;
	/**
	 * Read and written only through getObjectType and setObjectType.
	 */
	private String  type;
	
	public String getName() {
		return name;
	}
	public String getCn() {
		return cn;
	}
	public String getSn() {
		return sn;
	}
	public String getUid() {
		return uid;
	}	
	public String getDistinguishedName() {
		return distinguishedName;
	}
	@Override
	public void setName(String name){
		this.name = name;
	}
	@Override
	public void setCn(String cn) {
		this.cn = cn;
	}
	@Override
	public void setSn(String sn) {
		this.sn = sn;
	}
	@Override
	public void setUid(String uid) {
		this.uid = uid;
	}	
	@Override
	public void setDistinguishedName(String distinguishedName) {
		this.distinguishedName = distinguishedName;
	}
	public String getSid() {
		return sid;
	}
	public List<String> getGroups() {
		return groups;
	}
	@Override
	public void setSid(String sid) {
		this.sid = sid;
	}
	public void setGroups(List<String> groups) {
		this.groups = groups;
	}
	public String getObjectType() {
		return type;
	}	
	@Override
	public void setObjectType(String type){
		this.type = type;
	}
}
