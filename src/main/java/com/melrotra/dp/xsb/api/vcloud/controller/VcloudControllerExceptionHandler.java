package com.melrotra.dp.xsb.api.vcloud.controller;

import com.melrotra.dp.xsb.api.commons.exception.ControllerErrorMessage;
import com.melrotra.dp.xsb.api.commons.exception.ControllerExceptionHandler;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.melrotra.dp.xsb.vcloudprovider.exception.VcloudObjectNotFoundException;
import com.melrotra.dp.xsb.vcloudprovider.exception.VcloudOpenSessionException;

import java.util.Locale;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;

/**
 * Answers the vCloud API's exceptions with the common error message: an unknown registration or
 * vCloud object is 404, a vCloud Director that refuses the sign-in or cannot be reached is 400.
 */
@ControllerAdvice
public class VcloudControllerExceptionHandler extends ControllerExceptionHandler {

	@ExceptionHandler({ XSBRecordDoesNotExistException.class, VcloudObjectNotFoundException.class })
	public HttpEntity<ControllerErrorMessage> handleNotFound(XSBException ex, Locale locale) {
		return buildErrHttyEntity(HttpStatus.NOT_FOUND, ex, locale, ex.getParams());
	}

	@ExceptionHandler({ VcloudOpenSessionException.class })
	public HttpEntity<ControllerErrorMessage> handleBadRequest(XSBException ex, Locale locale) {
		return buildErrHttyEntity(HttpStatus.BAD_REQUEST, ex, locale, ex.getParams());
	}
}
