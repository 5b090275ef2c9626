/*
 * Keeps an association graph in step with one provider REST endpoint by acting before and after
 * the rest of the filter chain. A POST to the top-level endpoint reads the new provider ID from
 * the Location header. It then links the provider's site and each of its identities to the
 * provider vertex with "USES" edges. A PUT on one provider records the old site and identities
 * first, and after the handler it swaps only the edges that changed. A DELETE is refused with 400
 * while incoming "USES" edges exist (when the default in-use check is enabled), and the provider
 * vertex is removed once the delete succeeds. After-chain work runs only when the status is below
 * 300.
 */
package com.melrotra.dp.xsb.api.commons.servletfilter;

import com.melrotra.dp.xsb.api.commons.association.AssocLib;
import com.melrotra.dp.xsb.api.commons.association.Edge;
import com.melrotra.dp.xsb.api.commons.association.Vertex;
import com.melrotra.dp.xsb.api.commons.exception.XSBProviderCannotBeDeregisteredInUseException;
import com.melrotra.dp.xsb.commons.translation.Translator;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dto.Entity;
import com.melrotra.dp.xsb.service.commons.ResourceProviderInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpMethod;
import org.springframework.web.filter.GenericFilterBean;

public class ProviderOperationsFilter extends GenericFilterBean {

	private static final Logger logger = LoggerFactory
			.getLogger(ProviderOperationsFilter.class);
	private static final int BAD_REQUEST = 400;
	private static final int NOT_FOUND = 404;

	private static final String TYPE_SITE = "site";
	/**
	 * The whole query string must equal this, ignoring case, to put a PUT into upgrade mode;
	 * "upgradeIdentity=true&x=1" does not qualify.
	 */
	private static final String IDENTITY_UPDGRADE = "upgradeIdentity=true";

	/**
	 * Matches hrefs ending in, e.g., "/api/identity/user/42" or "/api/identity/key/7/"; group 1
	 * picks the vertex type from identityMap and group 2 is the numeric id; callers use find(), so
	 * any prefix is allowed.
	 */
	static final Pattern identityResPat = Pattern
			.compile("/api/identity/(user|key)/(\\d+)/?$");
	private static final Map<String, String> identityMap = new HashMap<>();

	static {
		identityMap.put("user", "identitycredential");
		identityMap.put("key", "identitykey");
	}

	private final Translator translator;
	private final ResourceProviderInfo providerInfo;
	private final AssocLib assocLib;
	/**
	 * With endpoint "widgets" this matches "/widgets/15" or "/widgets/15/"; doFilter uses
	 * matches() on the whole path, while registration uses find() so the Location header may carry
	 * a scheme and host.
	 */
	private final Pattern resPattern;
	/**
	 * Compared with the normalised request path, which always ends in "/", so both "/widgets" and
	 * "/widgets/" count as the top-level URL.
	 */
	private final String topLevelUrl;

	public ProviderOperationsFilter(Translator translator,
			ResourceProviderInfo providerInfo, AssocLib assocLib) {
		this.translator = translator;
		this.providerInfo = providerInfo;
		this.assocLib = assocLib;
		this.topLevelUrl = "/" + providerInfo.getEndpoint() + "/";
		this.resPattern = Pattern.compile("/" + providerInfo.getEndpoint()
				+ "/(\\d+)/?$");
	}

	/**
	 * Turns each identity href of the provider into an Entity in href order; hrefs that don't
	 * match identityResPat are logged and skipped, so the list can be shorter than the href list
	 * or empty.
	 */
	private List<Entity> getIdentities(long providerId) {
		List<Entity> identities = new ArrayList<>();
		for (String identityHref : providerInfo.getIdentityHrefs(providerId)) {
			Matcher matcher = identityResPat.matcher(identityHref);
			if (!matcher.find()) {
				logger.error("Could not find the identity ID from href: "
						+ identityHref);
				continue;
			}
			String type = identityMap.get(matcher.group(1));
			String id = matcher.group(2);
			if (type == null || id == null) {
				logger.error(String.format("Could not find the identity, href: %s, type: %s, id: %s", 
						identityHref, type, id));
			} else {
				identities.add(new Entity(type, id));
			}
		}

		return identities;
	}

	/**
	 * Any exception from registration, including a long overflow in the ID, is logged only, so the
	 * successful POST response reaches the client unchanged.
	 */
	private void processProviderRegistration(HttpServletResponse response) {
		try {
			_processProviderRegistration(response);
		} catch (Exception e) {
			logger.error("There has been some problem in creating site association for provider", e);
		}
	}

	/**
	 * Example: Location ".../widgets/15" gives provider 15; a provider vertex and a site vertex
	 * are created, then a site-to-provider edge and one identity-to-provider edge per identity.
	 */
	private void _processProviderRegistration(HttpServletResponse response) {
		String location = response.getHeader("Location");
		if (location != null && !location.isEmpty()) {
			Matcher matcher = resPattern.matcher(location);
			if (!matcher.find()) {
				logger.error("Could not find the provider ID from location url: "
						+ location);
				return;
			}

			String providerIdStr = matcher.group(1);
			long providerId = Long.parseLong(providerIdStr);

			Vertex providerVertex = createDestinationVertex(providerIdStr);
			// create site association
			Vertex siteVertex = assocLib.createVertex(TYPE_SITE, providerInfo.getSiteId(providerId));
			assocLib.createEdge(new Edge(siteVertex, providerVertex, "USES"));

			// create identity association
			for (Entity identity : getIdentities(providerId)) {
				Vertex identityVertex = assocLib.createVertex(
						identity.getType(), identity.getId());
				assocLib.createEdge(new Edge(identityVertex, providerVertex, "USES"));
			}
		} else {
			logger.error("Location header is not set as expected for end point: "
					+ topLevelUrl);
		}
	}

	/**
	 * Every edge-building path gets the provider vertex here: its type is the provider name, its
	 * id the given string, and the display name is added only when findNameById finds one.
	 */
	private Vertex createDestinationVertex(String idStr) {
		long id = Long.parseLong(idStr);
		String type = providerInfo.getName();
		Optional<String> name = providerInfo.findNameById(id);
		if (name.isPresent()) {
			return assocLib.createVertex(type, idStr, name.get());
		} else {
			return assocLib.createVertex(type, idStr);
		}
	}

	/**
	 * The old edge is deleted before the new one is created; if the delete throws, the new edge is
	 * not created and the failure is only logged.
	 */
	private void updateSiteAssociation(String providerIdStr, String oldSiteId, String newSiteId) {
		try {
            assocLib.deleteEdge(providerInfo.getName(), providerIdStr, TYPE_SITE, oldSiteId, "USES");
            Vertex siteVertex = assocLib.createVertex(TYPE_SITE, newSiteId);
            Vertex providerVertex = createDestinationVertex(providerIdStr);
            assocLib.createEdge(new Edge(siteVertex, providerVertex, "USES"));
		} catch (Exception e) {
			String fmt = "There has been some problem in updating site association for provider: %s, old site: %s, new site: %s, "
							+ "reason: ";
			logger.error(String.format(fmt, providerIdStr, oldSiteId, newSiteId), 
					e);
		}
	}

	/**
	 * Outside upgrade mode only the difference is applied: old {A,B} and new {B,C} delete A's edge
	 * and create C's, leaving B alone. In upgrade mode every old edge is deleted and every new one
	 * created, so B is rebuilt. Set removal relies on Entity's equals and hashCode.
	 */
	private void updateIdentityAssociations(String providerIdStr,
			List<Entity> _oldIdentities, List<Entity> _newIdentities,
			boolean isUpgradeIdentity) {
		
		try {
			Set<Entity> oldIdentities = new HashSet<>(_oldIdentities);
			if (!isUpgradeIdentity) {
				oldIdentities.removeAll(_newIdentities);
			}
			for (Entity oldIdentity : oldIdentities) {
				assocLib.deleteEdge(providerInfo.getName(), providerIdStr,
						oldIdentity.getType(), oldIdentity.getId(), "USES");
			}

			Vertex providerVertex = createDestinationVertex(providerIdStr);
			Set<Entity> newIdentities = new HashSet<>(_newIdentities);
			if (!isUpgradeIdentity) {
				newIdentities.removeAll(_oldIdentities);
			}

			for (Entity newIdentity : newIdentities) {
				Vertex identityVertex = assocLib.createVertex(
						newIdentity.getType(), newIdentity.getId());
				assocLib.createEdge(new Edge(identityVertex, providerVertex, "USES"));
			}
		} catch (Exception e) {
			String fmt = "There has been some problem in updating identity association for provider: %s, old identities: %s, new identities: %s, "
					+ "reason: ";
			logger.error(String.format(fmt, providerIdStr, _oldIdentities,
					_newIdentities), e);
		}	
	}

	/**
	 * True when any "USES" edge points at the provider vertex.
	 */
	private boolean providerInUse(String providerIdStr) {
		List<Edge> edges = assocLib.getIncomingEdges(providerInfo.getName(),
				providerIdStr, "USES");
		return !edges.isEmpty();
	}

	@Override
	public void doFilter(ServletRequest req, ServletResponse res,
			FilterChain chain) throws IOException, ServletException {

		HttpServletRequest request = (HttpServletRequest) req;
		HttpServletResponse response = (HttpServletResponse) res;

		// These defaults remain when the path is not a single provider; oldSiteId stays -1 when
		// the provider had no site before a PUT.
		boolean isUpgradeIdentity = false;
		long providerId = -1;
		String providerIdStr = "";
		long oldSiteId = -1;
		List<Entity> oldIdentities = Collections.emptyList();

		// prepare
		HttpMethod method = HttpMethod.valueOf(request.getMethod());
		
		// Context path plus path info, always given a trailing slash so it can be compared to
		// topLevelUrl and resPattern alike.
		String urlPath = request.getContextPath();
		if (request.getPathInfo() != null) {
			urlPath += request.getPathInfo();
		}
		if (!urlPath.endsWith("/")) {
			urlPath += "/";
		}

		String queryString = request.getQueryString();
		if (queryString != null && queryString.equalsIgnoreCase(IDENTITY_UPDGRADE)) {
			isUpgradeIdentity = true;
		}

		Matcher matcher = resPattern.matcher(urlPath);
		// The whole path must match, so "/widgets/15/sub/" is not treated as a provider resource.
		boolean providerRes = matcher.matches();
		if (providerRes) {
			providerIdStr = matcher.group(1);
			providerId = Long.parseLong(providerIdStr);

			// perform on before actions
			switch (method) {
			// The in-use check runs before the chain, so a provider still in use never reaches the
			// handler and gets a translated 400 instead.
			case DELETE:
				if (providerInfo.useDefaultDeletionInUseCheck() 
						&& providerInUse(providerIdStr)) {
					XSBProviderCannotBeDeregisteredInUseException providerInUseException =
							new XSBProviderCannotBeDeregisteredInUseException();
					
					providerInUseException.setParams(new Object[]{providerInfo.getDisplayName()});
					ErrorResponse.setErrorResponse(translator, response, providerInUseException, 
							ErrorResponse.extractLocale(request), BAD_REQUEST);
					return;
				}
				break;
			// Snapshots the site and identities before the handler changes them; a missing
			// provider ends the request with 404 and the chain is skipped; a blank site leaves
			// oldSiteId at -1.
			case PUT:
				try {
					String siteIdStr = providerInfo.getSiteId(providerId);
					if (siteIdStr != null && !siteIdStr.trim().isEmpty()) {
						oldSiteId = Long.parseLong(siteIdStr);
					}
					oldIdentities = getIdentities(providerId);
				} catch (XSBRecordDoesNotExistException e) {
					String message = "Provider " + providerInfo.getDisplayName() + " " + providerId + 
							" does not exist";
					XSBRecordDoesNotExistException xsbEx = 
							new XSBRecordDoesNotExistException(message);
					logger.error(message, e);
					ErrorResponse.setErrorResponse(translator, response, xsbEx, 
							ErrorResponse.extractLocale(request), NOT_FOUND);
					return;
				}
			// PUT falls through to here, which only leaves the switch.
			default:
				break;
			}
		}

		// allow the request to pass down the chain
		chain.doFilter(req, response);

		// Failed or redirected requests leave the association graph untouched.
		int statusCode = response.getStatus();
		if (statusCode >= 300) {
			// 300 or above is not treated as success
			return;
		}

		// Only a POST to the top-level path registers; a POST to any other path ends here without
		// after-actions.
		if (method == HttpMethod.POST) {
			if (topLevelUrl.equals(urlPath)) {
				processProviderRegistration(response);
			}
			return;
		}

		if (! providerRes) {
			return;
		}

		// perform on after action
		switch (method) {
		case DELETE:
			// Not wrapped in a try, so a failure here propagates from doFilter after the response
			// status is already set.
			assocLib.deleteVertex(providerInfo.getName(), providerIdStr);
			break;
		case PUT:
			// Sites are compared as numbers: old 3 and new 5 move the edge from site "3" to "5"; a
			// blank new site skips the site update.
			String site = providerInfo.getSiteId(providerId);
			if (site != null && !site.isEmpty()) {
				long siteId = Long.parseLong(site);
				if (oldSiteId != siteId) {
					updateSiteAssociation(providerIdStr, String.valueOf(oldSiteId), 
							String.valueOf(siteId));
				}
			}
			// Read after the handler so the diff compares the pre-PUT snapshot with the stored
			// result.
			List<Entity> newIdentities = getIdentities(providerId);
			updateIdentityAssociations(providerIdStr, oldIdentities, newIdentities, isUpgradeIdentity);
			break;
		default:
			break;
		}
	}
}
