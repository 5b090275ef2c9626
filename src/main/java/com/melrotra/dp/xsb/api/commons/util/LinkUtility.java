/*
 * Builds HATEOAS paging links for collection resources in two schemes. In offset paging each link
 * carries pageSize and pageStartIndex, and in seed paging each link carries pageSize and pageSeeds
 * taken from a SeedList. The createResourceLinks overloads fill a BaseResourceLinks with up (from
 * the parent builder, or null), self, and whichever of first, prev, next and last the current
 * position allows. Every page link passes through pageLink, which appends the paging parameters,
 * and then createParamsLink, which appends the caller's request parameters except _dc and id and
 * encodes the URI. The remaining helpers build filter query strings and rewrite hrefs to point at
 * other endpoints or bases.
 */
package com.melrotra.dp.xsb.api.commons.util;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.commons.base.SeedList;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONArray;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.LinkBuilder;
import org.springframework.web.servlet.support.ServletUriComponentsBuilder;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * A single utility class to create paging links from query params
 */
public class LinkUtility {
	public static final String DOCUMENT_TYPE = "document";
	public static final String FOLDER_TYPE = "folder";
	public static final String ROOT = "root";

	private LinkUtility() {
		// private constructor
	}

	/**
	 * With no total known, next is given whenever the page came back full (currentPageTotal >=
	 * pageSize). First and prev appear only when the page does not start at index 0. E.g. size 10,
	 * start 20, 10 returned: next starts at 30, prev at 10, first at 0.
	 */
	public static BaseResourceLinks createResourceLinks(
			LinkBuilder parentLinkBuilder, LinkBuilder currentLinkBuilder,
			int pageSize, int currentPageStartIndex, int currentPageTotal,
			Map<String, Object> params) {

		BaseResourceLinks retVal = createResourceLinks(parentLinkBuilder,
				currentLinkBuilder, params, pageSize, currentPageStartIndex);
		if (currentPageTotal >= pageSize) {
			retVal.setNextPage(createNextPageLink(currentLinkBuilder, pageSize,
					currentPageStartIndex, params));
		}
		if (currentPageStartIndex != 0) {
			retVal.setFirstPage(createFirstPageOffsetLengthLink(
					currentLinkBuilder, pageSize, params));
			retVal.setPrevPage(createPrevPageLink(currentLinkBuilder, pageSize,
					currentPageStartIndex, params));
		}
		return retVal;
	}

	/**
	 * Base bundle shared by the offset variants: up is the parent builder's link with rel "up",
	 * and self repeats the current pageSize and start index.
	 */
	public static BaseResourceLinks createResourceLinks(
			LinkBuilder parentLinkBuilder, LinkBuilder currentLinkBuilder,
			Map<String, Object> params, int pageSize, int currentPageStartIndex) {
		BaseResourceLinks retVal = new BaseResourceLinks();
		retVal.setUp(null == parentLinkBuilder ? null : parentLinkBuilder
				.withRel("up"));
		retVal.setSelf(pageLink(currentLinkBuilder.toUri(), pageSize,
				currentPageStartIndex, "self", params));
		return retVal;
	}

	public static Link createFirstPageOffsetLengthLink(
			LinkBuilder parentBuilder, int pageSize, Map<String, Object> params) {
		return pageLink(parentBuilder.toUri(), pageSize, 0, "first", params);
	}

	public static Link createNextPageLink(LinkBuilder parentBuilder,
			int pageSize, int currentPageStartIndex,
			Map<String, Object> params) {
		int pageStartIndex = currentPageStartIndex + pageSize;
		return pageLink(parentBuilder.toUri(), pageSize, pageStartIndex,
				"next", params);
	}

	public static Link createPrevPageLink(LinkBuilder parentBuilder,
			int pageSize, int currentPageStartIndex,
			Map<String, Object> params) {
		// Clamped at 0, so a start off a page boundary, e.g. start 5 with size 10, gives a prev of
		// 0 instead of -5.
		int pageStartIndex = currentPageStartIndex - pageSize;
		if (pageStartIndex < 0) {
			pageStartIndex = 0;
		}
		return pageLink(parentBuilder.toUri(), pageSize, pageStartIndex,
				"prev", params);
	}

	public static Link createLastPageOffsetLengthLink(
			LinkBuilder parentBuilder, int pageSize, int totalSize,
			Map<String, Object> params) {
		int lastPageStartIndex = 0;
		if (pageSize != 0) {
			// Integer division rounds down to the start of the last page: total 25, size 10 gives
			// (24/10)*10 = 20, and total 20 gives 10. Total 0 gives (-1/10)*10 = 0, because Java
			// truncates toward zero.
			lastPageStartIndex = ((totalSize - 1) / pageSize) * pageSize;
		} else {
			// With size 0 there are no pages to align to, so the last start is simply the last
			// item's index.
			lastPageStartIndex = totalSize - 1;
		}
		return pageLink(parentBuilder.toUri(), pageSize, lastPageStartIndex,
				"last", params);
	}

	public static BaseResourceLinks createResourceLinksWithTotal(
			LinkBuilder parentLinkBuilder, LinkBuilder currentLinkBuilder,
			int pageSize, int currentPageStartIndex, int totalSize,
			Map<String, Object> params) {

		BaseResourceLinks retVal = createResourceLinks(parentLinkBuilder,
				currentLinkBuilder, params, pageSize, currentPageStartIndex);
		// A zero page size yields only up and self, with no paging navigation.
		if (pageSize == 0) {
			return retVal;
		}
		if (currentPageStartIndex != 0) {
			retVal.setFirstPage(createFirstPageOffsetLengthLink(
					currentLinkBuilder, pageSize, params));
			retVal.setPrevPage(createPrevPageLink(currentLinkBuilder, pageSize,
					currentPageStartIndex, params));
		}
		// Next and last appear only when items remain past this page: start 20, size 10, total 30
		// gives none, while total 31 gives next and last both starting at 30.
		if ((currentPageStartIndex + pageSize) < totalSize) {
			retVal.setNextPage(createNextPageLink(currentLinkBuilder, pageSize,
					currentPageStartIndex, params));
			// only show last page link if currentPage's startIndex + pageSize
			// is not the last page
			retVal.setLastPage(createLastPageOffsetLengthLink(
					currentLinkBuilder, pageSize, totalSize, params));
		}
		return retVal;
	}

	public static Link pageLink(URI uri, int pageSize, int pageStartIndex,
			String rel, Map<String, Object> params) {
		UriComponentsBuilder uriBuilder = ServletUriComponentsBuilder
				.fromUri(uri);
		return pageLink(uriBuilder, pageSize, pageStartIndex, rel, params);
	}

	public static Link pageLink(UriComponentsBuilder uriComponentsBuilder,
			int pageSize, int pageStartIndex, String rel,
			Map<String, Object> params) {
		// The paging parameters are appended to the builder before the caller's params, so they
		// lead the query string.
		UriComponentsBuilder uriBuilder = uriComponentsBuilder
				.queryParam("pageSize", pageSize)
				.queryParam("pageStartIndex", pageStartIndex);
		return createParamsLink(uriBuilder, rel, params);
	}

	public static BaseResourceLinks createResourceLinks(
			LinkBuilder parentLinkBuilder, LinkBuilder currentLinkBuilder,
			int pageSize, int currentPageTotal, SeedList seedList,
			String lastSeed, Map<String, Object> params) {

		BaseResourceLinks retVal = createResourceLinks(parentLinkBuilder,
				currentLinkBuilder, params, pageSize, seedList);
		// Seed paging can step forward only when the page came back full and there is a seed to
		// push for the following request.
		if (currentPageTotal < pageSize || lastSeed == null
				|| lastSeed.isEmpty()) {
			// no next link when we didn't return enough elements :-)
			// or there is no seed to send to make next request
		} else {
			retVal.setNextPage(createNextPageLink(currentLinkBuilder, pageSize,
					seedList, lastSeed, params));
		}
		// prev always gets a link if we are beyond 1st page
		if (seedList.size() > 1) {
			retVal.setPrevPage(createPrevPageLink(currentLinkBuilder, pageSize,
					seedList, params));
		}
		// first always gets a link
		retVal.setFirstPage(createFirstPageSeedLink(currentLinkBuilder,
				pageSize, params));
		return retVal;
	}

	public static BaseResourceLinks createResourceLinks(
			LinkBuilder parentLinkBuilder, LinkBuilder currentLinkBuilder,
			Map<String, Object> params, int pageSize, SeedList seedList) {
		BaseResourceLinks retVal = new BaseResourceLinks();
		retVal.setUp(null == parentLinkBuilder ? null : parentLinkBuilder
				.withRel("up"));
		// Self carries the seed list unchanged, so it reproduces the current page.
		retVal.setSelf(pageLink(currentLinkBuilder.toUri(), pageSize, seedList,
				"self", params));
		return retVal;
	}

	public static Link createFirstPageSeedLink(LinkBuilder parentBuilder,
			int pageSize, Map<String, Object> params) {
		// An empty seed list marks the first page.
		return pageLink(parentBuilder.toUri(), pageSize, new SeedList(),
				"first", params);
	}

	public static Link createNextPageLink(LinkBuilder parentBuilder,
			int pageSize, SeedList seedList, String nextSeed,
			Map<String, Object> params) {
		// The list is cloned so the caller's SeedList, which also feeds self and prev, stays
		// unchanged; e.g. seeds [a,b] with nextSeed c give next a list of [a,b,c].
		SeedList nextSeedList = (SeedList) seedList.clone();
		if (null != nextSeed && !nextSeed.isEmpty()) {
			nextSeedList.add(nextSeed);
		}
		return pageLink(parentBuilder.toUri(), pageSize, nextSeedList, "next",
				params);
	}

	public static Link createPrevPageLink(LinkBuilder parentBuilder,
			int pageSize, SeedList seedList, Map<String, Object> params) {
		// Dropping the last seed steps back one page, e.g. [a,b,c] becomes [a,b]; a list of one
		// seed is left as it is.
		SeedList prevSeedList = (SeedList) seedList.clone();
		if (prevSeedList.size() > 1) {
			prevSeedList.remove(prevSeedList.size() - 1);
		}
		return pageLink(parentBuilder.toUri(), pageSize, prevSeedList, "prev",
				params);
	}

	public static Link pageLink(URI uri, int pageSize, SeedList seedList,
			String rel, Map<String, Object> params) {
		UriComponentsBuilder uriBuilder = ServletUriComponentsBuilder
				.fromUri(uri);
		return pageLink(uriBuilder, pageSize, seedList, rel, params);
	}

	public static Link pageLink(UriComponentsBuilder uriComponentsBuilder,
			int pageSize, SeedList seedList, String rel,
			Map<String, Object> params) {
		// The seed list goes into the query in its toString form, so the parameter format is
		// whatever SeedList.toString produces.
		UriComponentsBuilder uriBuilder = uriComponentsBuilder
				.queryParam("pageSize", pageSize).queryParam("pageSeeds",
						seedList.toString());
		return createParamsLink(uriBuilder, rel, params);
	}

	/**
	 * Variant for unpaged resources: self carries only the caller's params, with no paging
	 * parameters.
	 */
	public static BaseResourceLinks createResourceLinks(
			LinkBuilder parentLinkBuilder, LinkBuilder currentLinkBuilder,
			Map<String, Object> params) {
		BaseResourceLinks retVal = new BaseResourceLinks();
		retVal.setUp(null == parentLinkBuilder ? null : parentLinkBuilder
				.withRel("up"));
		retVal.setSelf(createParamsLink(currentLinkBuilder.toUri(), "self",
				params));
		return retVal;
	}

	/*
	 * Does not include already encoded params (e.g. id) in query params because
	 * they should be already encoded.
	 */
	public static Link createParamsLink(URI uri, String rel,
			Map<String, Object> params) {
		return createParamsLink(ServletUriComponentsBuilder.fromUri(uri), rel,
				params);
	}

	public static Link createParamsLink(String uri, String rel,
			Map<String, Object> params) {
		// fromHttpUrl accepts only an http or https URL string and throws IllegalArgumentException
		// for anything else.
		return createParamsLink(ServletUriComponentsBuilder.fromHttpUrl(uri),
				rel, params);
	}

	public static Link createParamsLink(
			UriComponentsBuilder uriBuilder, String rel,
			Map<String, Object> params) {
		if (params != null) {
			Set<Map.Entry<String, Object>> entrySet = params.entrySet();
			for (Map.Entry<String, Object> entry : entrySet) {
				String key = entry.getKey();
				// Both keys are left out of every link built here, whatever their values.
				if (!"_dc".equals(key) && !"id".equals(key)) {
					Object value = entry.getValue();
					uriBuilder = uriBuilder.queryParam(key, value);
				}
			}
		}
		// encode runs after all params are added, so every appended value is percent-encoded once.
		String uri = uriBuilder.build().encode().toUriString();
		return Link.of(uri, rel);
	}

	public static Link createLink(String uri, String rel) {
		// A UriComponentsBuilder is used here just to encode the uri.
		String link = UriComponentsBuilder.fromUriString(uri).build().encode()
				.toUriString();
		return Link.of(link, rel);
	}

	/**
	 * Builds the query string of an IN filter on the property, e.g. for "entityId" and [1, 2]:
	 * filter=[{"property":"entityId","op":"IN","value":[1,2]}]. No values give "".
	 */
	public static String buildFilterAsQueryString(String property, List<Long> values) {
		if (values == null || values.isEmpty()) {
			return "";
		}
		// The property name is inserted as-is and the values are rendered by json-lib as a JSON
		// array; the string is not URL-encoded here.
		return "filter=[{\"property\":\"" + property + "\",\"op\":\"IN\",\"value\":"
				+ JSONArray.fromObject(values) + "}]";
	}

	/**
	 * Links to another endpoint under the same base: the href of the given link up to and including
	 * its slashCount-th '/' (4 gives the "scheme://host/api/" part), then the endpoint, "/id" when an
	 * id is given and "?query" when a query is given.
	 */
	public static Link createOtherLink(Link link, String endpoint, String id, String query, String rel,
			int slashCount) {
		String href = link.getHref();
		int end = 0;
		for (int i = 0; i < slashCount; i++) {
			end = href.indexOf('/', end) + 1;
		}
		StringBuilder newHref = new StringBuilder(href.substring(0, end)).append(endpoint);
		if (id != null) {
			newHref.append('/').append(id);
		}
		if (query != null && !query.isEmpty()) {
			newHref.append('?').append(query);
		}
		// createLink encodes the assembled href, including the query.
		return createLink(newHref.toString(), rel);
	}

	public static String getBaseURLFromLinkBuilder(LinkBuilder linkBuilder) {
		URI uri = linkBuilder.toUri();
		return uri.getScheme() + "://" + uri.getAuthority();
	}

	/**
	 * Keeps the authority of the incoming UriComponentsBuilder and replaces
	 * its path and query with those of the href string.
	 */
	public static String replaceAuthority(UriComponentsBuilder ucb, String href)
			throws MalformedURLException {
		// new URL throws MalformedURLException for an href with no known protocol. The caller's
		// builder is changed in place, and a null query from the href clears the builder's query.
		URL incomingUrl = new URL(href);
		ucb.replacePath(incomingUrl.getPath());
		ucb.replaceQuery(incomingUrl.getQuery());
		return ucb.build().toString();
	}
}
