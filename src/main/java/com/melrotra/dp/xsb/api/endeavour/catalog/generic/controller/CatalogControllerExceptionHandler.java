/*
 * Applies the base class's catalog exception handlers to controllers through Spring's
 * @ControllerAdvice, adding no handlers of its own.
 */
package com.melrotra.dp.xsb.api.endeavour.catalog.generic.controller;

import com.melrotra.dp.xsb.api.endeavour.catalog.commons.controller.BaseCatalogControllerExceptionHandler;

import org.springframework.web.bind.annotation.ControllerAdvice;

@ControllerAdvice
public class CatalogControllerExceptionHandler extends BaseCatalogControllerExceptionHandler {

}
