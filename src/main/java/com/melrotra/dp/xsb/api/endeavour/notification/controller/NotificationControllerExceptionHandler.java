/*
 * Turns three notification domain exceptions into HTTP error responses. A missing record becomes
 * 404. A duplicate record, or a request lacking name, type or category, becomes 400. Each handler
 * builds its body through the inherited buildErrMsg, passing the request locale and the
 * exception's own params, so the message text is produced the same way for all three.
 */
package com.melrotra.dp.xsb.api.endeavour.notification.controller;

import com.melrotra.dp.xsb.api.commons.exception.ControllerErrorMessage;
import com.melrotra.dp.xsb.api.commons.exception.ControllerExceptionHandler;
import com.melrotra.dp.xsb.api.endeavour.notification.domain.NotificationMissingNameOrTypeOrCategoryException;
import com.melrotra.dp.xsb.api.endeavour.notification.domain.NotificationRecordAlreadyExistException;
import com.melrotra.dp.xsb.api.endeavour.notification.domain.NotificationRecordDoesNotExistException;
import com.melrotra.dp.xsb.commons.XSBException;

import java.util.Locale;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;

@ControllerAdvice
public class NotificationControllerExceptionHandler extends ControllerExceptionHandler
{
	@ExceptionHandler(NotificationRecordDoesNotExistException.class)
	public HttpEntity<ControllerErrorMessage> handleNotFound(XSBException ex, Locale locale)
	{
		ControllerErrorMessage errMsg = buildErrMsg(ex, locale, ex.getParams());
		// NOT_FOUND sets the lookup failure apart from the two handlers below, which both answer
		// with 400.
		return new ResponseEntity<ControllerErrorMessage> (errMsg, HttpStatus.NOT_FOUND);
	}
	
	@ExceptionHandler(NotificationRecordAlreadyExistException.class)
	public HttpEntity<ControllerErrorMessage> handleAlreadyExist(XSBException ex, Locale locale)
	{
		ControllerErrorMessage errMsg = buildErrMsg(ex, locale, ex.getParams());
		// A duplicate record is reported as BAD_REQUEST, the same status used for the
		// missing-field case.
		return new ResponseEntity<ControllerErrorMessage> (errMsg, HttpStatus.BAD_REQUEST);
	}
	
	@ExceptionHandler(NotificationMissingNameOrTypeOrCategoryException.class)
	public HttpEntity<ControllerErrorMessage> handleMissingNameOrType(XSBException ex, Locale locale)
	{
		ControllerErrorMessage errMsg = buildErrMsg(ex, locale, ex.getParams());
		// Only the status code tells clients apart here; the body shape is the same for every
		// handler in this class.
		return new ResponseEntity<ControllerErrorMessage> (errMsg, HttpStatus.BAD_REQUEST);
	}
	
	
}
