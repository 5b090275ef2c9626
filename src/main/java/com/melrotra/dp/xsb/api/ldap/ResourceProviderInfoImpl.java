/*
 * Describes LDAP servers to the shared resource-provider framework: fixed name, display name, base
 * endpoint, RBAC paths and permission strings, plus per-server data read through the injected DAO.
 * getEnlisted turns each stored server record into an Enlisted entry whose endpoint is the base
 * endpoint plus the record id, and the edit and delete endpoints reuse that entry's endpoint. The
 * DAO arrives by setter injection, so the record-reading methods need it set first.
 */
package com.melrotra.dp.xsb.api.ldap;

import com.melrotra.dp.xsb.api.ldap.domain.LdapRbac;
import com.melrotra.dp.xsb.commons.type.ObjWithHref;
import com.melrotra.dp.xsb.persistence.dao.LdapDAO;
import com.melrotra.dp.xsb.persistence.dto.LdapDTO;
import com.melrotra.dp.xsb.service.commons.AbstractResourceProviderInfo;
import com.melrotra.dp.xsb.service.commons.ResourceProviderInfo;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ResourceProviderInfoImpl extends AbstractResourceProviderInfo {

	private LdapDAO ldapDao;
	
	@Autowired
	private LdapRbac rbac;

	@Override
	public String getName() {
		return "ldap";
	}

	@Override
	public String getDisplayName() {
		return "Ldap";
	}

	@Override
	public String getEndpoint() {
		return "api/ldap";
	}

	@Override
	public String getRbacPath(String siteId) {
		// Every LDAP server shares this root path, whatever siteId is passed.
		return "ldap:0";
	}

	@Override
	public String getRbacPath(ResourceProviderInfo.Enlisted enlisted, String siteId) {
		// The id is parsed as a long, so a non-numeric id throws NumberFormatException; the "#"
		// pattern drops grouping separators, so id "1234" gives "ldap:0/ldap:1234" rather than
		// "ldap:1,234".
		return MessageFormat.format("ldap:0/ldap:{0,number,#}", Long.parseLong(enlisted.getId()));
	}

	@Override
	public String getSiteId(long providerId) {
		// LDAP servers use "-1" as their site id
		return "-1";
	}

	@Override
	public List<String> getIdentityHrefs(long providerId) {
		// Yields an empty list when no record exists for the id or the record has no user,
		// otherwise a one-element fixed-size list holding the user's href.
		LdapDTO dto = ldapDao.read(providerId);
		
		ObjWithHref user = null;
		if (dto != null) {
			user = dto.getUser();
		}

		if (user == null) {
			return Collections.emptyList();
		}
		
		return Arrays.asList(user.getHref());
	}
	
	public List<ResourceProviderInfo.Enlisted> getEnlisted() {
		List<LdapDTO> dtos = ldapDao.listAll();
		List<ResourceProviderInfo.Enlisted> retVal = new ArrayList<ResourceProviderInfo.Enlisted>();
		for (LdapDTO dto : dtos) {
			ResourceProviderInfo.Enlisted e = new ResourceProviderInfo.Enlisted();
			e.setAddress(dto.getHost());
			e.setComment(dto.getComment());
			// The id is stored as text here and parsed back to a long by getRbacPath(Enlisted,
			// String).
			e.setId(dto.getId().toString());
			e.setName(dto.getName());
			e.setProviderName(getName());
			// For record id 7 this gives "api/ldap/7".
			e.setEndpoint(String.format("%s/%s", getEndpoint(), dto.getId()));

			retVal.add(e);
		}
		return retVal;
	}
	
	public String getCreateEndpoint() {
		// New servers are created against the base endpoint, not a per-record one.
		return getEndpoint();
	}
	
	public String getEditEndpoint(ResourceProviderInfo.Enlisted enlisted) {
		return enlisted.getEndpoint();
	}

	public String getDeleteEndpoint(ResourceProviderInfo.Enlisted enlisted) {
		return enlisted.getEndpoint();
	}

	public LdapDAO getLdapDAO() {
		return ldapDao;
	}

	@Autowired
	public void setLdapDAO(LdapDAO ldapDAO) {
		this.ldapDao = ldapDAO;
	}

	public String getCreatePermissionString() {
		return "ldap.register";
	}
	
	public String getEditPermissionString() {
		return "ldap.edit";
	}

	public String getDeletePermissionString() {
		return "ldap.deregister";
	}

}
