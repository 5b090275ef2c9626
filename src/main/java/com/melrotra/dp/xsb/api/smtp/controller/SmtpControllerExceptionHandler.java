/*
 * Maps SMTP and persistence exceptions to HTTP error responses. Missing records give 404, while
 * communication failures and duplicate registrations give 400. Each handler builds a localized
 * ControllerErrorMessage through the inherited buildErrMsg, passing the exception's own parameters
 * and the request locale, and returns it as the response body. The handler parameters are typed
 * XSBException, so each listed exception is read through getParams.
 */
package com.melrotra.dp.xsb.api.smtp.controller;

import com.melrotra.dp.xsb.api.commons.exception.ControllerErrorMessage;
import com.melrotra.dp.xsb.api.commons.exception.ControllerExceptionHandler;
import com.melrotra.dp.xsb.api.smtp.domain.SmtpDoesNotExistException;
import com.melrotra.dp.xsb.api.smtp.domain.SmtpDuplicateHostException;
import com.melrotra.dp.xsb.commons.XSBCommunicationException;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.persistence.dao.XSBDuplicateRecordException;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;

import java.util.Locale;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;

@ControllerAdvice
public class SmtpControllerExceptionHandler extends ControllerExceptionHandler {

    /**
     * A missing persistence record and a missing SMTP registration produce the same 404 response.
     */
    @ExceptionHandler( {XSBRecordDoesNotExistException.class, SmtpDoesNotExistException.class} )
	 public HttpEntity<ControllerErrorMessage> handleNotFound( XSBException ex, Locale locale ) {
        ControllerErrorMessage errMsg = buildErrMsg( ex, locale, ex.getParams() );
        return new ResponseEntity<ControllerErrorMessage>( errMsg, HttpStatus.NOT_FOUND );
    }

    @ExceptionHandler( XSBCommunicationException.class )
    public HttpEntity<ControllerErrorMessage> handleCommunication( XSBException ex, Locale locale ) {
        ControllerErrorMessage errMsg = buildErrMsg( ex, locale, ex.getParams() );
        return new ResponseEntity<ControllerErrorMessage>( errMsg, HttpStatus.BAD_REQUEST );
    }

    /**
     * Duplicate host and duplicate record share one handler. Because their 400 status is the same
     * as for communication failures, the message body, not the status, tells these cases apart.
     */
    @ExceptionHandler( { SmtpDuplicateHostException.class, XSBDuplicateRecordException.class } )
    public HttpEntity<ControllerErrorMessage> handleDuplicatedRegistration( XSBException ex, Locale locale ) {
        ControllerErrorMessage errMsg = buildErrMsg( ex, locale, ex.getParams() );
        return new ResponseEntity<ControllerErrorMessage>( errMsg, HttpStatus.BAD_REQUEST );
    }

}
