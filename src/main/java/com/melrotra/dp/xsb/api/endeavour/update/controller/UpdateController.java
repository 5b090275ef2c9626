/*
 * Spring MVC controller that hands a POST body, parsed into a map, and the request locale to a
 * helper that updates report instances. It also answers OPTIONS requests on any path with fixed
 * headers and status 200.
 */
package com.melrotra.dp.xsb.api.endeavour.update.controller;

import com.melrotra.dp.xsb.api.commons.base.BaseController;

import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseStatus;

@Controller
public class UpdateController extends BaseController {

	private static final Logger logger = LoggerFactory
			.getLogger(UpdateController.class);

	@Autowired
	private UpdateControllerHelper updateControllerHelper;

	public static final String ECX = "ecx";

	/**
	 * API endpoint to update report instances
	 * 
	 * @param inputMap
	 * @param locale
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/reportInstance")
	@ResponseStatus(HttpStatus.OK)
	public void reportInstanceUpgrade(
			@RequestBody Map<String, Object> inputMap, Locale locale) {
		// The locale is resolved by Spring from the request. All update work is delegated to the
		// injected helper.
		updateControllerHelper.updateReportInstances(inputMap, locale);
	}

	
	@RequestMapping(value = "/**", method = RequestMethod.OPTIONS)	
	public HttpEntity handleOptionsRequest() {		
		HttpHeaders headers = new HttpHeaders();		
		headers.add("Access",  "GET, HEAD, POST, PUT, OPTIONS");		
		// Lets browser scripts read the Location header on cross-origin responses.
		headers.add("Access-Control-Expose-Headers", "Location");				
		// The response has headers only and no body.
		return new ResponseEntity<Object>(headers, HttpStatus.OK);
	}

}
