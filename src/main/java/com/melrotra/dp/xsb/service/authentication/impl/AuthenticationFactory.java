/*
 * Builds Spring Security LDAP authentication providers from a stored LDAP configuration.
 * createAuthenticationProvider first makes a context source that holds the server URL, the JNDI
 * environment and the bind credentials. It then makes a bind authenticator that finds users
 * through a filter-based search on that same source, and wraps it in an
 * LdapAuthenticationProvider. Bind credentials come from IdentityUserMisc, looked up by the id at
 * the end of the configuration's user link. A configuration without that link fails with
 * XSBException before any provider is made.
 */
package com.melrotra.dp.xsb.service.authentication.impl;

import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.type.ObjWithHref;
import com.melrotra.dp.xsb.persistence.dto.LDAPConfigDTO;
import com.melrotra.dp.xsb.resourceprovider.misc.Credential;
import com.melrotra.dp.xsb.resourceprovider.misc.IdentityUserMisc;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import javax.naming.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.ldap.core.support.BaseLdapPathContextSource;
import org.springframework.ldap.core.support.DefaultDirObjectFactory;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.ldap.DefaultSpringSecurityContextSource;
import org.springframework.security.ldap.authentication.BindAuthenticator;
import org.springframework.security.ldap.authentication.LdapAuthenticationProvider;
import org.springframework.security.ldap.search.FilterBasedLdapUserSearch;
import org.springframework.stereotype.Service;

@Service
public class AuthenticationFactory {
	/**
	 * The placeholders are host, port and base DN, filled in by MessageFormat in
	 * createContextSource.
	 */
	private static final String LDAP_URL = "ldap://{0}:{1}/{2}";
	private static final String LDAP_SSL_URL = "ldaps://{0}:{1}/{2}";

	private static final Logger logger = LoggerFactory.getLogger(AuthenticationFactory.class);

	@Autowired
	private IdentityUserMisc identityUserMisc;

	public AuthenticationProvider createAuthenticationProvider(LDAPConfigDTO dto) {
		DefaultSpringSecurityContextSource contextSource = createContextSource(dto);
		BindAuthenticator authenticator = createBindAuthenticatorWithUserSearch(dto, contextSource);		
		return new LdapAuthenticationProvider(authenticator);
	}

	private BindAuthenticator createBindAuthenticatorWithUserSearch(LDAPConfigDTO dto, DefaultSpringSecurityContextSource contextSource) {
		BindAuthenticator authenticator = createBindAuthenticator(contextSource, dto);
		FilterBasedLdapUserSearch userSearch = createFilterBasedLdapUserSearch(contextSource, dto);
		// No DN patterns are set on the authenticator, so this search is what maps a login name to
		// the DN that gets bound.
		authenticator.setUserSearch(userSearch);
		return authenticator;
	}
	
	public BindAuthenticator createBindAuthenticator(
			DefaultSpringSecurityContextSource contextSource, LDAPConfigDTO dto) {
		// The dto parameter is not read; the authenticator needs only the context source.
		return new BindAuthenticator(contextSource);
	}
		
	public FilterBasedLdapUserSearch createFilterBasedLdapUserSearch(
			BaseLdapPathContextSource contextSource, LDAPConfigDTO dto) {
		// The RDN value is the search base under the configured base DN, and the filter receives
		// the login name in place of {0} when a search runs.
		return new FilterBasedLdapUserSearch(dto.getUserMappingUserRDN(), dto.getUserMappingUserFilter(), contextSource);
	}	
	
	public DefaultSpringSecurityContextSource createContextSource(LDAPConfigDTO ldapConfig) {
		Map<String, Object> env = new HashMap<String, Object>();
		// Referrals returned by the server are followed rather than raised as exceptions.
		env.put("java.naming.referral", "follow");

		DefaultSpringSecurityContextSource contextSource;
		if (ldapConfig.useSSL()) {
			contextSource = new DefaultSpringSecurityContextSource(MessageFormat.format(LDAP_SSL_URL, ldapConfig.getHost(), ldapConfig.getPort(), ldapConfig.getBaseDN()));
			// SSL connections use a simple bind over the ssl protocol; plain connections leave
			// both settings to the JNDI defaults.
			env.put(Context.SECURITY_AUTHENTICATION, "simple");
			env.put(Context.SECURITY_PROTOCOL, "ssl");
		} else {
			contextSource = new DefaultSpringSecurityContextSource(MessageFormat.format(LDAP_URL, ldapConfig.getHost(), ldapConfig.getPort(), ldapConfig.getBaseDN()));
		}
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		env.put("java.naming.factory.object", DefaultDirObjectFactory.class.getName());

		
		ObjWithHref valobj = ldapConfig.getUser();
		if((valobj != null) && (valobj.getHref() != null) && (!valobj.getHref().isEmpty())) {
			String href = valobj.getHref();
			// Takes the last path segment as the user id, so ".../users/42" gives "42". An href
			// with no slash is used whole, because lastIndexOf returns -1 and idx becomes 0.
			int idx = href.lastIndexOf('/') + 1;
			String id = href.substring(idx);
			Credential cred = identityUserMisc.getCredential(id);
			contextSource.setUserDn(cred.getUsername());
			contextSource.setPassword(cred.getPassword());
			contextSource.setBaseEnvironmentProperties(env);			
			// Runs after the credentials and environment are set so that initialization picks them
			// up; the source is created with new, so the container does not call this.
			contextSource.afterPropertiesSet();
		}
		else {
			logger.error("No ldap bind user");
			throw new XSBException("No ldap bind user");
		}
		
		return contextSource;
	}
}
