/*
 * Turns alert-related exceptions thrown by controllers into HTTP error responses whose body is a
 * ControllerErrorMessage. The message comes from the inherited buildErrMsg and is localized to the
 * request locale. Missing records map to 404 and permission denial to 401. Duplicate records,
 * missing name, type or category, and unknown SNMP OIDs map to 400, while SNMP agent and service
 * failures map to 500.
 */
package com.melrotra.dp.xsb.api.endeavour.alert.controller;

import com.melrotra.dp.xsb.api.commons.exception.ControllerErrorMessage;
import com.melrotra.dp.xsb.api.commons.exception.ControllerExceptionHandler;
import com.melrotra.dp.xsb.api.endeavour.alert.domain.AlertMissingNameOrTypeOrCategoryException;
import com.melrotra.dp.xsb.api.endeavour.alert.domain.AlertPermissionDeniedException;
import com.melrotra.dp.xsb.api.endeavour.alert.domain.AlertRecordAlreadyExistException;
import com.melrotra.dp.xsb.api.endeavour.alert.domain.AlertRecordDoesNotExistException;
import com.melrotra.dp.xsb.api.endeavour.alert.snmp.exception.XSBSnmpAgentException;
import com.melrotra.dp.xsb.api.endeavour.alert.snmp.exception.XSBSnmpOIDNotFoundException;
import com.melrotra.dp.xsb.api.endeavour.alert.snmp.exception.XSBSnmpServiceException;
import com.melrotra.dp.xsb.commons.XSBException;

import java.util.Locale;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;

@ControllerAdvice
public class AlertControllerExceptionHandler extends ControllerExceptionHandler {
	
    /**
     * The exception's own parameters, such as the alert id set in getAlert, fill the localized
     * message.
     */
    @ExceptionHandler(AlertRecordDoesNotExistException.class)
	public HttpEntity<ControllerErrorMessage> handleNotFound(XSBException ex, Locale locale){
		ControllerErrorMessage errMsg = buildErrMsg(ex, locale, ex.getParams());
    	return new ResponseEntity<>(errMsg, HttpStatus.NOT_FOUND);
	}
    
    /**
     * Raised, for example, by the admin check before a bulk delete.
     */
    @ExceptionHandler(AlertPermissionDeniedException.class)
    public HttpEntity<ControllerErrorMessage> handlePermissionDenied(XSBException ex, Locale locale) {
    	ControllerErrorMessage errMsg = buildErrMsg(ex, locale, ex.getParams());
        return new ResponseEntity<>(errMsg, HttpStatus.UNAUTHORIZED);
    }
    
    @ExceptionHandler(AlertRecordAlreadyExistException.class)
    public HttpEntity<ControllerErrorMessage> handleAlreadyExist(XSBException ex, Locale locale) {
    	ControllerErrorMessage errMsg = buildErrMsg(ex, locale, ex.getParams());
        return new ResponseEntity<>(errMsg, HttpStatus.BAD_REQUEST);
    }
    
    @ExceptionHandler(AlertMissingNameOrTypeOrCategoryException.class)
    public HttpEntity<ControllerErrorMessage> handleMissingNameOrType(XSBException ex, Locale locale) {
    	ControllerErrorMessage errMsg = buildErrMsg(ex, locale, ex.getParams());
        return new ResponseEntity<>(errMsg, HttpStatus.BAD_REQUEST);
    }
    
	/**
	 * The exception's message text is passed as the only message parameter, instead of its own
	 * parameters.
	 */
	@ExceptionHandler(XSBSnmpAgentException.class)
	public HttpEntity<ControllerErrorMessage> handleSnmpAgentError(XSBException ex, Locale locale) {
		ControllerErrorMessage errMsg = buildErrMsg(ex, locale, new Object[]{ex.getMessage()});
		return new ResponseEntity<>(errMsg, HttpStatus.INTERNAL_SERVER_ERROR);
	}

	/**
	 * Same handling as the agent error: the message text is the single parameter and the status is
	 * 500.
	 */
	@ExceptionHandler(XSBSnmpServiceException.class)
	public HttpEntity<ControllerErrorMessage> handleSnmpServiceError(XSBException ex, Locale locale) {
		ControllerErrorMessage errMsg = buildErrMsg(ex, locale, new Object[]{ex.getMessage()});
		return new ResponseEntity<>(errMsg, HttpStatus.INTERNAL_SERVER_ERROR);
	}

	/**
	 * Unlike the other SNMP handlers, this one uses the exception's own parameters and answers
	 * 400.
	 */
	@ExceptionHandler(XSBSnmpOIDNotFoundException.class)
	public HttpEntity<ControllerErrorMessage> handleSnmpOIDNotFoundError(XSBException ex, Locale locale) {
		ControllerErrorMessage errMsg = buildErrMsg(ex, locale, ex.getParams());
		return new ResponseEntity<>(errMsg, HttpStatus.BAD_REQUEST);
	}

}
