package com.melrotra.dp.xsb.service.productconfig.impl;

import com.melrotra.dp.xsb.commons.XSBAuthenticationException;
import com.melrotra.dp.xsb.commons.XSBCommunicationException;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.type.ObjWithHref;
import com.melrotra.dp.xsb.persistence.dto.LDAPConfigDTO;
import com.melrotra.dp.xsb.resourceprovider.misc.Credential;
import com.melrotra.dp.xsb.resourceprovider.misc.IdentityUserMisc;
import com.melrotra.dp.xsb.service.productconfig.LDAPObjectInfo;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.PartialResultException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Control;
import javax.naming.ldap.LdapContext;
import javax.naming.ldap.PagedResultsControl;
import javax.naming.ldap.PagedResultsResponseControl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.ldap.AuthenticationException;
import org.springframework.ldap.CommunicationException;
import org.springframework.security.ldap.DefaultSpringSecurityContextSource;

public class LDAPServerConnection {
	private static final Logger logger = LoggerFactory.getLogger(LDAPServerConnection.class);
	private DirContext dirCtx = null;
	private static final String LDAP_URL = "ldap://{0}:{1}/";
	private static final String LDAP_SSL_URL = "ldaps://{0}:{1}/";
	private static final String NAMING_CONTEXTS = "namingContexts";
	private static final String RDN_FULL_PATH = "{0},{1}";
	private static final String OPEN_LDAP_ROOT_DSE = "OpenLDAProotDSE";
	
	
	private static final String LDAP_USER_NAMING_DELIMIT = "=";
	private static final String LDAP_USER_FILTER = "(objectclass=person)";
	private static final String LDAP_USER_CN = "cn";
	private static final String LDAP_USER_SN = "sn";
	private static final String LDAP_USER_UID = "uid";
	private static final String LDAP_USER_SID = "objectSid";
	private static final String LDAP_USER_DISTINGUISHEDNAME = "distinguishedName";
	private static final Integer LDAP_SEARCH_PAGE_SIZE = 200;
	private LDAPConfigDTO ldapConfigDTO;
	private IdentityUserMisc identityUserMisc;

	private List<LDAPObjectInfo> getLDAPUsersByldapContext(String base, String nameFilter, String searchFilter, String type) throws NamingException, IOException {
		List<LDAPObjectInfo> userInfos = new ArrayList<>();
		if (!(dirCtx instanceof LdapContext)) {
			logger.warn("===Failed to convert to LdapContext ===");
			throw new IOException();
		}

		LdapContext context = (LdapContext) dirCtx;
		context.setRequestControls(new Control[] { new PagedResultsControl(LDAP_SEARCH_PAGE_SIZE, true) });
		byte[] cookie = null;
		try {
			do {
				if(isOpenLDAPServer()){
					searchFilter = "(objectClass=groupOfNames)";
				}
				SearchControls sc = new SearchControls();
				sc.setSearchScope(SearchControls.SUBTREE_SCOPE);
				NamingEnumeration<SearchResult> list = context.search(base, searchFilter, sc);

				LDAPObjectInfo userInfo;
				while (list != null && list.hasMore()) {
					userInfo = new LDAPUserInfoImpl();
					SearchResult sr = list.next();
					NamingEnumeration<? extends Attribute> attrs = sr.getAttributes().getAll();

					while (attrs.hasMore()) {
						Attribute attribute = attrs.next();
						if (attribute.getID().equals(nameFilter)) {
							userInfo.setName((String) attribute.get());
						}
						if (attribute.getID().equals(LDAP_USER_CN)) {
							userInfo.setCn((String) attribute.get());
						} else if (attribute.getID().equals(LDAP_USER_SN)) {
							userInfo.setSn((String) attribute.get());
						} else if (attribute.getID().equals(LDAP_USER_UID)) {
							userInfo.setUid((String) attribute.get());
						} else if (attribute.getID().equals(LDAP_USER_DISTINGUISHEDNAME)) {
							userInfo.setDistinguishedName((String) attribute.get());
						}else if (attribute.getID().equals(LDAP_USER_SID)) {
							userInfo.setSid((String) attribute.get());
						}
						if(isOpenLDAPServer()) {
							userInfo.setDistinguishedName(sr.getNameInNamespace());
						}
					}
					userInfo.setObjectType(type);
					userInfos.add(userInfo);
				}

				Control[] controls = context.getResponseControls();
				if (controls != null) {
					for (Control c : controls) {
						if (c instanceof PagedResultsResponseControl) {
							PagedResultsResponseControl prrc = (PagedResultsResponseControl) c;
							cookie = prrc.getCookie();
						}
					}
				}
				context.setRequestControls(
						new Control[] { new PagedResultsControl(LDAP_SEARCH_PAGE_SIZE, cookie, true) });
			} while (cookie != null);
		} catch (PartialResultException e) {
			logger.info("Search Exception :", e);
		}

		return userInfos;
	}

	private String generateSearchString(Map<String, String> filter) {
		StringBuilder stBuilder = new StringBuilder();
		int count = 0;
		if (filter != null) {
			for (String key : filter.keySet()) {
				stBuilder.append("(" + escapeFilterText(key, false) + LDAP_USER_NAMING_DELIMIT);
				stBuilder.append(escapeFilterText(filter.get(key), true) + ")");
				count++;
			}
		}
		String result = "";

		result = (count > 1) ? ("(&" + stBuilder.toString() + ")") : stBuilder.toString();
		logger.info("Search Pattern : " + result);
		return result;
	}

	private static String escapeFilterText(String text, boolean keepWildcard) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (char ch : text.toCharArray()) {
			switch (ch) {
			case '\\':
				sb.append("\\5c");
				break;
			case '*':
				sb.append(keepWildcard ? "*" : "\\2a");
				break;
			case '(':
				sb.append("\\28");
				break;
			case ')':
				sb.append("\\29");
				break;
			case '\u0000':
				sb.append("\\00");
				break;
			default:
				sb.append(ch);
			}
		}
		return sb.toString();
	}
	
	private String getRDNBasedOnType(LDAPConfigDTO dto, String type){
		String base = dto.getBaseDN();
		if(type.equals("person")){
			String userRDN = dto.getUserMappingUserRDN();
			if (userRDN != null && !userRDN.isEmpty()) {
				base = userRDN + "," + base;
			}
		} else {
			if(!isOpenLDAPServer()){
				String grpRDN = dto.getGroupMappingRDN();
				if (grpRDN != null && !grpRDN.isEmpty()) {
					base = grpRDN + "," + base;
				}				
			}
		}
		return base;
	}

	
	public List<LDAPObjectInfo> getLDAPUsers(String type, Map<String, String> filter) throws NamingException {
		List<LDAPObjectInfo> userInfos = new ArrayList<>();

 		String userNameFilter = ldapConfigDTO.getUserMappingUserFilter();
		String userNameFilterName = userNameFilter.substring(0, userNameFilter.indexOf(LDAP_USER_NAMING_DELIMIT));

		String base = getRDNBasedOnType(ldapConfigDTO, type);

		// filter search
		try {
			userInfos = getLDAPUsersByldapContext(base, userNameFilterName, generateSearchString(filter), type);
		} catch (NamingException e) {
			logger.error("Search for LDAP objects failed ", e);
			throw e;
		} catch (Exception e) {
			logger.error("Search for LDAP objects failed ", e);
			NamingException ne = new NamingException("Search for LDAP objects failed");
			ne.setRootCause(e);
			throw ne;
		}
		
		return userInfos;
	}

	private void _connectToServer(LDAPConfigDTO configDTO) throws Exception {
		DefaultSpringSecurityContextSource ctxSrc = null;
		Map<String, Object> env = new HashMap<>();
		if (configDTO.useSSL()) {
			String urlToConnect = MessageFormat.format(LDAP_SSL_URL, configDTO.getHost(), configDTO.getPort(),
					configDTO.getBaseDN());
			ctxSrc = new DefaultSpringSecurityContextSource(urlToConnect);
			env.put(Context.SECURITY_AUTHENTICATION, "simple");
			env.put(Context.SECURITY_PROTOCOL, "ssl");

		} else {
			String urlToConnect = MessageFormat.format(LDAP_URL, configDTO.getHost(), configDTO.getPort(),
					configDTO.getBaseDN());
			ctxSrc = new DefaultSpringSecurityContextSource(urlToConnect);
		}
		env.put(Context.REFERRAL, "ignore");
	    ObjWithHref user = configDTO.getUser();
		if(user != null && user.getHref() != null && !user.getHref().isEmpty()){
			String href = user.getHref();
		    int idx = href.lastIndexOf('/') + 1;
		    String userId = href.substring(idx);
		    Credential cred = identityUserMisc.getCredential(userId);
		    ctxSrc.setUserDn(cred.getUsername());
		    ctxSrc.setPassword(cred.getPassword());
		} else {
			logger.error("No ldap bind user");
			throw new XSBException("No ldap bind user"); 
		}
			
		ctxSrc.setBaseEnvironmentProperties(env);
		ctxSrc.afterPropertiesSet();
		dirCtx = ctxSrc.getReadOnlyContext();

	}

	public void connectToServer(LDAPConfigDTO configDTO, IdentityUserMisc identityUserMisc){
		try {
			this.identityUserMisc = identityUserMisc;
			_connectToServer(configDTO);
		}
		catch (CommunicationException ldapCommnExp) {
			throw (XSBCommunicationException) new XSBCommunicationException().initCause(ldapCommnExp);
		}
		catch (AuthenticationException ldapAuthExp) {
			throw (XSBAuthenticationException) new XSBAuthenticationException().initCause(ldapAuthExp);
		}
		catch (Exception e) {
			throw (XSBException) new XSBException().initCause(e);
		}
		ldapConfigDTO = configDTO;
	}

	public boolean isValidUserRDN(String userRDN) {
		boolean bResult = true;
		String patternToSearch = null;
		if (userRDN != null && !userRDN.isEmpty()) {
			patternToSearch = MessageFormat.format(RDN_FULL_PATH, userRDN, ldapConfigDTO.getBaseDN());
		} else {
			patternToSearch = ldapConfigDTO.getBaseDN();
		}

		try {
			dirCtx.listBindings(patternToSearch);
		} catch (NamingException e) {
			bResult = false;
			logger.error("", e);
		}

		return bResult;
	}

	public boolean isOpenLDAPServer() {
		boolean bResult = false;
		
		try {
			Attributes ncattribs = dirCtx.getAttributes("", new String[] { OPEN_LDAP_ROOT_DSE });
			if (ncattribs.size() > 0) {
				bResult = true;
			}
		} catch (Exception e) {
			logger.error("", e);
		}

		return bResult;
	}

	public List<String> getBaseDNs() {
		List<String> baseDNList = new ArrayList<String>();

		try {
			Attributes ncattribs = dirCtx.getAttributes("", new String[] { NAMING_CONTEXTS });
			Attribute ncattrib = ncattribs.get(NAMING_CONTEXTS);
			NamingEnumeration<?> ncattribEnum = ncattrib.getAll();

			while (ncattribEnum.hasMore()) {
				baseDNList.add((String) ncattribEnum.next());
			}
		} catch (Exception e) {
			logger.error("", e);
		}
		return baseDNList;
	}

	public boolean isValidBaseDN(String baseDN) {

		List<String> baseDNList = getBaseDNs();

		for (String dn : baseDNList) {
			logger.info("Base DN: " + dn);
			if (dn.equalsIgnoreCase(baseDN)) {
				return true;
			}
		}
		return false;
	}

	public void close() {
		if (dirCtx != null) {
			try {
				dirCtx.close();
			} catch (NamingException e) {
				logger.error("", e);
			}
			dirCtx = null;
		}
	}
}
