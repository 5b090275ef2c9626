/*
 * Serves info messages over HTTP by reading them through a LogService obtained from
 * LogServiceFactory on each request. The by-language list parses the optional filter string into
 * XSBFilterWithOp objects, has InfoMessagesResourceAssembler build query criteria and then the
 * resource. The single lookup upper-cases the language, fetches a LogMessageDTO and converts it
 * with InfoMessageResourceAssembler. A missing record is rethrown as
 * InfoMessageRecordDoesNotExistException carrying the message name, which
 * InfoMessageControllerExceptionHandler turns into a 404. OPTIONS requests get an Allow header.
 */
package com.melrotra.dp.xsb.api.endeavour.infomessage.controller;

import com.melrotra.dp.xsb.api.commons.base.BaseController;
import com.melrotra.dp.xsb.api.commons.base.Sorters;
import com.melrotra.dp.xsb.api.endeavour.infomessage.domain.InfoMessageRecordDoesNotExistException;
import com.melrotra.dp.xsb.api.endeavour.infomessage.resource.InfoMessageResource;
import com.melrotra.dp.xsb.api.endeavour.infomessage.resource.InfoMessageResourceAssembler;
import com.melrotra.dp.xsb.api.endeavour.infomessage.resource.InfoMessagesResource;
import com.melrotra.dp.xsb.api.endeavour.infomessage.resource.InfoMessagesResourceAssembler;
import com.melrotra.dp.xsb.commons.XSBFilterWithOp;
import com.melrotra.dp.xsb.commons.XSBFilters;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dto.LogMessageDTO;
import com.melrotra.dp.xsb.persistence.dto.LogMessageQueryCriteria;
import com.melrotra.dp.xsb.service.log.LogService;
import com.melrotra.dp.xsb.service.log.LogServiceFactory;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
public class InfoMessageController extends BaseController {

	/**
	 * Only the catch block of getInfoMessagesByType writes to this logger.
	 */
	private static final Logger logger = LoggerFactory.getLogger(InfoMessageController.class);
	@Autowired
	private InfoMessageResourceAssembler infoMessageResourceAssembler;
	@Autowired
	private InfoMessagesResourceAssembler infoMessagesResourceAssembler;
	@Autowired
	private LogServiceFactory logSvcFactory;

	/**
	 * Lets the factory be set directly, replacing the autowired instance.
	 */
	public void setLogServiceFactory(LogServiceFactory logSvcFactory) {
		this.logSvcFactory = logSvcFactory;
	}


	@RequestMapping(method = RequestMethod.GET, value = "/")
	public HttpEntity<InfoMessagesResource> getInfoMessages(
			@RequestParam(value = "filter", required = false) final String filters,
			@RequestParam(value = "sort", required = false) final Sorters sort,
			@RequestParam(required = false) final Map<String, Object> params ) {
		final InfoMessagesResource infoMessageResource = new InfoMessagesResource();
		return new ResponseEntity<InfoMessagesResource>(infoMessageResource, HttpStatus.OK);
	}

	/**
	 * The language path segment is passed to the assembler as given, without changing its case.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{language}")
	public HttpEntity<InfoMessagesResource> getInfoMessagesByType(
			@PathVariable final String language,
			@RequestParam(value = "filter", required = false) final String filters,
			@RequestParam(value = "sort", required = false) final Sorters sort,
			@RequestParam(required = false) final Map<String, Object> params) {
		// Stays null when no filter parameter is sent, and that null array is then handed to
		// XSBFilters as is.
		XSBFilterWithOp[] filterList = null;

		if (filters != null) {
			filterList = XSBFilterWithOp.deSerialize(filters);
		}
		
		// Filter deserialization runs before this try, so a failure while parsing the filter
		// string is not caught here and propagates.
		try {
		    LogService logService = logSvcFactory.getService();
		    LogMessageQueryCriteria qC = infoMessagesResourceAssembler.getLogMessageQueryCriteria(
				new XSBFilters(filterList), sort, params, language);

		    return new ResponseEntity<InfoMessagesResource>(
				infoMessagesResourceAssembler.toResource(logService, qC, params), HttpStatus.OK);
		} catch ( Exception e ) {
		    // Any failure yields an empty collection resource with status 200, so the cause is
		    // visible only in this warning log, not in the response status.
		    logger.warn("Exception occurred while retrieving info messages for language " + language, e);
		    return new ResponseEntity<InfoMessagesResource>(new InfoMessagesResource(), HttpStatus.OK);
		}
	}

	/**
	 * The language is upper-cased before the lookup, so "en" and "EN" both query with "EN".
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{language}/{messageName}")
	public HttpEntity<InfoMessageResource> getInfoMessage(@PathVariable String language,
			@PathVariable final String messageName) {

	    // The service is fetched outside the try, so a factory failure propagates unchanged.
	    LogService logService = logSvcFactory.getService();
		if (language != null) {
			language = language.toUpperCase();
		}

		try {
		    final LogMessageDTO logMessageDTO = logService.getLogMessage(language, messageName);
			return new ResponseEntity<InfoMessageResource>(
					infoMessageResourceAssembler.toResource(logMessageDTO), HttpStatus.OK);
		} catch (final XSBRecordDoesNotExistException e) {
			// Only the not-found case is translated; the original exception is kept as cause, and
			// any other exception propagates as thrown.
			final InfoMessageRecordDoesNotExistException ex = new InfoMessageRecordDoesNotExistException(null, e);

			// The message name goes into params so the error handler's message builder can include
			// it in the response text.
			ex.setParams(new String[] { messageName });
			throw ex;
		}

	}

	@RequestMapping(value = "/**", method = RequestMethod.OPTIONS)
	public HttpEntity handleOptionsRequest() {
		final HttpHeaders headers = new HttpHeaders();
		headers.add("Allow", "GET, HEAD, OPTIONS");
		return new ResponseEntity(headers, HttpStatus.OK);
	}
}
