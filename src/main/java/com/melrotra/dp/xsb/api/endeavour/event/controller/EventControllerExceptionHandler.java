/*
 * Turns three event exceptions into HTTP responses: a missing record gives 404, and an existing
 * record or a missing name, type or category gives 400. Each handler builds its error body with
 * the base class's buildErrMsg, passing the exception, the request locale and the exception's own
 * parameters.
 */
package com.melrotra.dp.xsb.api.endeavour.event.controller;

import com.melrotra.dp.xsb.api.commons.exception.ControllerErrorMessage;
import com.melrotra.dp.xsb.api.commons.exception.ControllerExceptionHandler;
import com.melrotra.dp.xsb.api.endeavour.event.domain.EventMissingNameOrTypeOrCategoryException;
import com.melrotra.dp.xsb.api.endeavour.event.domain.EventRecordAlreadyExistException;
import com.melrotra.dp.xsb.api.endeavour.event.domain.EventRecordDoesNotExistException;
import com.melrotra.dp.xsb.commons.XSBException;

import java.util.Locale;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;

@ControllerAdvice
public class EventControllerExceptionHandler extends ControllerExceptionHandler {

    /**
     * For a failed lookup in getEvent, the parameters carry the requested event id, so the
     * localized message can name it.
     */
    @ExceptionHandler(EventRecordDoesNotExistException.class)
    public HttpEntity<ControllerErrorMessage> handleNotFound(XSBException ex, Locale locale){

        ControllerErrorMessage errMsg = buildErrMsg(ex, locale, ex.getParams());

        return new ResponseEntity<ControllerErrorMessage>(errMsg, HttpStatus.NOT_FOUND);
    }

    @ExceptionHandler(EventRecordAlreadyExistException.class)
    public HttpEntity<ControllerErrorMessage> handleAlreadyExist(XSBException ex, Locale locale){

        ControllerErrorMessage errMsg = buildErrMsg(ex, locale, ex.getParams());

        return new ResponseEntity<ControllerErrorMessage>(errMsg, HttpStatus.BAD_REQUEST);
    }

    /**
     * Raised by addEvent before the service is called; it carries no parameters of its own.
     */
    @ExceptionHandler(EventMissingNameOrTypeOrCategoryException.class)
    public HttpEntity<ControllerErrorMessage> handleMissingNameOrType(XSBException ex, Locale locale){

        ControllerErrorMessage errMsg = buildErrMsg(ex, locale, ex.getParams());

        return new ResponseEntity<ControllerErrorMessage>(errMsg, HttpStatus.BAD_REQUEST);
    }

}
