/*
 * Exposes the SMTP REST API: listing, reading, registering, updating and deleting SMTP servers
 * through the SmtpRegistar, with resource assemblers shaping the JSON responses. Connection tests
 * are split into two calls. A test POST converts the SMTP settings to an SMTPBase, registers them
 * with the test-validate observer under a fresh random UUID and returns an href. Clients then poll
 * the matching GET status endpoint with that same UUID. Several GET handlers first call
 * checkLangType, which only logs the session locale.
 */
package com.melrotra.dp.xsb.api.smtp.controller;

import static org.springframework.hateoas.server.mvc.WebMvcLinkBuilder.linkTo;

import com.melrotra.dp.xsb.serviceprovider.helper.application.cal.testConfigure.util.TestAndConfigureResults;
import com.melrotra.dp.xsb.serviceprovider.testvalidate.observer.TestValidateObserverService;
import com.melrotra.dp.xsb.serviceprovider.testvalidate.util.TestAndConfigureParams;
import com.melrotra.dp.xsb.serviceprovider.testvalidate.util.TestAndConfigureStatusHref;
import com.melrotra.dp.xsb.serviceprovider.testvalidate.util.TestAndConfigureTypes;
import com.fasterxml.jackson.databind.JsonNode;
import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.commons.base.Embed;
import com.melrotra.dp.xsb.api.commons.base.Filters;
import com.melrotra.dp.xsb.api.commons.base.Sorters;
import com.melrotra.dp.xsb.api.smtp.domain.Smtp;
import com.melrotra.dp.xsb.api.smtp.domain.SmtpRbac;
import com.melrotra.dp.xsb.api.smtp.domain.SmtpRecipient;
import com.melrotra.dp.xsb.api.smtp.domain.SmtpRegistar;
import com.melrotra.dp.xsb.api.smtp.resource.SmtpDetailResource;
import com.melrotra.dp.xsb.api.smtp.resource.SmtpDetailResourceAssembler;
import com.melrotra.dp.xsb.api.smtp.resource.SmtpsResourceAssembler;
import com.melrotra.dp.xsb.commons.SMTPBase;
import com.melrotra.dp.xsb.commons.translation.locale.Locales;
import com.melrotra.dp.xsb.commons.type.ObjWithHref;
import com.melrotra.dp.xsb.service.commons.security.SecurityHelper;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.validation.Valid;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

@Controller
@RequestMapping(produces = { MediaType.APPLICATION_JSON_VALUE })
public class SmtpController {

	private static final Logger logger = LoggerFactory
			.getLogger(SmtpController.class);

	@Autowired
	private SmtpRegistar smtpRegistar;

	@Autowired
	private SmtpRbac rbac;

	@Autowired
	private SmtpsResourceAssembler smtpsResourceAssembler;

	@Autowired
	private SmtpDetailResourceAssembler smtpDetailResourceAssembler;

	@Autowired
	private TestValidateObserverService testValidateObserver;

	@Autowired
	private SecurityHelper securityHelper;

	// Wraps the optional filter, sort and embed parameters, plus the raw parameter map, into one
	// BaseQueryOptions. That object is passed together with the registrar to the list assembler.
	@RequestMapping(method = RequestMethod.GET, value = "/")
	public HttpEntity<JsonNode> getSmtps(
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sort,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {
		checkLangType();

		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams);
		queryOptions.setFilters(filters);
		queryOptions.setSorters(sort);
		queryOptions.setEmbed(embed);

		return new ResponseEntity<JsonNode>(smtpsResourceAssembler
				.toResource(smtpRegistar, queryOptions), HttpStatus.OK);
	}

	// Creates the record, then answers 201 with the assembled detail. The Location header is the
	// controller link plus the new id, matching the GET /{smtpId} handler.
	@RequestMapping(method = RequestMethod.POST, value = "/")
	public HttpEntity<SmtpDetailResource> registerSmtp(
			@RequestBody @Valid Smtp smtp) {

		final Smtp smtpAdded = smtpRegistar.create(smtp);
		SmtpDetailResource resource = smtpDetailResourceAssembler
				.toResource(smtpAdded);

		HttpHeaders headers = new HttpHeaders();
		headers.setLocation(linkTo(SmtpController.class).slash(smtpAdded.getId()).toUri());

		return new ResponseEntity<SmtpDetailResource>(resource, headers,
				HttpStatus.CREATED);
	}

	// Tests settings that are not yet stored: the body's own recipients and SMTP values are
	// registered with the observer along with the caller's session id. No registrar call is made,
	// so no record is created. The returned href ends in test/<uuid>, which getTestStatusBeforeReg
	// serves.
	@RequestMapping(method = RequestMethod.POST, value = "/", params = "action=test")
	public HttpEntity<TestAndConfigureStatusHref> testSmtpBeforeReg(
			@RequestBody @Valid Smtp smtp,
			@RequestHeader("X-Endeavour-Sessionid") String sessionId) {
		String id = UUID.randomUUID().toString();

		TestAndConfigureParams testParams = new TestAndConfigureParams();
		testParams.setTypeOfTest(TestAndConfigureTypes.SMTP);
		testParams.setSessionId(sessionId);
		testParams.setRecipients(smtp.getRecipients());
		testParams.setSmtp(convertSmtpToSmtpBase(smtp));
		testValidateObserver.register(id, testParams);

		return new ResponseEntity<TestAndConfigureStatusHref>(
				new TestAndConfigureStatusHref(linkTo(SmtpController.class)
						.slash("test")
						.slash(id).toString()),
				HttpStatus.OK);
	}

	// Tests an already stored record. Its settings come from the registrar, while only the
	// recipients come from the body. The request locale is formatted into the test's translation
	// locale. The href has the form {smtpId}/test/<uuid>, matching getTestStatus.
	@RequestMapping(method = RequestMethod.POST, value = "/{smtpId}", params = "action=test")
	public HttpEntity<TestAndConfigureStatusHref> testSmtp(
			@RequestBody @Valid SmtpRecipient recipent,
			@RequestHeader("X-Endeavour-Sessionid") String sessionId,
			@PathVariable String smtpId,
			Locale locale
			) {
		final Smtp smtp = smtpRegistar.read(smtpId);

		String id = UUID.randomUUID().toString();

		TestAndConfigureParams testParams = new TestAndConfigureParams();
		testParams.setTypeOfTest(TestAndConfigureTypes.SMTP);
		testParams.setSessionId(sessionId);
		testParams.setRecipients(recipent.getRecipients());
		testParams.setTranslationLocale( Locales.format(locale) );
		testParams.setSmtp(convertSmtpToSmtpBase(smtp));
		testValidateObserver.register(id, testParams);

		return new ResponseEntity<TestAndConfigureStatusHref>(
				new TestAndConfigureStatusHref(linkTo(SmtpController.class)
						.slash(smtpId).slash("test").slash(id)
						.toString()), HttpStatus.OK);
	}

	@RequestMapping(method = RequestMethod.GET, value = "/{smtpId}/test/{validateId}", produces = MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8")
	public HttpEntity<TestAndConfigureResults> getTestStatus(
			@PathVariable String smtpId,
			@PathVariable String validateId
			){
		checkLangType();
		// The permission check uses smtpId, but the status lookup below uses only validateId.
		rbac.assertPermission(smtpId, "smtp.view");
		
		return new ResponseEntity<TestAndConfigureResults>(
				testValidateObserver.getStatus(validateId), HttpStatus.OK);
	}
	
	@RequestMapping(method = RequestMethod.GET, value = "/test/{validateId}", produces = MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8")
	public HttpEntity<TestAndConfigureResults> getTestStatusBeforeReg(
			@PathVariable String validateId
			){
		checkLangType();
		
		return new ResponseEntity<TestAndConfigureResults>(
				testValidateObserver.getStatus(validateId), HttpStatus.OK);
	}
	
	@RequestMapping(method = RequestMethod.GET, value = "/{smtpId}")
	public HttpEntity<SmtpDetailResource> getSmtp(
			@PathVariable String smtpId) {

		checkLangType();
		return new ResponseEntity<SmtpDetailResource>(
				smtpDetailResourceAssembler.toResource(smtpRegistar
						.read(smtpId)), HttpStatus.OK);
	}

	// Unlike registration, the body is not annotated @Valid. upgradeIdentity defaults to false
	// when absent and is passed straight to the registrar.
	@RequestMapping(method = RequestMethod.PUT, value = "/{smtpId}")
	public HttpEntity<SmtpDetailResource> updateSmtp(@RequestBody Smtp smtp,
			@PathVariable String smtpId,
			@RequestParam(value = "upgradeIdentity", defaultValue = "false", required = false) Boolean upgradeIdentity) {

		return new ResponseEntity<SmtpDetailResource>(
				smtpDetailResourceAssembler.toResource(smtpRegistar.update(smtp,
						smtpId, upgradeIdentity)), HttpStatus.OK);
	}

	// Answers 204 with no body once the registrar has deleted the record.
	@RequestMapping(method = RequestMethod.DELETE, value = "/{smtpId}")
	@ResponseStatus(HttpStatus.NO_CONTENT)
	public @ResponseBody
	void unregisterVsphere(@PathVariable String smtpId) {
		smtpRegistar.delete(smtpId);
	}

    // Reads the user locale from the session for debug logging. Any exception while fetching
    // session data is swallowed and null is returned, so callers never fail here. Every caller in
    // this class discards the result.
    public String checkLangType(){
		String langType = null;
		try {
		    if ( securityHelper != null && securityHelper.getSessionData() != null ){
    			langType = securityHelper.getSessionData().getUserLocale();
		    }

		} catch (Exception e) {
			// session data is optional here; fall through and return null
		}
		logger.debug("smtpapi: langtype=" + langType);
		return langType;
	}

	public SecurityHelper getSecurityHelper() {
		return securityHelper;
	}

	public void setSecurityHelper(SecurityHelper securityHelper) {
		this.securityHelper = securityHelper;
	}

	// Answers OPTIONS for any path under the controller with a fixed Allow header and an empty
	// body.
	@RequestMapping(value = "/**", method = RequestMethod.OPTIONS)
	public HttpEntity<?> handleOptionsRequest() {
		HttpHeaders headers = new HttpHeaders();
		headers.add("Allow", "GET, HEAD, POST, PUT, OPTIONS");
		return new ResponseEntity<String>(headers, HttpStatus.OK);
	}

	// Copies the API model into the SMTPBase that the test observer receives, including the
	// password.
	private SMTPBase convertSmtpToSmtpBase(Smtp smtp) {
		SMTPBase smtpBase = new SMTPBase();
		smtpBase.setId(smtp.getId());
		smtpBase.setComment(smtp.getComment());
		smtpBase.setFromAddress(smtp.getFromAddress());
		smtpBase.setHostAddress(smtp.getHostAddress());
		smtpBase.setUserName(smtp.getUsername());
		smtpBase.setPassword(smtp.getPassword());
		smtpBase.setSubjectPrefix(smtp.getSubjectPrefix());
		smtpBase.setPortNumber(smtp.getPortNumber());
		// A null SSL flag becomes false and a null timeout becomes 0, so the primitive-style
		// defaults are always filled.
		smtpBase.setSslConnection(smtp.getSslConnection() == null ? false
				: smtp.getSslConnection());
		smtpBase.setTimeout(smtp.getTimeout() == null ? 0 : smtp.getTimeout());
		smtpBase.setName(smtp.getName());
		smtpBase.setRecordVersion(smtp.getRecordVersion());
		// The certificate is set from its href only when a certificate object is present;
		// otherwise it is left unset.
		if (smtp.getCertificate() != null)
			smtpBase.setCertificate(new ObjWithHref(smtp.getCertificateHref()));
		smtpBase.setUser(smtp.getUser());
		return smtpBase;
	}
}
