package com.melrotra.dp.xsb.api.ldap.resource;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;
import com.melrotra.dp.xsb.api.ldap.controller.LdapController;
import com.melrotra.dp.xsb.service.productconfig.LDAPObjectInfo;

import java.util.Comparator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

/**
 * To access the properties of user resource/group resource.
 * resource id corresponding to user or group, name, cn, sn, uid, distinguishedname, 
 * sid, type, groups(group linked to user in case of user resource).
 */
public class LdapUserResource extends BaseResourceSupport {
	
	/**
	 * Links for one LDAP user or group entry, with an optional provisioning action link.
	 */
	public static class LdapUserResourceLinks extends BaseResourceLinks {

		@JsonIgnore
		private final String PROVISION_USER_URL_FMT = "%s://%s:%d/api/security/user?type=LDAP_USER";
		@JsonIgnore
		private final String PROVISION_GROUP_URL_FMT = "%s://%s:%d/api/endeavour/group?type=LDAP_GROUP"; 
		private Link provisionUser;
		
		public void setProvisionUser(Link provisionUser) {
			this.provisionUser = provisionUser;
		}
		public Link getProvisionUser() {
			return provisionUser;
		}

		/**
		 * type is "user" or "group" and becomes the path segment between ldapId and userId in the
		 * self link.
		 */
		void buildLinks(long ldapId, String userId, HttpServletRequest request, boolean includeProvisionLink,String type) {
			Link up = WebMvcLinkBuilder.linkTo(LdapController.class).slash(ldapId).withRel("up");
			setUp(up);
			Link self = WebMvcLinkBuilder.linkTo(LdapController.class).slash(ldapId).slash(type).slash(userId).withSelfRel();
			setSelf(self);
			if (includeProvisionLink) {
				// Only "group" selects the group provisioning URL; any other type gets the user
				// one.
				String format = GROUP_LINK_EXT.equals(type) ? PROVISION_GROUP_URL_FMT : PROVISION_USER_URL_FMT;
				// Absolute href built from the incoming request's scheme, server name and port.
				String href = String.format(format, request.getScheme(), request.getServerName(), request.getServerPort());
				Link provisionUser = Link.of(href, "action");
				setProvisionUser(provisionUser);
			}		
		}
	}

	@JsonProperty("id")
	private String userId;
	public static final String USER_LINK_EXT = "user";
	public static final String GROUP_LINK_EXT = "group";
	private String name;
	private String cn;
	private String distinguishedName;
	private String sn;
	private String uid;
	public enum UserType {
		 LDAPGROUP, LDAPUSER 
		}
	/**
	 * Defaults to "LDAPUSER". toResource does not change it.
	 */
	private String type=UserType.LDAPUSER.toString();
	private List<String> groups;
	private String sid;

	/**
	 * @return the userId
	 */
	public String getUserId() {
		return userId;
	}

	/**
	 * @param userId
	 *            the userId to set
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * @return the cn
	 */
	public String getCn() {
		return cn;
	}

	/**
	 * @param cn
	 *            the cn name to set
	 */
	public void setCn(String cn) {
		this.cn = cn;
	}

	/**
	 * @return the uid
	 */
	public String getUid() {
		return uid;
	}

	/**
	 * @param uid
	 *            the uid to set
	 */

	public void setUid(String uid) {
		this.uid = uid;
	}

	/**
	 * @return the sn
	 */
	public String getSn() {
		return sn;
	}

	/**
	 * @param sn
	 *            to set.
	 */
	public void setSn(String sn) {
		this.sn = sn;
	}

	/**
	 * @return the distinguishedname
	 */
	public String getDistinguishedName() {
		return distinguishedName;
	}

	/**
	 * @param distinguishedName
	 *            the distinguished name to set
	 */
	public void setDistinguishedName(String distinguishedName) {
		this.distinguishedName = distinguishedName;
	}

	/**
	 * @return the sid.
	 */
	public String getSid() {
		return sid;
	}

	/**
	 * @return the groups
	 */
	public List<String> getGroups() {
		return groups;
	}

	
	/**
	 * @param sid
	 *            the sid to set
	 */
	public void setSid(String sid) {
		this.sid = sid;
	}

	/**
	 * @param groups
	 *            the group to set
	 */

	public void setGroups(List<String> groups) {
		this.groups = groups;
	}

	/**
	 * This method sets the object id, name, cn, sn, uid, groups, sid and
	 * distinguishedname of the resource and builds its links.
	 */
	public static LdapUserResource toResource(long ldapId, LDAPObjectInfo user, HttpServletRequest request, boolean includeProvisionLink) {
		LdapUserResource resource = new LdapUserResource();
		// cn serves as both id and name, so the self link ends in the entry's cn.
		String userId = user.getCn();
		resource.setUserId(userId);
		resource.setName(user.getCn());
		resource.setCn(user.getCn());
		resource.setSn(user.getSn());
		resource.setUid(user.getUid());
		resource.setGroups(user.getGroups());
		resource.setSid(user.getSid());
		resource.setDistinguishedName(user.getDistinguishedName());
		LdapUserResourceLinks links = new LdapUserResourceLinks();
		links.buildLinks(ldapId, userId, request, includeProvisionLink, getLinkBasedOnType(user));
		resource.setLinks(links);
		return resource;
	}

	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @param type
	 *            the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}
	
	/**
	 * This method will return which link to be given for user vs group
	 * 
	 * @param user
	 * @return String
	 */
	
	private static String getLinkBasedOnType(LDAPObjectInfo user) {
		// A null entry or a missing objectType yields "user". The match on "group" ignores case.
		if (user != null) {
			if (user != null && user.getObjectType() != null
					&& user.getObjectType().equalsIgnoreCase("group")) {
				return GROUP_LINK_EXT;
			}
		}
		return USER_LINK_EXT;
	}
	
	/**
	 * Sorts by name using String.compareTo, which is case-sensitive. A null name throws
	 * NullPointerException.
	 */
	public static class NameComparator implements Comparator<LdapUserResource> {
		@Override
		public int compare(LdapUserResource res1, LdapUserResource res2) {
			return res1.getName().compareTo(res2.getName());
		}
	}
}
