/*
 * Turns exceptions from the persistence and schedule layers into HTTP error responses for the
 * trigger endpoints. Spring routes each matching exception to one of the three handler methods.
 * Each handler builds a localized ControllerErrorMessage through the inherited buildErrMsg and
 * takes the status from a map of exception class names. The constructor fills that map, and after
 * construction it is only read.
 */
package com.melrotra.dp.xsb.api.endeavour.trigger.controller;

import com.melrotra.dp.xsb.api.commons.exception.ControllerErrorMessage;
import com.melrotra.dp.xsb.api.commons.exception.ControllerExceptionHandler;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.persistence.dao.XSBDAOException;
import com.melrotra.dp.xsb.persistence.dao.XSBScheduleInvalidFrequencyException;
import com.melrotra.dp.xsb.scheduleprovider.XSBScheduleException;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;

@ControllerAdvice
public class TriggerControllerExceptionHandler extends ControllerExceptionHandler {

	/**
	 * Keyed by fully qualified class name. Lookups match the exact class, so a subclass that is
	 * not listed here does not inherit its parent's status.
	 */
	Map<String, HttpStatus> statusMap = new HashMap<String, HttpStatus>();

	public TriggerControllerExceptionHandler() {

		statusMap.put("com.melrotra.dp.xsb.persistence.dao.XSBDuplicateRecordException", HttpStatus.CONFLICT);
		statusMap.put("com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException", HttpStatus.NOT_FOUND);
		statusMap.put("com.melrotra.dp.xsb.persistence.dao.XSBRecordUpdateException", HttpStatus.BAD_REQUEST);
		statusMap.put("com.melrotra.dp.xsb.persistence.dao.XSBScheduleInvalidFrequencyException", HttpStatus.BAD_REQUEST);
		statusMap.put("com.melrotra.dp.xsb.persistence.dao.XSBDAOException", HttpStatus.INTERNAL_SERVER_ERROR);

		statusMap.put("com.melrotra.dp.xsb.scheduleprovider.XSBCreateScheduleException", HttpStatus.BAD_REQUEST);
		statusMap.put("com.melrotra.dp.xsb.scheduleprovider.XSBDeleteScheduleException", HttpStatus.BAD_REQUEST);
		statusMap.put("com.melrotra.dp.xsb.scheduleprovider.XSBUpdateScheduleException", HttpStatus.BAD_REQUEST);
		statusMap.put("com.melrotra.dp.xsb.scheduleprovider.XSBScheduleException", HttpStatus.INTERNAL_SERVER_ERROR);
		statusMap.put("com.melrotra.dp.xsb.scheduleprovider.XSBAssociatedScheduleException", HttpStatus.BAD_REQUEST);
		statusMap.put("com.melrotra.dp.xsb.scheduleprovider.XSBScheduleNeverFireException", HttpStatus.BAD_REQUEST);

		statusMap.put("com.melrotra.dp.xsb.api.endeavour.trigger.domain.TriggerAlreadyExistException",
				HttpStatus.BAD_REQUEST);
		statusMap.put("com.melrotra.dp.xsb.api.endeavour.trigger.domain.TriggerDoesNotExistException",
				HttpStatus.NOT_FOUND);

	}

	@Override
	protected HttpStatus getXSBExceptionStatus(Exception ex) {
		// For example, a thrown XSBRecordDoesNotExistException yields NOT_FOUND. An unlisted
		// exception, including an unlisted subclass of a listed one, falls through to
		// INTERNAL_SERVER_ERROR.
		String className = ex.getClass().getName();
		if (!statusMap.containsKey(className))
			return HttpStatus.INTERNAL_SERVER_ERROR;
		return statusMap.get(className);
	}

	/**
	 * Spring supplies the request Locale. The status comes from the runtime class of ex, so a
	 * listed subtype caught here gets its own mapped status rather than the one for
	 * XSBDAOException.
	 */
	@ExceptionHandler(XSBDAOException.class)
	public HttpEntity<ControllerErrorMessage> handleDAOException(XSBException ex, Locale locale) {
		ControllerErrorMessage errMsg = buildErrMsg(ex, locale, ex.getParams());
		return new ResponseEntity<ControllerErrorMessage>(errMsg, getXSBExceptionStatus(ex));
	}

	@ExceptionHandler(XSBScheduleInvalidFrequencyException.class)
	public HttpEntity<ControllerErrorMessage> handleScheduleFrequencyException(XSBException ex, Locale locale) {
		// The flag is set before buildErrMsg runs, so the message is built with translation
		// already marked as done.
		ex.setExcTranslationDone(true);
		ControllerErrorMessage errMsg = buildErrMsg(ex, locale, ex.getParams());
		return new ResponseEntity<ControllerErrorMessage>(errMsg, getXSBExceptionStatus(ex));
	}

	/**
	 * Like the other handlers, this one passes the exception's own params into the message and
	 * takes the status from the runtime class.
	 */
	@ExceptionHandler(XSBScheduleException.class)
	public HttpEntity<ControllerErrorMessage> handleScheduleException(XSBException ex, Locale locale) {
		ControllerErrorMessage errMsg = buildErrMsg(ex, locale, ex.getParams());
		return new ResponseEntity<ControllerErrorMessage>(errMsg, getXSBExceptionStatus(ex));
	}

}
