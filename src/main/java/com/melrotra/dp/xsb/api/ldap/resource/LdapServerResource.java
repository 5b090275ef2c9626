package com.melrotra.dp.xsb.api.ldap.resource;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;
import com.melrotra.dp.xsb.api.ldap.controller.LdapController;
import com.melrotra.dp.xsb.api.ldap.domain.LdapRbac;
import com.melrotra.dp.xsb.api.ldap.util.LdapUtils;
import com.melrotra.dp.xsb.commons.type.ObjWithHref;
import com.melrotra.dp.xsb.persistence.dto.LDAPConfigDTO;
import com.melrotra.dp.xsb.service.commons.security.AuthorizationLib;

import java.text.MessageFormat;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Response representation of one LDAP server plus its HATEOAS links, built from an LDAPConfigDTO
 * by toResource.
 */
public class LdapServerResource extends BaseResourceSupport {

	public static class LdapServerResourceLinks extends BaseResourceLinks {
		public final static String URLCOMP_USERS = "user";
		public final static String URLCOMP_GROUPS = "group";
		public final static String URLCOMP_PROVISIONED_USERS = "user?provisioned=true";
		public final static String URLCOMP_UNPROVISIONED_USERS = "user?provisioned=false";
		/**
		 * MessageFormat patterns: with {0} = "group" this gives "group?provisioned=true".
		 */
		public final static String PROVISIONED_URL = "{0}?provisioned=true";
		public final static String UNPROVISIONED_URL = "{0}?provisioned=false";
		
		private Link users;
		private Link groups;
		private Link provisionedUsers;
		private Link unprovisionedUsers;
		private Link provisionedGroups;
		private Link unprovisionedGroups;
		private Link usedby;
		
		public void setUsers(Link users) {
			this.users = users;
		}
		
		public Link getUsers() {
			return users;
		}

		public Link getGroups() {
			return groups;
		}

		public void setGroups(Link groups) {
			this.groups = groups;
		}

		public void setProvisionedUsers(Link provisionedUsers) {
			this.provisionedUsers = provisionedUsers;
		}
		
		public Link getProvisionedUsers() {
			return provisionedUsers;
		}
		
		public void setUnprovisionedUsers(Link unprovisionedUsers) {
			this.unprovisionedUsers = unprovisionedUsers;
		}
		
		public Link getUnprovisionedUsers() {
			return unprovisionedUsers;
		}
		
		public Link getProvisionedGroups() {
			return provisionedGroups;
		}
		
		public Link getUnprovisionedGroups() {
			return unprovisionedGroups;
		}
		
		public Link getUsedby() {
			return usedby;
		}

		public void setUsedby(Link usedby) {
			this.usedby = usedby;
		}

		/**
		 * Set links for ldap resources.
		 */
		void buildLinks(String id, boolean editPermission, boolean deletePermission) {
			//build the base controller link
			WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(LdapController.class);
			//set parent LDAP servers resource link
			setUp(controllerLink.withRel("up"));
			//set Self link
			setSelf(controllerLink.slash(id).withSelfRel());		
			
			//set  update/edit link for user having edit permission
			if(editPermission){
			// The update link appears only when the caller holds edit permission, so its presence
			// signals that the action is allowed.
			setEdit(controllerLink.slash(id).withRel("update"));	
			}
			
			//set  delete link for user having deregister permission
			if(deletePermission){
			// The delete link appears only when the caller holds deregister permission.
			setDelete(controllerLink.slash(id).withRel("delete"));
			}
			//set users link
			setUsers(controllerLink.slash(id).slash(LdapServerResourceLinks.URLCOMP_USERS).withRel("related"));
			//set groups link
			setGroups(controllerLink.slash(id).slash(LdapServerResourceLinks.URLCOMP_GROUPS).withRel("related"));
			//set provisioned user link 
			setProvisionedUsers(controllerLink.slash(id).slash(LdapServerResourceLinks.URLCOMP_PROVISIONED_USERS).withRel("related"));
			//set unprovisioned user link
			setUnprovisionedUsers(controllerLink.slash(id).slash(LdapServerResourceLinks.URLCOMP_UNPROVISIONED_USERS).withRel("related"));
			//set provisioned user link 
			setProvisionedUsers(controllerLink.slash(id).slash(LdapServerResourceLinks.URLCOMP_PROVISIONED_USERS).withRel("related"));
			//set unprovisioned user link
			setUnprovisionedUsers(controllerLink.slash(id).slash(LdapServerResourceLinks.URLCOMP_UNPROVISIONED_USERS).withRel("related"));
			// Yields ".../{id}/group?provisioned=true", using the same pattern as the user links.
			this.provisionedGroups = controllerLink.slash(id).slash(MessageFormat.format(PROVISIONED_URL, 
					LdapServerResourceLinks.URLCOMP_GROUPS)).withRel("related");
			this.unprovisionedGroups = controllerLink.slash(id).slash(MessageFormat.format(UNPROVISIONED_URL, 
					LdapServerResourceLinks.URLCOMP_GROUPS)).withRel("related");		
			//set usedBy link
			UriComponentsBuilder ucb = UriComponentsBuilder.fromUri(controllerLink.toUri());
			// replacePath drops the controller path but keeps the scheme, host and port taken from
			// the controller link. The usedby link then targets the association API.
			ucb.replacePath("api/endeavour/association/resource/ldap");
			// The server id is substituted into {id} of the appended path.
			String usedbyHref = ucb.path("/{id}?action=listUsingResources").buildAndExpand(new Object[] { id }).toString();
			Link usedbyLink = Link.of(usedbyHref, "related");
			setUsedby(usedbyLink);
		}
	}

	public String getResourceType() {
		return resourceType;
	}
	
	@JsonProperty("id")
	private String ldapId;
	
	private Long tenantId;
	
	private String hostAddress;

	private String name;

	private String comment;

	private ObjWithHref user;

	/**
	 * These initial values are always overwritten by toResource.
	 */
	private boolean sslConnection = true;

	private int portNumber = 0;

	private String baseDN;

	private String userRDN;

	private String groupRDN;

	private String userFilter;

	private String rbacPath;
    
    /**
     * Fixed type tag reported through getResourceType.
     */
    private final String resourceType = "ldap";

	public String getLdapId() {
		return ldapId;
	}
	
	public void setLdapId(String ldapId) {
		this.ldapId = ldapId;
	}

	/**
	 * @return the tenantId
	 */
	public Long getTenantId() {
		return tenantId;
	}

	/**
	 * @param tenantId the tenantId to set
	 */
	public void setTenantId(Long tenantId) {
		this.tenantId = tenantId;
	}

	/**
	 * @return the hostAddress
	 */
	public String getHostAddress() {
		return hostAddress;
	}

	/**
	 * @param hostAddress
	 *            the hostAddress to set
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
	 * @param name
	 *            the name to set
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
	 * @param comment
	 *            the comment to set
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
	 * @param user
	 *            the user to set
	 */
	public void setUser(ObjWithHref user) {
		// A null user clears the field. Otherwise the href is rewritten by
		// LdapUtils.replaceIncomingUrl and wrapped in a new ObjWithHref that holds only that href.
		if (user == null) {
			this.user = null;
		} else {
			//replace the incoming user href
			String replacedUrl = LdapUtils.replaceIncomingUrl(user.getHref());
			this.user = new ObjWithHref(replacedUrl);
		}
	}

	/**
	 * @return the sslConnection
	 */
	public boolean isSslConnection() {
		return sslConnection;
	}

	/**
	 * @param sslConnection
	 *            the sslConnection to set
	 */
	public void setSslConnection(boolean sslConnection) {
		this.sslConnection = sslConnection;
	}

	/**
	 * @return the portNumber
	 */
	public int getPortNumber() {
		return portNumber;
	}

	/**
	 * @param portNumber
	 *            the portNumber to set
	 */
	public void setPortNumber(int portNumber) {
		this.portNumber = portNumber;
	}

	/**
	 * @return the baseDN
	 */
	public String getBaseDN() {
		return baseDN;
	}

	/**
	 * @param baseDN
	 *            the baseDN to set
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
	 * @param userRDN
	 *            the userRDN to set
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
	 * @param userFilter
	 *            the userFilter to set
	 */
	public void setUserFilter(String userFilter) {
		this.userFilter = userFilter;
	}

	/**
	 * Returns the stored path. The argument is not read.
	 */
	public String getRbacPath(Long ldapId) {
		return rbacPath;
	}

	public void setRbacPath(String rbacPath) {
		this.rbacPath = rbacPath;
	}

	/**
	 * This method sets the self link, links for api users and groups, links
	 * to retrieve the provisioned and unprovisioned users for the given ldap id.
	 * @param ldapDto
	 * @param authorizationLib
	 */
	public static LdapServerResource toResource(LDAPConfigDTO ldapDto, AuthorizationLib authorizationLib) {
		LdapServerResource ldapResource = new LdapServerResource();
		String ldapId = String.valueOf(ldapDto.getId());
		ldapResource.setLdapId(ldapId);
		ldapResource.setTenantId(ldapDto.getTenantId());
		ldapResource.setHostAddress(ldapDto.getHost());
		ldapResource.setName(ldapDto.getLdapName());
		ldapResource.setComment(ldapDto.getComment());
		// The DTO stores the port as text. Null or empty maps to 0, and a non-numeric value makes
		// Integer.valueOf throw NumberFormatException.
		if(null != ldapDto.getPort() && ldapDto.getPort().length() > 0)
			ldapResource.setPortNumber(Integer.valueOf(ldapDto.getPort()));
		else
			ldapResource.setPortNumber(0);
		ldapResource.setSslConnection(ldapDto.useSSL());
		// Goes through setUser, so the returned href is the rewritten one.
		ldapResource.setUser(ldapDto.getUser());
		ldapResource.setBaseDN(ldapDto.getBaseDN());
		ldapResource.setRbacPath(LdapRbac.getRbacPath(ldapDto.getId()));
		
		ldapResource.setUserFilter(ldapDto.getUserMappingUserFilter());
		ldapResource.setUserRDN(ldapDto.getUserMappingUserRDN());
		ldapResource.setGroupRDN(ldapDto.getGroupMappingRDN());
		LdapServerResourceLinks links = new LdapServerResourceLinks();
		// Both permissions are checked against this server's RBAC path. "ldap.edit" controls the
		// update link, and "ldap.deregister" controls the delete link.
		links.buildLinks(
				ldapId,
				authorizationLib.hasPermission(LdapRbac.getRbacPath(ldapDto.getId()), "ldap.edit"),
				authorizationLib.hasPermission(LdapRbac.getRbacPath(ldapDto.getId()), "ldap.deregister"));
		ldapResource.setLinks(links);
		return ldapResource;
	}

	/**
	 * @return the groupRDN
	 */
	public String getGroupRDN() {
		return groupRDN;
	}

	/**
	 * @param groupRDN the groupRDN to set
	 */
	public void setGroupRDN(String groupRDN) {
		this.groupRDN = groupRDN;
	}
}
