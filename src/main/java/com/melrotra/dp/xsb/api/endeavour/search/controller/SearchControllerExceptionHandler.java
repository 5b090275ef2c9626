package com.melrotra.dp.xsb.api.endeavour.search.controller;

import com.melrotra.dp.xsb.api.commons.exception.ControllerExceptionHandler;

import java.util.HashMap;
import java.util.Map;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ControllerAdvice;

/**
 * Handle exceptions that are currently not controlled for in the
 * controller advice.
 *
 */
@ControllerAdvice
public class SearchControllerExceptionHandler extends ControllerExceptionHandler {
	
	private Map<String,HttpStatus> statusMap = new HashMap<String,HttpStatus>();
	
	public SearchControllerExceptionHandler() {
		statusMap.put("java.lang.NumberFormatException", HttpStatus.NOT_FOUND);
	}
	
	@Override
	protected HttpStatus getXSBExceptionStatus(Exception ex) {
		String className = ex.getClass().getName();
		if(!statusMap.containsKey(className)) {
			return HttpStatus.INTERNAL_SERVER_ERROR;
		}else return statusMap.get(className);
	}

}
