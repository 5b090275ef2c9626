/*
 * Turns license exceptions thrown by the endpoint into HTTP error responses. Each handler builds
 * the body with the inherited buildErrMsg, passing the exception, the request locale and the
 * exception's params. The handlers differ only in status code: 500 for the general license
 * failures including schema errors, 404 for an unknown license name, and 400 for an empty uploaded
 * file.
 */
package com.melrotra.dp.xsb.api.endeavour.license.exception;

import com.melrotra.dp.xsb.api.commons.exception.ControllerErrorMessage;
import com.melrotra.dp.xsb.api.commons.exception.ControllerExceptionHandler;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.service.license.XSBEmptyLicenseFileException;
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

/**
 * Exception handler for License Endpoint.
 * 
 * @see ControllerExceptionHandler
 * 
 */
@ControllerAdvice
public class LicenseControllerExceptionHandler extends ControllerExceptionHandler {
	
	/**
	 * The cast to XSBException relies on every type listed here being an XSBException.
	 */
	@ExceptionHandler(value= {XSBLicenseException.class, XSBLicenseExpiredException.class, XSBLicenseFileAccessException.class, 
			XSBLicenseInactiveException.class, XSBLicenseViolationException.class, XSBLicenseFileNotFoundException.class,
			XSBLicenseContentException.class, XSBLicenseSchemaErrorException.class})
	public HttpEntity<ControllerErrorMessage> handleNotClassifiedException(Exception ex, Locale locale) {
		ControllerErrorMessage errMsg = buildErrMsg(ex, locale, ((XSBException) ex).getParams());
		return new ResponseEntity<ControllerErrorMessage>(errMsg, HttpStatus.INTERNAL_SERVER_ERROR);
	}
	
	/**
	 * Thrown by the controller when the path names any license other than ecx.
	 */
	@ExceptionHandler(value=XSBLicenseNotExistException.class)
	public HttpEntity<ControllerErrorMessage> handleNotExistException(Exception ex, Locale locale) {
		ControllerErrorMessage errMsg = buildErrMsg(ex, locale, ((XSBException) ex).getParams());
		return new ResponseEntity<ControllerErrorMessage>(errMsg, HttpStatus.NOT_FOUND);
	}
	
	// Return BadRequest
	@ExceptionHandler({XSBEmptyLicenseFileException.class})
	public HttpEntity<ControllerErrorMessage> handleBadRequestExceptions(Exception ex, Locale locale) {
		ControllerErrorMessage errMsg = buildErrMsg(ex, locale, ((XSBException) ex).getParams());
		return new ResponseEntity<ControllerErrorMessage>(errMsg, HttpStatus.BAD_REQUEST);
	} 
}
