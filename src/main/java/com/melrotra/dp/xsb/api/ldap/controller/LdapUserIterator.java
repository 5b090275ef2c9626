/*
 * Reads LDAP person entries for one directory config and hands them out one at a time. The
 * constructor binds with credentials fetched through the identity service, probes whether the
 * server accepts a server-side sort control, and fetches the first page. Entries arrive in pages
 * of 25 and are held in a list that next() drains from the head. When that list is empty,
 * hasNext() or next() asks for another page, resuming from the paged-results cookie until the
 * server returns none. close() releases the LDAP context.
 */
package com.melrotra.dp.xsb.api.ldap.controller;

import com.melrotra.dp.xsb.api.commons.base.Sorter;
import com.melrotra.dp.xsb.api.commons.base.Sorters;
import com.melrotra.dp.xsb.api.ldap.domain.LDAPUserInfoImpl;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.type.ObjWithHref;
import com.melrotra.dp.xsb.persistence.dto.LDAPConfigDTO;
import com.melrotra.dp.xsb.resourceprovider.misc.Credential;
import com.melrotra.dp.xsb.resourceprovider.misc.IdentityUserMisc;
import com.melrotra.dp.xsb.service.productconfig.LDAPObjectInfo;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.naming.directory.Attribute;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Control;
import javax.naming.ldap.LdapContext;
import javax.naming.ldap.PagedResultsControl;
import javax.naming.ldap.PagedResultsResponseControl;
import javax.naming.ldap.SortControl;
import javax.naming.ldap.SortKey;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.ldap.DefaultSpringSecurityContextSource;

public class LdapUserIterator implements Iterator<LDAPObjectInfo>, Iterable<LDAPObjectInfo> {

	private static final Logger logger = LoggerFactory.getLogger(LdapUserIterator.class);

	private static final String LDAP_USER_NAMING_DELIMIT = "=";
	private static final String LDAP_URL = "ldap://{0}:{1}/";
	private static final String LDAP_SSL_URL = "ldaps://{0}:{1}/";
	private static final String LDAP_USER_FILTER = "(objectclass=person)";

	private static final String LDAP_USER_DISTINGUISHEDNAME = "distinguishedName";
	private static final String LDAP_USER_CN = "cn";
	private static final String LDAP_USER_SID = "objectSid";
	private static final String LDAP_USER_GROUP = "memberOf";

	private static final String LDAP_USER_SN = "sn";
	private static final String LDAP_USER_UID = "uid";
	
	private static final String LDAP_SORT_KEY = "cn";

	/**
	 * Users fetched but not yet returned; next() removes from index 0, so entries come out in
	 * server order.
	 */
	List<LDAPObjectInfo> users = new ArrayList<LDAPObjectInfo>();
	private LdapContext ldapContext = null;

	private String ldapHost;
	private String base;
	private String nameFilter;

	/**
	 * Paged-results cookie from the last response; null before the first search, and after a
	 * search it means the server has no more pages.
	 */
	byte[] cookie = null;
	/**
	 * Set once a page ends without a cookie; after that, fetches return at once and the buffer can
	 * only shrink.
	 */
	boolean done = false;
	
	private boolean sortingSupported = true;
	

	/**
	 * Result size from the last paged response; stays 0 until a response carries that control.
	 */
	private long numUsers = 0;
	
	private Sorters sorters;
	private IdentityUserMisc identityUserMisc;
	
	public long getTotalNumberOfUsers(){
		return this.numUsers;
	}

	/**
	 * Builds an ldaps URL with simple authentication and the ssl protocol when SSL is on,
	 * otherwise a plain ldap URL. It then binds with the configured user and stores a read-only
	 * context. identityUserMisc must already be set.
	 */
	public void connectToServerAndGetContext(LDAPConfigDTO ldap) {

		DefaultSpringSecurityContextSource ctxSrc = null;

		Map<String, Object> env = new HashMap<String, Object>();
		if (ldap.useSSL()) {
			String urlToConnect = MessageFormat.format(LDAP_SSL_URL, ldap.getHost(), ldap.getPort(), ldap.getBaseDN());
			ctxSrc = new DefaultSpringSecurityContextSource(urlToConnect);
			env.put(Context.SECURITY_AUTHENTICATION, "simple");
			env.put(Context.SECURITY_PROTOCOL, "ssl");
		} else {
			String urlToConnect = MessageFormat.format(LDAP_URL, ldap.getHost(), ldap.getPort(), ldap.getBaseDN());
			ctxSrc = new DefaultSpringSecurityContextSource(urlToConnect);
		}

		env.put(Context.REFERRAL, "follow");
		// Makes JNDI return objectSID as a byte[], which getUserInfoFromAttributes casts and
		// passes to getSIDAsString.
		env.put("java.naming.ldap.attributes.binary", "objectSID");
		ObjWithHref user = ldap.getUser();

		if (user != null && user.getHref() != null && !user.getHref().isEmpty()) {
			String href = user.getHref();
			// The user id is the last path segment of the href; for example "/users/42" gives
			// "42".
			int idx = href.lastIndexOf('/') + 1;
			String userId = href.substring(idx);
			Credential cred = identityUserMisc.getCredential(userId);
			ctxSrc.setUserDn(cred.getUsername());
			ctxSrc.setPassword(cred.getPassword());
		} else {
			logger.error("No ldap bind user");
			throw new XSBException("No ldap bind user");
		}

		// The environment must be set before afterPropertiesSet() initializes the source; a
		// failure there is wrapped in XSBException.
		ctxSrc.setBaseEnvironmentProperties(env);
		try {
			ctxSrc.afterPropertiesSet();
		} catch (Exception e) {
			throw new XSBException("Exception in afterPropertiesSet()", e);
		}
		ldapContext = (LdapContext) ctxSrc.getReadOnlyContext();

	}

	/**
	 * The name attribute is the filter's text before the first "=", so "uid={0}" gives "uid". With
	 * RDN "ou=people" and base "dc=ex,dc=com", searches run under "ou=people,dc=ex,dc=com". The
	 * order matters: connect needs identityUserMisc, the probe needs the context, and the eager
	 * first fetch fills numUsers before getTotalNumberOfUsers is called.
	 */
	public LdapUserIterator(LDAPConfigDTO ldap,IdentityUserMisc identityUserMisc, Sorters sorters) {
		this.sorters = sorters;
		this.identityUserMisc = identityUserMisc;
		String userNameFilter = ldap.getUserMappingUserFilter();
		this.nameFilter = userNameFilter.substring(0, userNameFilter.indexOf(LDAP_USER_NAMING_DELIMIT));

		this.base = ldap.getBaseDN();
		String userRDN = ldap.getUserMappingUserRDN();

		if (userRDN != null && !userRDN.isEmpty()) {
			this.base = userRDN + "," + this.base;
		}

		connectToServerAndGetContext(ldap);
		this.ldapHost = ldap.getHost();
		setSortingSupported();
		getNextUsers();
	}

	/**
	 * takes a byte[] array and converts it to a 'human readable' SID string
	 */
	public String getSIDAsString(byte[] SID) {
		StringBuilder strSID = new StringBuilder("S-");
		// Byte 0 is the SID revision.
		strSID.append(SID[0]).append('-');
		StringBuilder tmpBuff = new StringBuilder();
		// Bytes 2 to 7 hold the identifier authority, read as one big-endian number.
		for (int t = 2; t <= 7; t++) {
			String hexString = Integer.toHexString(SID[t] & 0xFF);
			tmpBuff.append(hexString);
		}
		strSID.append(Long.parseLong(tmpBuff.toString(), 16));
		// Byte 1 gives how many 4-byte sub-authorities follow from offset 8.
		int count = SID[1];
		for (int i = 0; i < count; i++) {
			int currSubAuthOffset = i * 4;
			tmpBuff.setLength(0);
			// Each sub-authority is stored little-endian, so its bytes are read from offset 11
			// down to 8 to form the hex value.
			tmpBuff.append(String.format("%02X%02X%02X%02X", (SID[11 + currSubAuthOffset] & 0xFF),
					(SID[10 + currSubAuthOffset] & 0xFF), (SID[9 + currSubAuthOffset] & 0xFF),
					(SID[8 + currSubAuthOffset] & 0xFF)));
			strSID.append('-').append(Long.parseLong(tmpBuff.toString(), 16));
		}
		return strSID.toString();
	}

	/**
	 * Copies known attributes into a new user. An attribute whose id equals nameFilter also sets
	 * the name, so a filter on "cn" fills both name and cn. memberOf values become a group list,
	 * objectSid becomes a SID string, and other attributes are ignored.
	 */
	private LDAPObjectInfo getUserInfoFromAttributes(NamingEnumeration<? extends Attribute> attrs) throws Exception {

		LDAPObjectInfo userInfo = new LDAPUserInfoImpl();
		String name = null;

		while (attrs.hasMore()) {
			Attribute attribute = attrs.next();

			if (attribute.getID().equals(this.nameFilter)) {
				userInfo.setName((String) attribute.get());
				name = (String) attribute.get();
			}

			if (attribute.getID().equals(LDAP_USER_CN)) {
				userInfo.setCn((String) attribute.get());
			} else if (attribute.getID().equals(LDAP_USER_SN)) {
				userInfo.setSn((String) attribute.get());
			} else if (attribute.getID().equals(LDAP_USER_UID)) {
				userInfo.setUid((String) attribute.get());
			} else if (attribute.getID().equals(LDAP_USER_DISTINGUISHEDNAME)) {
				userInfo.setDistinguishedName((String) attribute.get());
			} else if (attribute.getID().equals(LDAP_USER_GROUP)) {
				NamingEnumeration e = attribute.getAll();
				List<String> groups = new ArrayList<String>();
				while (e.hasMore()) {
					groups.add((String) e.next());
				}
				userInfo.setGroups(groups);
			} else if (attribute.getID().equals(LDAP_USER_SID)) {
				userInfo.setSid(getSIDAsString((byte[]) attribute.get()));
			}

		}
		

		return userInfo;
	}
	
	/**
	 * Runs a one-entry search with a critical sort on cn. A critical control makes a server that
	 * cannot sort refuse the search, which shows up as OperationNotSupportedException and turns
	 * sorting off. Any other failure is wrapped and ends construction.
	 */
	private void setSortingSupported(){
		try{
			PagedResultsControl prc = new PagedResultsControl(1, true);
			SortControl sortControl = new SortControl(LDAP_SORT_KEY, true); 
			LdapContext sortLdapContext = this.ldapContext.newInstance(new Control[] {prc, sortControl});
			SearchControls sc = new SearchControls();
			sc.setSearchScope(SearchControls.SUBTREE_SCOPE);
			try{
				sortLdapContext.search(base, LDAP_USER_FILTER, sc).close();
				sortingSupported = true;
			}catch(OperationNotSupportedException e){
				sortingSupported = false;
				logger.warn("Sorting is not supported by the LDAP server "+ ldapHost +". Will return users in unsorted order.");
			}finally{
				sortLdapContext.close();
			}
			
		}catch(Exception e){
			throw new XSBException("There has been some problem in finding whether the ldap server " + ldapHost + "supports sorting", e);			
		}
		
	}

	private void getNextUsers() {
		try {
			_getNextUsers();
		} catch (Exception e) {
			throw new XSBException("Exception in _getNextUsers()", e);
		}
	}
	
	/**
	 * Without a cookie this asks for the first 25 entries; with one it asks for the next 25. Sort
	 * keys are added only when sorting is supported and sorters are given. A sorter {property
	 * "name", direction "ASC"} becomes SortKey("cn", ascending); any direction other than "ASC"
	 * sorts descending.
	 */
	private Control[] getRequestControls() throws Exception{
		PagedResultsControl prc;
		if (cookie == null)
			prc = new PagedResultsControl(25, true);
		else
			prc = new PagedResultsControl(25, cookie, true);
		
		if(this.sortingSupported && this.sorters != null){
			Sorter[] sorterList = sorters.getSorters();
			SortKey[] sortKeys = new SortKey[sorterList.length];
			for(int i = 0; i < sorterList.length; i++){
				Sorter sorter = sorterList[i];
				boolean ascending = sorter.getDirection().equals("ASC");
				String attr = sorter.getProperty();
				if(attr.equalsIgnoreCase("name"))
					attr = LDAP_SORT_KEY;
				sortKeys[i] = new SortKey(attr, ascending, null);
			}
			SortControl sortControl = new SortControl(sortKeys, true); 
			return new Control[] { prc , sortControl};			
		}else
			return new Control[] { prc };
	}

	/**
	 * Sets the controls on the shared context, then runs the search and buffers every result.
	 * Response controls are read only after the results are used up, and the cookie and total are
	 * taken from the paged response.
	 */
	private void _getNextUsers() throws Exception {
		if (done)
			return;
		
		ldapContext.setRequestControls(getRequestControls());
		SearchControls sc = new SearchControls();
		sc.setSearchScope(SearchControls.SUBTREE_SCOPE);

		NamingEnumeration<SearchResult> list = ldapContext.search(base, LDAP_USER_FILTER, sc);
		while (list != null && list.hasMore()) {
			SearchResult sr = list.next();

			NamingEnumeration<? extends Attribute> attrs = sr.getAttributes().getAll();

			users.add(getUserInfoFromAttributes(attrs));

		}
		Control[] controls = ldapContext.getResponseControls();
		if (controls != null) {
			for (int i = 0; i < controls.length; i++) {
				if (controls[i] instanceof PagedResultsResponseControl) {
					PagedResultsResponseControl prrc = (PagedResultsResponseControl) controls[i];
					this.numUsers = prrc.getResultSize();
					cookie = prrc.getCookie();
				}
			}
		}

		if (cookie == null)
			done = true;
	}

	/**
	 * The field is cleared only when close succeeds; a failure is logged, not thrown.
	 */
	public void close() {
		if (ldapContext != null) {
			try {
				ldapContext.close();
				ldapContext = null;
			} catch (NamingException e) {
				logger.error("Error in ldap context cleanup", e);
			}
		}
	}

	@Override
	public boolean hasNext() {
		// May start a network fetch. It returns false when the fetched page adds nothing.
		if (users.size() == 0)
			getNextUsers();
		return users.size() > 0;
	}

	@Override
	public LDAPObjectInfo next() {
		if (users.size() == 0)
			getNextUsers();
		if (users.size() == 0)
			throw new NoSuchElementException();
		return users.remove(0);
	}

	@Override
	public void remove() {
		throw new UnsupportedOperationException();
	}

	@Override
	public Iterator<LDAPObjectInfo> iterator() {
		// Returns the same object, so iteration is single-pass and shares its state with direct
		// next() calls.
		return this;
	}



}
