/*
 * Builds the paged log resource that the log API returns. toResource uses its two flags to choose
 * a job log or access log query, and converts each entry through LogDetailResourceAssembler. It
 * then derives the self, first, previous, next and last page links from the current request URI
 * and from the query's start index and request count, using paging helpers from
 * BasePageResourceAssembler. When the caller passes a parameter map, it also attaches download
 * links that carry the session id from SecurityHelper. The self link copies the query string of
 * the current servlet request, so toResource must run while a request is bound.
 */
package com.melrotra.dp.xsb.api.endeavour.log.resource;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.api.commons.base.BasePageResourceAssembler;
import com.melrotra.dp.xsb.api.commons.filter.Filter;
import com.melrotra.dp.xsb.api.endeavour.log.controller.LogController;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.persistence.dto.JobsessionTaskDTO;
import com.melrotra.dp.xsb.persistence.dto.LogDTO;
import com.melrotra.dp.xsb.persistence.dto.LogQueryCriteria;
import com.melrotra.dp.xsb.persistence.dto.LogTypeDTO;
import com.melrotra.dp.xsb.service.commons.security.SecurityHelper;
import com.melrotra.dp.xsb.service.log.LogService;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.stereotype.Component;
import org.springframework.web.servlet.support.ServletUriComponentsBuilder;
import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriComponentsBuilder;

@Component
public class LogsResourceAssembler extends BasePageResourceAssembler {

	private static final String LOG_JOB = "JOB";
	private static final String LOG_ACCESS = "ACCESS";
	private static final String DOWNLOAD_CSV_ENDPOINT = "job/download/csv";
	private static final String DOWNLOAD_DIAGNOSTICS_ENDPOINT = "job/download/diagnostics";
	private static final String LOG_ENDPOINT = "log";
	private static final String FILTER_PATTERN = "?filter={0}";
	/**
	 * The "&" joiner assumes the href already has a query, which is why the session id is appended
	 * only after the filter parameter.
	 */
	private static final String SECURITY_URI = "%s&esessionid=%s";

	@Autowired
	private LogDetailResourceAssembler logDetailResourceAssembler;

	@Autowired
	private SecurityHelper securityHelper;

	public void setLogResourceAssembler(LogDetailResourceAssembler resourceAssembler) {
		this.logDetailResourceAssembler = resourceAssembler;
	}

	public void setSecurityHelper(SecurityHelper securityHelper) {
		this.securityHelper = securityHelper;
	}

	/**
	 * Job logs are checked first, so when both flags are true only job logs are queried. When
	 * neither flag is set, the resource has no logs, total 0 and page 1. logTypes stays null
	 * unless job logs were queried.
	 */
	public LogsResource toResource(LogService logService, LogQueryCriteria qC, final Boolean isJobLog, final Boolean isAccessLog, Map<String, Object> params) {
		LogsResource logResource = new LogsResource();
		List<LogDTO> logDTOs = null;
		List<LogTypeDTO> logTypes = null;
		// Restricts the query to the JOB log class before running it. Log types are then listed in
		// the upper-cased message language, or with null when no language is set.
		if (isJobLog) {
			List<String> cList = new ArrayList<String>();
			cList.add(LOG_JOB);
			qC.setLogClasses(cList);
			qC.setDebugLevel(qC.getDebugLevel());
			logDTOs = logService.queryJobLogs(qC);
			String langType = qC.getMessageLangType();
			if(langType != null){
				langType = langType.toUpperCase();
			}
			logTypes = logService.listJobLogTypes(langType);
		}
		else if (isAccessLog) {
			List<String> cList = new ArrayList<String>();
			cList.add(LOG_ACCESS);
			qC.setDebugLevel(qC.getDebugLevel());
			logDTOs = logService.queryAccessLogs(qC);
		}
		else {
			logDTOs = new ArrayList<LogDTO>();
		}
		long total = 0;
		int page = 1;
		List<LogDetailResource> logSet = new ArrayList<LogDetailResource>();
		// total and page are overwritten by each DTO in turn, so the values of the last entry are
		// the ones kept.
		for (LogDTO dto : logDTOs) {

			total = dto.getTotal();
			page = dto.getPage();
			logSet.add(logDetailResourceAssembler.toResource(dto));
		}
		logResource.setLogs(logSet);
		LogResourceLinks links = new LogResourceLinks();

		String originalPath = null;
		// calculate link paging
		originalPath = getOriginalPath(isJobLog);
		links.setSelf(Link.of(originalPath, "self"));
		// Page links are rebuilt from the path with its paging parameters stripped. The query's
		// start index serves as the current position and its request count as the page size.
		String newPath = removePageSizeAndStartPageIndex(originalPath);
		int curPageIndex = qC.getStartIndex();
		int pageSize = qC.getRequestCount();
		int prevPageIndex = getPrevPageIndex(curPageIndex, pageSize);
		int nextPageIndex = getNextPageIndex(curPageIndex, pageSize, total);

		// A first-page link with start index 0 is offered only when a previous page index exists
		// and lies below the current index; otherwise it is explicitly null.
		if ((prevPageIndex >= 0) && (curPageIndex > prevPageIndex)) {
			links.setFirstPage(getFirstPageLink(newPath, pageSize, 0, isFirstFilter()));
		}
		else {
			links.setFirstPage(null);
		}

		links.setNextPage(getNextPageLink(newPath, pageSize, nextPageIndex, isFirstFilter()));
		links.setPrevPage(getPrevPageLink(newPath, pageSize, curPageIndex, prevPageIndex, isFirstFilter()));

		// The last-page link is set only when the next page index is positive, and the long total
		// is narrowed to int for it.
		if (nextPageIndex > 0) {
			links.setLastPage(getLastPageLink(newPath, pageSize, (int) total, isFirstFilter()));
		}
		else {
			links.setLastPage(null);
		}

		// Download links are built only when the caller supplies a parameter map. Job log
		// downloads also need a jobsession id from the query's task key, otherwise they stay null.
		if (null != params) {
			Link up = WebMvcLinkBuilder.linkTo(LogController.class).withRel("up");
			if (isJobLog) {
				Long jobsessionId = null;
				JobsessionTaskDTO.JobsessionTaskKey jt = qC.getJobsessionTask();
				if (jt != null) {
					jobsessionId = jt.getJobsessionId();
				}
				links.setCSV(createJobLogDownloadLink(up, params, jobsessionId, "csv", DOWNLOAD_CSV_ENDPOINT, securityHelper.getSessionId()));
				links.setDiagnostics(createJobLogDownloadLink(up, params, jobsessionId, "diagnostics", DOWNLOAD_DIAGNOSTICS_ENDPOINT, securityHelper.getSessionId()));
			}
			else if (isAccessLog) {
				links.setCSV(createAccessLogDownloadLink(params, "csv", "csv", securityHelper.getSessionId()));
			}
		}

		logResource.setLinks(links);
		logResource.setPage(page);
		logResource.setTotal(total);
		logResource.setLogTypes(logTypes);

		return logResource;
	}

	/**
	 * Job logs use the controller's base path plus "/job", and access logs use the base path
	 * itself. Both keep the query string of the current request, so the self link mirrors the
	 * request that was made.
	 */
	private String getOriginalPath(Boolean isJobLog) {
		if (isJobLog) {
			return getJobLogBasePath();
		}
		else {
			// Access Log
			UriComponentsBuilder builder = WebMvcLinkBuilder.linkTo(LogController.class).toUriComponentsBuilder();
			UriComponents originalComponents = ServletUriComponentsBuilder.fromCurrentRequest().build();
			builder.query(originalComponents.getQuery());
			return builder.build().toString();
		}
	}

	/**
	 * Builds a sibling of the up link ending in log/<endPoint>, adds the jobsession filter, and
	 * then adds the session id. This order matters because the session id is joined with "&" onto
	 * the filter query. The resulting rel is always "related".
	 */
	private Link createJobLogDownloadLink(Link up, Map<String, Object> params, Long jobsessionId, String rel, String endPoint, String securityId) {
		if (jobsessionId != null) {
			Link lnk = createOtherLink(up, LOG_ENDPOINT, endPoint, "related");
			return appendSecurityId(appendLogFilter(lnk, jobsessionId.toString()), securityId);
		}
		else {
			return null;
		}
	}

	private Link createOtherLink(Link thisLink, String endpoint, String id, String rel) {
		String href = thisLink.getHref();

		String newhref = href.substring(0, href.lastIndexOf('/') + 1) + endpoint + "/" + id;
		return Link.of(newhref, rel);
	}

	/*
	 * Appends a URL-encoded jobsessionId filter parameter to the link.
	 */
	private Link appendLogFilter(Link thisLink, String id) {
		Filter f = new Filter("jobsessionId", id);
		String href = thisLink.getHref();
		String rel = thisLink.getRel().toString();

		try {
			// The filter is sent as a JSON array holding one Filter, URL-encoded as UTF-8 and
			// expanded into the "?filter={0}" template. Any failure in these steps is rethrown as
			// XSBException.
			String filterString = new ObjectMapper().writeValueAsString(new Filter[] { f });
			String encodedFilterString = URLEncoder.encode(filterString, "UTF-8");
			String newhref = UriComponentsBuilder.fromUriString(href + FILTER_PATTERN).buildAndExpand(encodedFilterString).toString();
			return Link.of(newhref, rel);
		}
		catch (Exception e) {
			throw new XSBException("Failed to create filter parameter", e);
		}
	}

	/*
	 * Appends the session id parameter to a link that already has a query.
	 */
	private Link appendSecurityId(Link thisLink, String securityId) {
		String href = thisLink.getHref();
		String rel = thisLink.getRel().toString();
		String newhref = String.format(SECURITY_URI, href, securityId);
		return Link.of(newhref, rel);
	}

	private static WebMvcLinkBuilder getJobLogLinkBuilder() {
		return WebMvcLinkBuilder.linkTo(LogController.class).slash("job");
	}

	private static String getJobLogBasePath() {
		UriComponentsBuilder builder = getJobLogLinkBuilder().toUriComponentsBuilder();
		UriComponents originalComponents = ServletUriComponentsBuilder.fromCurrentRequest().build();
		builder.query(originalComponents.getQuery());
		return builder.build().toUriString();
	}

	private Link createAccessLogDownloadLink(Map<String, Object> params, String rel, String type, String securityId) {
		// Unlike job log downloads, every entry of params is copied as a query parameter, followed
		// by esessionid. For example, params {type=x} give
		// .../access/download/csv?type=x&esessionid=<id>.
		WebMvcLinkBuilder thisBuilder = WebMvcLinkBuilder.linkTo(LogController.class).slash("access").slash("download").slash(type);
		UriComponentsBuilder linkBuilder = ServletUriComponentsBuilder.fromUri(thisBuilder.toUri());

		Set<Map.Entry<String, Object>> entrySet = params.entrySet();
		for (Map.Entry<String, Object> entry : entrySet) {
			linkBuilder = linkBuilder.queryParam(entry.getKey(), entry.getValue());
		}

		linkBuilder.queryParam("esessionid", securityId);

		return Link.of(linkBuilder.build().toUriString(), rel);
	}
}
