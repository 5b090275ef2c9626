/*
 * Turns a missing-task failure into an HTTP 404 response whose body is built by the inherited
 * handler logic. The system and bundle strings that logic is configured with are set once, when
 * the bean starts.
 */
package com.melrotra.dp.xsb.api.endeavour.task.controller;

import com.melrotra.dp.xsb.api.commons.exception.ControllerErrorMessage;
import com.melrotra.dp.xsb.api.commons.exception.ControllerExceptionHandler;
import com.melrotra.dp.xsb.api.endeavour.task.domain.TaskRecordDoesNotExistException;
import com.melrotra.dp.xsb.commons.XSBException;

import java.util.Locale;

import javax.annotation.PostConstruct;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;

/**
 * Customized API Exception handler
 * This class will map the corresponding message bundle and system string to use for Exceptions
 * Extending the existing Common ControllerExceptionHandler
 *
 */
@ControllerAdvice
public class TaskControllerExceptionHandler extends ControllerExceptionHandler {

	/**
	 * Runs once after construction, so both values are set before any handler method handles an
	 * exception.
	 */
	@PostConstruct
	public void init() {
		super.setSystemString("API");
		super.setBundleString("POLTSK");
	}

	/**
	 * Only TaskRecordDoesNotExistException triggers this method; the parameter's declared type,
	 * XSBException, is its superclass and still accepts the thrown instance.
	 */
	@ExceptionHandler(TaskRecordDoesNotExistException.class)
	public HttpEntity<ControllerErrorMessage> handleNotFound(XSBException ex, Locale locale) {
		// TaskStore sets the requested id as the single param, so that id is passed with the
		// locale into the error message.
		final ControllerErrorMessage errMsg = buildErrMsg(ex, locale, ex.getParams());
		return new ResponseEntity<>(errMsg, HttpStatus.NOT_FOUND);
	}
}
