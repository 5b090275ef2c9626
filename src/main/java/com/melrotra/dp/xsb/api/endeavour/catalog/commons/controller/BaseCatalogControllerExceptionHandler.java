/*
 * Maps exceptions raised by catalog controllers to HTTP statuses by looking up the exception's
 * fully qualified class name in a table that the constructor fills. It overrides the parent
 * handler's status hook, and any name not in the table falls back to INTERNAL_SERVER_ERROR. The
 * table can be read or replaced through its accessors, so changes only take effect on the instance
 * that does the lookups.
 */
package com.melrotra.dp.xsb.api.endeavour.catalog.commons.controller;

import com.melrotra.dp.xsb.api.commons.exception.ControllerExceptionHandler;

import java.util.HashMap;
import java.util.Map;

import org.springframework.http.HttpStatus;

/**
 * <p>
 * This class has the base functionality for handling exceptions are that are
 * specialized to the Catalog Providers
 * </p>
 * 
 */

public class BaseCatalogControllerExceptionHandler extends ControllerExceptionHandler {

	/**
	 * Keys are class-name strings as returned by Class.getName rather than Class objects, so
	 * building this table does not need the exception classes to be loadable.
	 */
	private Map<String, HttpStatus> statusMap = new HashMap<>();

	public BaseCatalogControllerExceptionHandler() {
		super();
		// HashMap.put replaces any earlier value for the same key, so when a name appears more
		// than once, the last put in this constructor decides its status.
		statusMap.put("com.melrotra.dp.xsb.commons.XSBInvalidPropertyException", HttpStatus.NOT_FOUND);
		statusMap.put("com.melrotra.dp.xsb.catalog.catalogprovider.XSBInvalidSupportedObjectTypeException",
				HttpStatus.NOT_FOUND);
		statusMap.put("com.melrotra.dp.xsb.catalog.catalogprovider.XSBInvalidSupportedObjectTypeException",
				HttpStatus.NOT_FOUND);
		statusMap.put("com.melrotra.dp.xsb.api.commons.exception.XSBResourceNotFound", HttpStatus.NOT_FOUND);
		statusMap.put("com.melrotra.dp.xsb.api.endeavour.catalog.commons.exception.XSBQuerySessionExpired",
				HttpStatus.GONE);
		statusMap.put("com.melrotra.dp.xsb.api.endeavour.catalog.commons.exception.XSBQuerySessionInvalid",
				HttpStatus.BAD_REQUEST);
		statusMap.put("com.melrotra.dp.xsb.commons.XSBValidationException", HttpStatus.BAD_REQUEST);
		statusMap.put("com.melrotra.dp.xsb.commons.XSBAlreadyExistsException", HttpStatus.BAD_REQUEST);
		statusMap.put("com.melrotra.dp.xsb.commons.XSBNotFoundException", HttpStatus.NOT_FOUND);
		statusMap.put("com.melrotra.dp.xsb.commons.XSBAuthenticationException", HttpStatus.FORBIDDEN);
		statusMap.put("com.melrotra.dp.xsb.api.endeavour.catalog.generic.controller.XSBIllegalRequestException",
				HttpStatus.BAD_REQUEST);
		statusMap.put("com.melrotra.dp.xsb.commons.XSBNotSupportedException", HttpStatus.NOT_IMPLEMENTED);
		statusMap.put("com.melrotra.dp.xsb.commons.XSBInvalidFilterException", HttpStatus.BAD_REQUEST);
		statusMap.put("com.melrotra.dp.xsb.commons.XSBInvalidPropertyException", HttpStatus.BAD_REQUEST);
		statusMap.put("com.melrotra.dp.xsb.service.commons.XSBAuthorizationException", HttpStatus.FORBIDDEN);
		statusMap.put("com.melrotra.dp.xsb.api.endeavour.catalog.commons.exception.XSBEmptyResultException",
				HttpStatus.NOT_FOUND);
		statusMap.put("com.melrotra.dp.xsb.commons.io.XSBFileIOException", HttpStatus.INTERNAL_SERVER_ERROR);
		statusMap.put("com.melrotra.dp.xsb.catalog.catalogprovider.export.XSBExportDataException",
				HttpStatus.INTERNAL_SERVER_ERROR);
		statusMap.put("com.melrotra.dp.xsb.catalog.catalogprovider.export.XSBExportDataIOException",
				HttpStatus.BAD_REQUEST);
	}

	@Override
	protected HttpStatus getXSBExceptionStatus(Exception ex) {
		// Matching uses the exact runtime class, so a subclass of a listed exception is not found
		// unless its own name is added.
		String className = ex.getClass().getName();

		// For example, an IllegalStateException has no entry here, so this returns
		// INTERNAL_SERVER_ERROR.
		if (!statusMap.containsKey(className)) {
			return HttpStatus.INTERNAL_SERVER_ERROR;
		}

		return statusMap.get(className);
	}

	public Map<String, HttpStatus> getStatusMap() {
		return statusMap;
	}

	/**
	 * Replaces the whole table, including every default the constructor added; passing null makes
	 * the next lookup throw NullPointerException at containsKey.
	 */
	public void setStatusMap(Map<String, HttpStatus> statusMap) {
		this.statusMap = statusMap;
	}

}
