/*
 * Spring controller advice that turns license exceptions thrown by controllers into
 * ControllerErrorMessage responses. Both handlers build the body with the inherited buildErrMsg,
 * using the request locale and the exception's params. The listed license failures answer with
 * HTTP 500, while XSBLicenseNotExistException answers with 404.
 */
package com.melrotra.dp.xsb.api.endeavour.update.exception;

import com.melrotra.dp.xsb.api.commons.exception.ControllerErrorMessage;
import com.melrotra.dp.xsb.api.commons.exception.ControllerExceptionHandler;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.service.license.XSBLicenseContentException;
import com.melrotra.dp.xsb.service.license.XSBLicenseException;
import com.melrotra.dp.xsb.service.license.XSBLicenseExpiredException;
import com.melrotra.dp.xsb.service.license.XSBLicenseFileAccessException;
import com.melrotra.dp.xsb.service.license.XSBLicenseFileNotFoundException;
import com.melrotra.dp.xsb.service.license.XSBLicenseInactiveException;
import com.melrotra.dp.xsb.service.license.XSBLicenseViolationException;

import java.util.Locale;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;

@ControllerAdvice
public class LicenseControllerExceptionHandler extends ControllerExceptionHandler {
		
	/**
	 * The cast to XSBException holds only if every listed type extends XSBException; otherwise it
	 * throws ClassCastException.
	 */
	@ExceptionHandler(value = { XSBLicenseException.class, XSBLicenseExpiredException.class, 
			XSBLicenseFileAccessException.class,
			XSBLicenseInactiveException.class, XSBLicenseViolationException.class, 
			XSBLicenseFileNotFoundException.class, XSBLicenseContentException.class })
	public HttpEntity<ControllerErrorMessage> handleNotClassifiedException(
			Exception ex, Locale locale) {
		ControllerErrorMessage errMsg = buildErrMsg(ex, locale,
				((XSBException) ex).getParams());
		return new ResponseEntity<ControllerErrorMessage>(errMsg, HttpStatus.INTERNAL_SERVER_ERROR);
	}
	
	/**
	 * Kept apart from the handler above so that a missing license yields 404 instead of 500.
	 */
	@ExceptionHandler(value = { XSBLicenseNotExistException.class })
	public HttpEntity<ControllerErrorMessage> handleNotExistException(
			Exception ex, Locale locale) {
		ControllerErrorMessage errMsg = buildErrMsg(ex, locale,
				((XSBException) ex).getParams());
		return new ResponseEntity<ControllerErrorMessage>(errMsg,
				HttpStatus.NOT_FOUND);
	}
	
}
