/*
 * Maps discovery exceptions to HTTP errors: a missing task gives 404 and any other
 * DiscoveryException gives 400, each with a message built for the request locale by helpers
 * inherited from the shared handler.
 */
package com.melrotra.dp.xsb.api.discovery.controller;

import com.melrotra.dp.xsb.api.commons.exception.ControllerErrorMessage;
import com.melrotra.dp.xsb.api.commons.exception.ControllerExceptionHandler;
import com.melrotra.dp.xsb.api.discovery.exception.DiscoveryException;
import com.melrotra.dp.xsb.api.discovery.exception.DiscoveryTaskNotFoundException;
import com.melrotra.dp.xsb.commons.XSBException;

import java.util.Locale;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;

@ControllerAdvice
public class DiscoveryControllerExceptionHandler extends
  ControllerExceptionHandler {

  /**
   * Spring picks the handler whose exception type is closest, so a task-not-found error lands here
   * even though it is also a DiscoveryException.
   */
  @ExceptionHandler(value = {DiscoveryTaskNotFoundException.class})
  public HttpEntity<ControllerErrorMessage> handleSpecificNotFound(
      XSBException ex, Locale locale) {
    return buildErrHttyEntity(HttpStatus.NOT_FOUND, ex, locale, ex.getParams());
  }

  @ExceptionHandler(value = {DiscoveryException.class})
  public HttpEntity<ControllerErrorMessage> handleBadRequest(
      XSBException ex, Locale locale) {
    // Builds the message and wraps it here, unlike the 404 case, which uses the inherited entity
    // builder.
    ControllerErrorMessage errMsg = buildErrMsg(ex, locale, ex.getParams());
    return new ResponseEntity<ControllerErrorMessage>(errMsg,
        HttpStatus.BAD_REQUEST);
  }
}
