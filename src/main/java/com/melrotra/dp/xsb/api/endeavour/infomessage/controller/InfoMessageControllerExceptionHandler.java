/*
 * Maps the three info-message exceptions to HTTP error responses. Each handler builds a
 * ControllerErrorMessage with the inherited buildErrMsg, passing the request locale and the
 * parameters stored on the exception so the text can be localized and filled in. Record-not-found
 * and collection errors answer 404; a missing name or type answers 400.
 */
package com.melrotra.dp.xsb.api.endeavour.infomessage.controller;

import com.melrotra.dp.xsb.api.commons.exception.ControllerErrorMessage;
import com.melrotra.dp.xsb.api.commons.exception.ControllerExceptionHandler;
import com.melrotra.dp.xsb.api.endeavour.infomessage.domain.InfoMessageCollectionException;
import com.melrotra.dp.xsb.api.endeavour.infomessage.domain.InfoMessageMissingNameOrTypeException;
import com.melrotra.dp.xsb.api.endeavour.infomessage.domain.InfoMessageRecordDoesNotExistException;
import com.melrotra.dp.xsb.commons.XSBException;

import java.util.Locale;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;

@ControllerAdvice
public class InfoMessageControllerExceptionHandler extends ControllerExceptionHandler {

	/**
	 * Receives the exception thrown by InfoMessageController.getInfoMessage, whose params hold the
	 * requested message name.
	 */
	@ExceptionHandler(InfoMessageRecordDoesNotExistException.class)
	public HttpEntity<ControllerErrorMessage> handleNotFound(final XSBException ex, final Locale locale) {
		final ControllerErrorMessage errMsg = buildErrMsg(ex, locale, ex.getParams());
		return new ResponseEntity<ControllerErrorMessage>(errMsg, HttpStatus.NOT_FOUND);
	}

	@ExceptionHandler(InfoMessageMissingNameOrTypeException.class)
	public HttpEntity<ControllerErrorMessage> handleMissingNameOrType(final XSBException ex, final Locale locale) {
		final ControllerErrorMessage errMsg = buildErrMsg(ex, locale, ex.getParams());
		return new ResponseEntity<ControllerErrorMessage>(errMsg, HttpStatus.BAD_REQUEST);
	}

	/**
	 * A collection failure is also reported as 404, not as a server error.
	 */
	@ExceptionHandler(InfoMessageCollectionException.class)
	public HttpEntity<ControllerErrorMessage> handleProcessingError(final XSBException ex, final Locale locale) {
		final ControllerErrorMessage errMsg = buildErrMsg(ex, locale, ex.getParams());
		return new ResponseEntity<ControllerErrorMessage>(errMsg, HttpStatus.NOT_FOUND);
	}

}
