/*
 * Tells whether a directory context is connected to an OpenLDAP server by reading the
 * OpenLDAProotDSE attribute from the root entry, the entry with the empty name. Any failure is
 * logged and reported as false.
 */
package com.melrotra.dp.xsb.service.authentication.impl;

import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LdapUtils {

	private static final String OPEN_LDAP_ROOT_DSE = "OpenLDAProotDSE";
	private static final Logger logger = LoggerFactory.getLogger(LdapUtils.class);

	public static boolean isOpenLDAPServer(DirContext dirCtx) {
		boolean bResult = false;
		try {
			Attributes ncattribs = dirCtx.getAttributes("",
					new String[] { OPEN_LDAP_ROOT_DSE });
			// A non-empty result means the server returned that attribute; other servers return
			// none.
			if (ncattribs.size() > 0)
				bResult = true;
		} catch (Exception e) {
			logger.error("", e);
		}
		return bResult;
	}
}
