/*
 * Controller advice that turns XSBDAOException and XSBTooManyRequestsException into HTTP
 * responses. The body comes from the inherited buildErrMsg, using the request locale and the
 * exception's params. The status comes from a map keyed by exact class name that the constructor
 * fills. Any class the map lacks, including an unlisted subclass of a listed one, falls back to
 * 500.
 */
package com.melrotra.dp.xsb.api.endeavour.firetime.controller;

import com.melrotra.dp.xsb.api.commons.exception.ControllerErrorMessage;
import com.melrotra.dp.xsb.api.commons.exception.ControllerExceptionHandler;
import com.melrotra.dp.xsb.api.commons.exception.XSBTooManyRequestsException;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.persistence.dao.XSBDAOException;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;

@ControllerAdvice
public class FiretimeControllerExceptionHandler extends ControllerExceptionHandler {

	// key is the qualified class name, not simply the class name
	Map<String, HttpStatus> statusMap = new HashMap<String, HttpStatus>();

	public FiretimeControllerExceptionHandler() {

		// DAO failures map to 409, 404 or 400 for the specific cases and to 500 for the base
		// XSBDAOException.
		statusMap.put("com.melrotra.dp.xsb.persistence.dao.XSBDuplicateRecordException", HttpStatus.CONFLICT);
		statusMap.put("com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException", HttpStatus.NOT_FOUND);
		statusMap.put("com.melrotra.dp.xsb.persistence.dao.XSBRecordUpdateException", HttpStatus.BAD_REQUEST);
		statusMap.put("com.melrotra.dp.xsb.persistence.dao.XSBDAOException", HttpStatus.INTERNAL_SERVER_ERROR);

		// Entries for the schedule exceptions only take effect if one of these reaches a handler
		// in this class.
		statusMap.put("com.melrotra.dp.xsb.scheduleprovider.XSBCreateScheduleException", HttpStatus.BAD_REQUEST);
		statusMap.put("com.melrotra.dp.xsb.scheduleprovider.XSBDeleteScheduleException", HttpStatus.BAD_REQUEST);
		statusMap.put("com.melrotra.dp.xsb.scheduleprovider.XSBUpdateScheduleException", HttpStatus.BAD_REQUEST);
		statusMap.put("com.melrotra.dp.xsb.scheduleprovider.XSBScheduleException", HttpStatus.INTERNAL_SERVER_ERROR);
		
		statusMap.put("com.melrotra.dp.xsb.api.commons.exception.XSBTooManyRequestsException", HttpStatus.SERVICE_UNAVAILABLE);
	}
	
	protected HttpStatus getXSBExceptionStatus(Exception ex) {

		// getName gives the fully qualified name, matching the keys. There is no walk up the class
		// hierarchy, so a subclass gets 500 unless its own name is listed.
		String className = ex.getClass().getName();
		
		if ( ! this.statusMap.containsKey(className) ) {
			return HttpStatus.INTERNAL_SERVER_ERROR;
		}
		else {
			return this.statusMap.get(className);
		}
	}

	/**
	 * Spring routes XSBDAOException and any subclass here. The parameter is typed as XSBException
	 * so that getParams is available.
	 */
	@ExceptionHandler (XSBDAOException.class)
	public HttpEntity<ControllerErrorMessage> handleDAOException(XSBException ex, Locale locale) {
		ControllerErrorMessage errMsg = buildErrMsg(ex, locale, ex.getParams());
		return new ResponseEntity<ControllerErrorMessage>(errMsg, getXSBExceptionStatus(ex));
	}

	@ExceptionHandler (XSBTooManyRequestsException.class)
	public HttpEntity<ControllerErrorMessage> handleTooManyRequests(XSBException ex, Locale locale) {
		ControllerErrorMessage errMsg = buildErrMsg(ex, locale, ex.getParams());
		// With the map as filled, this lookup gives 503 for XSBTooManyRequestsException itself.
		return new ResponseEntity<ControllerErrorMessage>(errMsg, getXSBExceptionStatus(ex));
	}
}
