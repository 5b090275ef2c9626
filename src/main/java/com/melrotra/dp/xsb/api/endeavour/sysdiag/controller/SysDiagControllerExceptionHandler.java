/*
 * Chooses the HTTP status for an exception by looking up its runtime class name in a table filled
 * by the constructor: ResourceAccessException maps to 404, and any other class maps to 500.
 */
package com.melrotra.dp.xsb.api.endeavour.sysdiag.controller;

import com.melrotra.dp.xsb.api.commons.exception.ControllerExceptionHandler;

import java.util.HashMap;
import java.util.Map;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ControllerAdvice;

@ControllerAdvice
public class SysDiagControllerExceptionHandler extends ControllerExceptionHandler {

    private Map<String, HttpStatus> statusMap = new HashMap<String, HttpStatus>();

    public SysDiagControllerExceptionHandler() {
        statusMap.put("org.springframework.web.client.ResourceAccessException", HttpStatus.NOT_FOUND);
    }

    @Override
    protected HttpStatus getXSBExceptionStatus(Exception ex) {
        // The match is on the exact class name, so subclasses of a mapped exception are not found
        // and get 500.
        String className = ex.getClass().getName();
        if (!statusMap.containsKey(className)) {
            return HttpStatus.INTERNAL_SERVER_ERROR;
        }
        return statusMap.get(className);

    }

}
