/*
 * Turns exceptions thrown by Spring MVC controllers into ControllerErrorMessage bodies with an
 * HTTP status chosen by exception type. Communication, protocol, duplicate and general Netapp
 * failures give 400. Missing records and missing storage objects give 404. Objects still in use
 * give 409. Every handler gets the message from inherited builders, after init has set the bundle
 * and system strings on the superclass.
 */
package com.melrotra.dp.xsb.api.netapp.controller;

import com.melrotra.dp.xsb.api.commons.exception.ControllerErrorMessage;
import com.melrotra.dp.xsb.api.commons.exception.ControllerExceptionHandler;
import com.melrotra.dp.xsb.api.netapp.domain.NetappAccessException;
import com.melrotra.dp.xsb.api.netapp.domain.NetappDoesNotExistException;
import com.melrotra.dp.xsb.api.netapp.domain.NetappDuplicateHostException;
import com.melrotra.dp.xsb.api.netapp.domain.NetappFileNotDirectoryException;
import com.melrotra.dp.xsb.api.netapp.domain.NetappFileNotFileException;
import com.melrotra.dp.xsb.api.netapp.domain.NetappIGroupDoesNotExistException;
import com.melrotra.dp.xsb.api.netapp.domain.NetappInUseException;
import com.melrotra.dp.xsb.api.netapp.domain.NetappLunDoesNotExistException;
import com.melrotra.dp.xsb.api.netapp.domain.NetappNfsExportDoesNotExistException;
import com.melrotra.dp.xsb.api.netapp.domain.NetappQtreeDoesNotExistException;
import com.melrotra.dp.xsb.api.netapp.domain.NetappSnapvaultDoesNotExistException;
import com.melrotra.dp.xsb.api.netapp.domain.NetappSnapvaultScheduleDoesNotExistException;
import com.melrotra.dp.xsb.api.netapp.domain.NetappVolumeExistedException;
import com.melrotra.dp.xsb.api.netapp.domain.NetappVolumeSizeTooSmallException;
import com.melrotra.dp.xsb.commons.XSBCommunicationException;
import com.melrotra.dp.xsb.commons.XSBCommunicationTimeOutException;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.XSBSSLNotSupportedException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappDefaultSiteDoesNotExistException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappProtocolException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappQueryException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappSiteDoesNotExistException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappSnapshotDoesNotExistException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappVolumeNotFoundException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappVserverNotFoundException;
import com.melrotra.dp.xsb.persistence.dao.XSBDuplicateRecordException;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;

import java.util.Locale;

import javax.annotation.PostConstruct;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;

/**
 * Declared without base packages or annotations, so this advice applies to every controller in the
 * application context.
 */
@ControllerAdvice
public class NetappControllerExceptionHandler extends ControllerExceptionHandler {
  private static final String BUNDLE_STRING = "NETAPP";
  private static final String SYSTEM_STRING = "API";

  /**
   * Runs once after the bean is constructed and before any request reaches a handler, so the
   * inherited message builders always see these strings.
   */
  @PostConstruct
  public void init() {
    super.setBundleString(BUNDLE_STRING);
    super.setSystemString(SYSTEM_STRING);
  }

  /**
   * When an exception matches entries in more than one handler, Spring picks the handler whose
   * listed type is closest in its class hierarchy. The broad NetappException entry therefore only
   * takes exceptions with no closer match elsewhere. Each listed type must be assignable to
   * XSBException for the method argument to bind.
   */
  @ExceptionHandler(value = {XSBCommunicationException.class,
      XSBCommunicationTimeOutException.class,
      XSBSSLNotSupportedException.class,
      XSBDuplicateRecordException.class,
      NetappDuplicateHostException.class,
      NetappQueryException.class,
      NetappProtocolException.class,
      NetappAccessException.class ,
      NetappVolumeSizeTooSmallException.class,
      NetappVolumeExistedException.class,
      NetappSiteDoesNotExistException.class,
      NetappDefaultSiteDoesNotExistException.class,
      NetappException.class})
  public HttpEntity<ControllerErrorMessage> handleBadRequest(final XSBException ex, final Locale locale) {
    // The exception's own parameters serve as message arguments, so the localized text can carry
    // its details, for the locale Spring resolved from the request.
    ControllerErrorMessage errMsg = this.buildErrMsg(ex, locale, ex.getParams());
    return new ResponseEntity<>(errMsg, HttpStatus.BAD_REQUEST);
  }

  /**
   * The argument is typed as plain Exception, which has no getParams, so an empty argument array
   * is passed.
   */
  @ExceptionHandler(value = {XSBRecordDoesNotExistException.class})
  public HttpEntity<ControllerErrorMessage> handleNotFound(final Exception ex, final Locale locale) {
    ControllerErrorMessage errMsg = this.buildErrMsg(ex, locale, new Object[0]);
    return new ResponseEntity<>(errMsg, HttpStatus.NOT_FOUND);
  }

  @ExceptionHandler(value = {NetappDoesNotExistException.class,
      NetappVolumeNotFoundException.class,
      NetappQtreeDoesNotExistException.class,
      NetappSnapshotDoesNotExistException.class,
      NetappVserverNotFoundException.class,
      NetappSnapvaultDoesNotExistException.class,
      NetappSnapvaultScheduleDoesNotExistException.class,
      NetappLunDoesNotExistException.class,
      NetappIGroupDoesNotExistException.class,
      NetappNfsExportDoesNotExistException.class,
      NetappFileNotDirectoryException.class,
      NetappFileNotFileException.class
  })
  public HttpEntity<ControllerErrorMessage> handleSpecificNotFound(final XSBException ex, final Locale locale) {
    // Unlike the two handlers above, this one builds the message and the response entity in a
    // single inherited call, keeping the exception's parameters.
    return this.buildErrHttyEntity(HttpStatus.NOT_FOUND, ex, locale, ex.getParams());
  }

  @ExceptionHandler(value= {NetappInUseException.class})
  public HttpEntity<ControllerErrorMessage> handleInUse(final XSBException ex, final Locale locale) {
    // 409 Conflict marks a request that is well-formed but blocked because the target is still in
    // use.
    return this.buildErrHttyEntity(HttpStatus.CONFLICT, ex, locale, ex.getParams());
  }
}
