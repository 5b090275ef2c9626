/*
 * Maps the runtime class of an exception to the HTTP status that the inherited handling uses.
 */
package com.melrotra.dp.xsb.api.endeavour.report.calculation.controller;

import com.melrotra.dp.xsb.api.commons.exception.ControllerExceptionHandler;
import com.melrotra.dp.xsb.commons.XSBException;

import java.util.HashMap;
import java.util.Map;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ControllerAdvice;

@ControllerAdvice
public class ExceptionHandler extends ControllerExceptionHandler {

    /**
     * Lookup is by exact class, so a subclass does not pick up its parent's entry.
     */
    private Map<Class<? extends XSBException>, HttpStatus> statuses = new HashMap<>();

    @Override
    protected HttpStatus getXSBExceptionStatus(Exception ex) {
        // An exception class with no entry falls back to 500 Internal Server Error.
        return statuses.getOrDefault(ex.getClass(), HttpStatus.INTERNAL_SERVER_ERROR);
    }

}
