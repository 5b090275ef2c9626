/*
 * Builds the REST response for one page of search results, with page navigation links, a CSV
 * download link, a schema link and one resource per matched document. toResource drives the work
 * and reuses the caller's params map as the query string for each link, so the order of its puts
 * and removes decides which parameters each link carries. compileResults gives each document a
 * self link. Documents whose catalog provider is "filecatalog" also get version, copies and
 * OS-volume links, and their self link becomes a filtered search. SecurityHelper supplies the
 * session id for the download link and decides whether RBAC filters join the version filters.
 */
package com.melrotra.dp.xsb.api.endeavour.search.resource;

import static org.springframework.hateoas.server.mvc.WebMvcLinkBuilder.linkTo;
import static org.springframework.web.servlet.support.ServletUriComponentsBuilder.fromUri;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.commons.base.Filters;
import com.melrotra.dp.xsb.api.commons.util.LinkUtility;
import com.melrotra.dp.xsb.api.endeavour.search.controller.SearchController;
import com.melrotra.dp.xsb.api.endeavour.search.domain.SearchPosition;
import com.melrotra.dp.xsb.lucene.MatchedDocument;
import com.melrotra.dp.xsb.lucene.SearchResults;
import com.melrotra.dp.xsb.restclient.filter.FilterOperator;
import com.melrotra.dp.xsb.restclient.filter.FilterWithOp;
import com.melrotra.dp.xsb.service.commons.security.SecurityHelper;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.stereotype.Component;
import org.springframework.web.util.UriComponentsBuilder;

@Component
public class ResultResourceAssembler {

	@Autowired
	private SecurityHelper securityHelper;

	public static final String SCHEMA = "schema";
	public static final String RESULT = "result";
	public static final String CATALOGPROVIDER = "catalogProvider";
	public static final String DOCUMENTTPE = "documentType";
	public static final String VM_FILE_CATALOG = "filecatalog";
	public static final String SEARCH_FILTER = "searchfilter";
	/**
	 * Both are MessageFormat patterns whose {0} is the controller URL cut just before "endeavour".
	 */
	public static final String VOL_PATTERN = "{0}appserver/version/volume.{1}.{2}";
	public static final String VERSION_PATTERN = "{0}hypervisor/{1}/vm/{2}/fileversion";

	/**
	 * params is modified in place. After return it holds pageNumber and esessionid but no
	 * searchSeed, and the first-page link carries only the esessionid.
	 */
	public ResultResource toResource(SearchResults sr, Map<String, Object> params, Filters filters, int pageSize,
			SearchPosition currentPage) {

		ResultResource resource = new ResultResource();
		SearchResourceLinks links = new SearchResourceLinks();

		// Self
		Link self = linkTo(SearchController.class).withSelfRel();
		links.setSelf(self);

		// remove any stale page number in the params list
		if (params.containsKey("pageNumber")) {
			params.remove("pageNumber");
		}

		// Next
		if ((null != sr.getLastPosition()) && (sr.getResultSet().size() == pageSize)) {
			// since the page is full, we provide the next page token just in case
			SearchPosition spNext = currentPage.nextPage(sr.getLastPosition());
			params.put("searchSeed", spNext.encodeString());
			links.setNextPage(createNavigationLink(params, "next"));
		}

		// Prev
		if (currentPage.getPageNumber() > 1) {
			SearchPosition spPrev = currentPage.previousPage();
			params.put("searchSeed", spPrev.encodeString());
			params.put("pageNumber", currentPage.getPageNumber() - 1);
			links.setPrevPage(createNavigationLink(params, "prev"));
		}

		// Download link for the current page
		params.put("searchSeed", currentPage.encodeString());
		params.put("pageNumber", currentPage.getPageNumber());
		links.setCSV(createDownloadLink(params, "download", "csv"));

		// the first page link carries no search seed
		if (params.containsKey("searchSeed")) {
			params.remove("searchSeed");
		}

		// Add navigation token for first page
		Map<String, Object> firstParams = new HashMap<>(params);
		firstParams.remove("pageNumber");
		links.setFirstPage(createNavigationLink(firstParams, "first"));

		// Add Links for Schema
		links.setSchema(createSchemaLink(filters, "rel"));

		resource.setLinks(links);

		resource.setHits(sr.getHits());
		resource.setIndexSize(sr.getIndexSize());
		resource.setPage(currentPage.getPageNumber());
		resource.setSearchTime(sr.getSearchTime());
		resource.setResults(compileResults(sr.getResultSet(), self));

		return resource;
	}

	/**
	 * The link is the controller base URL with every entry of params as a query parameter, built
	 * by LinkUtility.
	 */
	private Link createNavigationLink(Map<String, Object> params, String rel) {
		WebMvcLinkBuilder thisBuilder = linkTo(SearchController.class);

		UriComponentsBuilder linkBuilder = fromUri(thisBuilder.toUri());
		return LinkUtility.createParamsLink(linkBuilder, rel, params);
	}

	private Link createDownloadLink(Map<String, Object> params, String rel, String type) {
		// Build download link
		WebMvcLinkBuilder thisBuilder = linkTo(SearchController.class).slash("download").slash(type);
		// Writing into params is what leaves esessionid in the caller's map.
		params.put("esessionid", securityHelper.getSessionId());
		UriComponentsBuilder linkBuilder = fromUri(thisBuilder.toUri());
		return LinkUtility.createParamsLink(linkBuilder, rel, params);
	}

	/**
	 * Returns "All" when there are no filters, no filter for key, or a "*" value; otherwise it
	 * returns the filter's own value.
	 */
	private String getPropertyValueFromFilter(Filters filters, String key) {
		String value = "All";
		if (filters != null) {
			FilterWithOp fOp = filters.getFilter(key);
			if (fOp != null && !fOp.getValue().equalsIgnoreCase("*"))
				value = fOp.getValue();
		}
		return value;
	}

	/**
	 * With provider filter "netapp" and no document type filter, the path ends
	 * schema/result/netapp/All.
	 */
	private Link createSchemaLink(Filters filters, String rel) {
		// Build Link
		WebMvcLinkBuilder thisBuilder = linkTo(SearchController.class).slash(SCHEMA).slash(RESULT)
				.slash(getPropertyValueFromFilter(filters, CATALOGPROVIDER))
				.slash(getPropertyValueFromFilter(filters, DOCUMENTTPE));

		UriComponentsBuilder linkBuilder = fromUri(thisBuilder.toUri());
		return LinkUtility.createParamsLink(linkBuilder, rel, null);
	}

	@SuppressWarnings({ "rawtypes", "unchecked" }) // code to process resultSet very generic
	private List<DocumentResource> compileResults(List<MatchedDocument> resultSet, Link self) {

		List<DocumentResource> documents = new ArrayList<>(resultSet.size());
		// Shared across all documents, so the catalog branch puts back or removes every key it
		// changes before the next iteration.
		Map hMap = new HashMap();
		hMap.put("filter", "");
		WebMvcLinkBuilder thisBuilder = linkTo(SearchController.class);
		WebMvcLinkBuilder controllerLink = linkTo(SearchController.class);
		String controllerHref = controllerLink.withSelfRel().getHref();
		String appServerHref = null;

		// The controller URL must contain "endeavour"; everything before it is the base for the
		// copies and OS-volume links.
		int ndx = controllerHref.indexOf("endeavour");
		appServerHref = controllerHref.substring(0, ndx);

		for (MatchedDocument match : resultSet) {
			DocumentResource doc = new DocumentResource();
			doc.setScore(match.getScore());
			doc.setSummary(match.getData());

			// Build Link to self
			SearchResourceWithVersionLinks links = new SearchResourceWithVersionLinks();

			// self
			String docLocation = match.getLink();
			// Absolute links are used as they are, and other links are resolved under the catalog
			// path.
			if (docLocation.startsWith("http")) {
				links.setSelf(Link.of(docLocation, "self"));
			} else {
				links.setSelf(createDocLink(self, docLocation, "self"));
			}

			// Version can only be applied to vm file catalog
			if (VM_FILE_CATALOG.equalsIgnoreCase((String) match.getData().get(CATALOGPROVIDER))) {

				List<FilterWithOp> filterOps = getVersionPattern(match.getData());
				// The version link searches for the document's other versions using the filters
				// built from its fields.
				hMap.put("filter", FilterWithOp.toString(filterOps.toArray(new FilterWithOp[0])));
				// get version
				UriComponentsBuilder linkBuilder = fromUri(thisBuilder.toUri());
				links.setVersion(LinkUtility.createParamsLink(linkBuilder, "version", hMap));

				// version for original copies
				UriComponentsBuilder copieslinkBuilder = fromUri(getVersionURI(appServerHref, match.getData()));
				// The copies link passes the same filters under searchfilter instead of filter, so
				// filter is removed for this link.
				hMap.put(SEARCH_FILTER, FilterWithOp.toString(filterOps.toArray(new FilterWithOp[0])));
				hMap.remove("filter");
				links.setCopies(LinkUtility.createParamsLink(copieslinkBuilder, "copies", hMap));

				// reverse changes after each iteration so as to not affect subsequent values
				hMap.remove(SEARCH_FILTER);

				// add catalog time too so that search expression is unambiguous
				UriComponentsBuilder selfLinkBuilder = fromUri(thisBuilder.toUri());
				// Adding catalogTime narrows the filter to this exact catalog entry, and this
				// filtered search replaces the earlier self link.
				filterOps.add(new FilterWithOp("catalogTime", FilterOperator.EQUAL.toString(),
						String.valueOf(match.getData().get("catalogTime"))));
				hMap.put("filter", FilterWithOp.toString(filterOps.toArray(new FilterWithOp[0])));
				links.setSelf(LinkUtility.createParamsLink(selfLinkBuilder, "self", hMap));

				// General OS Volume of the machine
				links.setOsvolume(getOsVolumePattern(appServerHref, match.getData()));
			}
			doc.setLinks(links);
			documents.add(doc);

		}
		return documents;
	}

	private Link createDocLink(Link thisLink, String docLocation, String rel) {
		String href = thisLink.getHref();
		int ndx = href.lastIndexOf('/') + 1;

		String newhref = href.substring(0, ndx) + "catalog" + '/' + docLocation;
		return Link.of(newhref, rel);
	}

	@SuppressWarnings({ "unused", "rawtypes" }) // code to process resultSet very generic
	private URI getVersionURI(String baseUrl, Map propertyMap) {
		String pattern = MessageFormat.format(VERSION_PATTERN, baseUrl,
				"0", (String) propertyMap.get("parentPk"));

		URI uri = null;
		try {
			uri = new URI(pattern);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		return uri;
	}
	
	@SuppressWarnings("rawtypes") //generic code to work with any incoming document
	private List<FilterWithOp> getVersionPattern(Map propertyMap){
		List<FilterWithOp> filterOpList = new ArrayList<>();
		filterOpList.add(new FilterWithOp("parentPk", FilterOperator.EQUAL.toString(),
				(String) propertyMap.get("parentPk")));
		filterOpList.add(new FilterWithOp("name", FilterOperator.EQUAL.toString(), (String) (propertyMap.get("name"))));
		filterOpList
				.add(new FilterWithOp("location", FilterOperator.EQUAL.toString(), (String) propertyMap.get("location")));
		filterOpList
				.add(new FilterWithOp("catalogProvider", FilterOperator.EQUAL.toString(), VM_FILE_CATALOG));

		if (!securityHelper.isNativeAdminUser()) {
			filterOpList.add(new FilterWithOp("rbacPathId", FilterOperator.EQUAL.toString(),
					Long.toString((Long) propertyMap.get("rbacPathId"))));
			filterOpList.add(new FilterWithOp("vmName", FilterOperator.EQUAL.toString(),
					(String) (propertyMap.get("vmName"))));
		}
		return filterOpList;
	}

	@SuppressWarnings({ "rawtypes" }) // code to process resultSet very generic
	private Link getOsVolumePattern(String baseUrl, Map propertyMap) {
		String volId = (String) propertyMap.get("volUniqueId");
		
		try {
			// Encoding keeps special characters in the volume id from breaking the path; UTF-8 is
			// a standard charset on every JVM, so the catch is not reached.
			volId = URLEncoder.encode(volId,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			//do nothing - 
		}
		// String.valueOf stops MessageFormat from formatting a numeric catalogTime with grouping
		// separators, such as 1234567 becoming "1,234,567".
		String pattern = MessageFormat.format(VOL_PATTERN, baseUrl,
				volId, String.valueOf(propertyMap.get("catalogTime")));

		return Link.of(pattern, "osvolume");
	}

	// ---------- Inner classes --------------
	class SearchResourceLinks extends BaseResourceLinks {
		private Link csv;

		private Link schema;

		public Link getCSV() {
			return csv;
		}

		public void setCSV(Link csv) {
			this.csv = csv;
		}

		public Link getSchema() {
			return schema;
		}

		public void setSchema(Link schema) {
			this.schema = schema;
		}

	}

	/**
	 * Per-document links, used only for file catalog matches.
	 */
	class SearchResourceWithVersionLinks extends BaseResourceLinks {
		private Link version;
		private Link osvolume;
		private Link copies;

		public Link getVersion() {
			return version;
		}

		public void setVersion(Link version) {
			this.version = version;
		}

		public Link getOsvolume() {
			return osvolume;
		}

		public void setOsvolume(Link osvolume) {
			this.osvolume = osvolume;
		}

		public Link getCopies() {
			return copies;
		}

		public void setCopies(Link copies) {
			this.copies = copies;
		}
	}
}
