/*
 * Builds a LinkHash of associated links for an input object from a set of rules. The rules string
 * is parsed into Rule objects on the first call and cached until setRules is called again. The
 * input is turned into a JSON object tree, every rule adds its links, and then every rule's
 * exclusions are removed.
 */
package com.melrotra.dp.xsb.association.impl;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.melrotra.dp.xsb.api.commons.util.LinkHash;
import com.melrotra.dp.xsb.association.AssociationResponseBuilder;
import com.melrotra.dp.xsb.association.Rule;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AssociationResponseBuilderImpl extends AssociationResponseBase implements AssociationResponseBuilder {
	
	public String getUrlDomain() {
		return urlDomain;
	}

	public void setUrlDomain(String urlDomain) {
		this.urlDomain = urlDomain;
	}

	public String getExcludeLinks() {
		return excludeLinks;
	}

	public void setExcludeLinks(String excludeLinks) {
		this.excludeLinks = excludeLinks;
	}

	public String getRules() {
		return rules;
	}

	public void setRules(String rules) {
		this.rules = rules;
		// Marks the cached rule list stale, so the next lookup parses the new string again.
		queryRules = true;
	}
	
	private final static Logger logger = LoggerFactory
			.getLogger(AssociationResponseBuilderImpl.class);

	private AssociationImpl provider;
	
	public AssociationImpl getProvider() {
		return provider;
	}

	public void setProvider(AssociationImpl provider) {
		this.provider = provider;
	}

	private String urlDomain;
	
	private String excludeLinks;

	private String rules;
	
	/**
	 * Starts true so the first call parses rules even if setRules was never called.
	 */
	private boolean queryRules = true;

	private List<Rule> ruleList;
	
	
	@Override
	public LinkHash getAssociatedLinks(Object input) {
		Long start = System.currentTimeMillis();
		
		// Create LinkHash
		LinkHash links = new LinkHash();
		
		if (queryRules) {
			ruleList = getRuleList(getRules(), provider);
			queryRules = false;
		}
			
		// return if there are no rules
		if (ruleList.isEmpty())
			return links;
		
		ObjectNode entityNode = null;
		if(input != null) {
			try {
				// Round-trips the input through JSON text; a failure, or a result that is not an
				// object, leaves entityNode null.
				entityNode = (ObjectNode) getMapper().readTree(getMapper().writeValueAsString(input));
			} catch(Exception e) {
				e.printStackTrace();
			}
			
		}
		
		// Null input or a failed conversion falls back to an empty object, so rules still run.
		if (entityNode == null) {
			entityNode = getMapper().createObjectNode();
		}
			
		
		// compute include links and add to hash
		for (Rule rule : ruleList) {
			addToLinkHash(links, rule, entityNode, getUrlDomain());
		}
		
		// compute excluded links and remove them from hash map
		for (Rule rule : ruleList)
			processLinkExclusion(links, rule.getExclude());
		// Exclusions run only after all rules have added their links, so one rule's exclude can
		// remove a link added by any rule.
		return links;
	}


	

	
}
