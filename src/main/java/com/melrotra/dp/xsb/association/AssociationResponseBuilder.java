/*
 * Declares a builder that keeps the URL domain, excluded links and rules as string settings and
 * maps any object to a LinkHash.
 */
package com.melrotra.dp.xsb.association;

import com.melrotra.dp.xsb.api.commons.util.LinkHash;

public interface AssociationResponseBuilder {
	String getUrlDomain();
	void setUrlDomain(String urlDomain);
	String getExcludeLinks();
	void setExcludeLinks(String excludeLinks);
	String getRules();
	void setRules(String rules);
	public LinkHash getAssociatedLinks(Object linkObj);
}
