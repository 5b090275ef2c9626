package com.melrotra.dp.xsb.api.endeavour.catalog.recovery.controller;

import com.melrotra.dp.xsb.api.endeavour.catalog.commons.controller.BaseCatalogControllerExceptionHandler;

import org.springframework.web.bind.annotation.ControllerAdvice;

/**
 * CatalogControllerExceptionHandler - Exception handler
 *   specific for the CatalogController.
 *
 */
@ControllerAdvice
public class CatalogControllerExceptionHandler extends BaseCatalogControllerExceptionHandler {
}
