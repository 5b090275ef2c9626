/*
 * Turns three log-domain exceptions into HTTP error responses, inheriting buildErrMsg from
 * ControllerExceptionHandler. Each handler builds a localized ControllerErrorMessage from the
 * exception, its parameters and the request Locale, and only the status code differs between them.
 */
package com.melrotra.dp.xsb.api.endeavour.log.controller;

import com.melrotra.dp.xsb.api.commons.exception.ControllerErrorMessage;
import com.melrotra.dp.xsb.api.commons.exception.ControllerExceptionHandler;
import com.melrotra.dp.xsb.api.endeavour.log.domain.LogCollectionException;
import com.melrotra.dp.xsb.api.endeavour.log.domain.LogMissingNameOrTypeOrCategoryException;
import com.melrotra.dp.xsb.api.endeavour.log.domain.LogRecordDoesNotExistException;
import com.melrotra.dp.xsb.commons.XSBException;

import java.util.Locale;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;

@ControllerAdvice
public class LogControllerExceptionHandler extends ControllerExceptionHandler {

	/**
	 * A missing log record is answered with 404 and the localized message.
	 */
	@ExceptionHandler(LogRecordDoesNotExistException.class)
	public HttpEntity<ControllerErrorMessage> handleNotFound(XSBException ex, Locale locale) {
		ControllerErrorMessage errMsg = buildErrMsg(ex, locale, ex.getParams());
		return new ResponseEntity<ControllerErrorMessage>(errMsg, HttpStatus.NOT_FOUND);
	}

	/**
	 * A request missing a required name, type or category is answered with 400.
	 */
	@ExceptionHandler(LogMissingNameOrTypeOrCategoryException.class)
	public HttpEntity<ControllerErrorMessage> handleMissingNameOrType(XSBException ex, Locale locale) {
		ControllerErrorMessage errMsg = buildErrMsg(ex, locale, ex.getParams());
		return new ResponseEntity<ControllerErrorMessage>(errMsg, HttpStatus.BAD_REQUEST);

	}
	
	/**
	 * A log collection failure is also answered with 404, not a 5xx status.
	 */
	@ExceptionHandler(LogCollectionException.class)
	public HttpEntity<ControllerErrorMessage> handleProcessingError(XSBException ex, Locale locale) {
		ControllerErrorMessage errMsg = buildErrMsg(ex, locale, ex.getParams());
		return new ResponseEntity<ControllerErrorMessage>(errMsg, HttpStatus.NOT_FOUND);
	}


}
