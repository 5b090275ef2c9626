/*
 * Applies the shared catalog exception handling to the VMware catalog part, adding nothing of its
 * own.
 */
package com.melrotra.dp.xsb.api.endeavour.catalog.vmware.controller;

import com.melrotra.dp.xsb.api.endeavour.catalog.commons.controller.BaseCatalogControllerExceptionHandler;

import org.springframework.web.bind.annotation.ControllerAdvice;

/**
 * With no attributes given, the advice covers every controller in the context that loads it.
 */
@ControllerAdvice
public class CatalogControllerExceptionHandler extends BaseCatalogControllerExceptionHandler {
}
