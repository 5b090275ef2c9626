package com.melrotra.dp.xsb.api.ldap.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;
import com.melrotra.dp.xsb.api.ldap.controller.LdapController;
import com.melrotra.dp.xsb.persistence.dto.LDAPConfigDTO;
import com.melrotra.dp.xsb.service.commons.security.AuthorizationLib;

import java.util.ArrayList;
import java.util.List;

import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

/**
 * Collection response listing LDAP servers, with top-level self and create links.
 */
public class LdapServersResource extends BaseResourceSupport {

	/**
	 * @return the ldapServers
	 */
	public List<LdapServerResource> getLdapServers() {
		return ldapServers;
	}

	/**
	 * @param ldapServers
	 *            the ldapServers to set
	 */
	public void setLdapServers(List<LdapServerResource> ldapServers) {
		this.ldapServers = ldapServers;
	}

	private List<LdapServerResource> ldapServers = new ArrayList<>();

	/**
	 * This method sets the appropriate top level links for the ldap resource
	 * self and create.
	 * @param authorizationLib 
	 * 
	 */
	public static LdapServersResource toResource(List<LDAPConfigDTO> ldapDtos, AuthorizationLib authorizationLib) {
		LdapServersResource resource = new LdapServersResource();
		
		List<LdapServerResource> resources = new ArrayList<>();
		// One resource per DTO, in input order. An empty list gives an empty ldapServers, and a
		// null list throws NullPointerException.
		for (LDAPConfigDTO ldapDTO : ldapDtos) {
			resources.add(LdapServerResource.toResource(ldapDTO, authorizationLib));
		}
		resource.setLdapServers(resources);

		// Only Self, Create links will be there.
		BaseResourceLinks links = new BaseResourceLinks();
		links.setSelf(WebMvcLinkBuilder.linkTo(LdapController.class).withSelfRel());
		// Register permission is checked on the fixed path "ldap:0". The create link is added only
		// when it is held.
		if(authorizationLib.hasPermission("ldap:0", "ldap.register")){
		//set create link for the ldap server
		links.setCreate(WebMvcLinkBuilder.linkTo(LdapController.class).withRel("create"));
		}
		resource.setLinks(links);
		return resource;
	}
}
