/*
 * Turns two kinds of controller exceptions into error responses. A missing record becomes 404 with
 * a message built from the exception's own parameters, and a communication failure becomes 400
 * with a message built with no parameters. Both messages come from the inherited buildErrMsg,
 * which gets the request locale.
 */
package com.melrotra.dp.xsb.api.resourcemgmt.controller;

import com.melrotra.dp.xsb.api.commons.exception.ControllerErrorMessage;
import com.melrotra.dp.xsb.api.commons.exception.ControllerExceptionHandler;
import com.melrotra.dp.xsb.commons.XSBCommunicationException;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;

import java.util.Locale;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;

@ControllerAdvice
public class ResourceControllerExceptionHandler extends ControllerExceptionHandler {

	@ExceptionHandler(XSBRecordDoesNotExistException.class)
	public HttpEntity<ControllerErrorMessage> handleNotFound(XSBException ex, Locale locale) {
		ControllerErrorMessage errMsg = buildErrMsg(ex, locale, ex.getParams());
		return new ResponseEntity<>(errMsg, HttpStatus.NOT_FOUND);
	}
	
	@ExceptionHandler(XSBCommunicationException.class)
	public HttpEntity<ControllerErrorMessage> handleCommunication(Exception ex, Locale locale) {
		// The parameter is typed as plain Exception, so there are no exception parameters to read
		// and an empty array is passed instead.
		ControllerErrorMessage errMsg = buildErrMsg(ex, locale, new Object[] {});
		return new ResponseEntity<>(errMsg, HttpStatus.BAD_REQUEST);
	}

}
