/*
 * Turns exceptions that escape Spring MVC controllers into ControllerErrorMessage responses,
 * choosing the HTTP status by exception type. Most handlers go through buildErrMsg, which gets a
 * translated exception from ExceptionMessageTranslator for the locale and parameters. It then
 * joins MessagesUtil's error message with an id taken from the thrown exception's simple class
 * name and a localized title from ExceptionTranslatorUtil. The optional system and bundle strings
 * set through the setters go into every MessagesUtil call, so they apply only to messages built
 * after they are set. Unsupported-media-type errors skip message translation and translate only
 * the title.
 */
package com.melrotra.dp.xsb.api.commons.exception;

import com.melrotra.dp.xsb.commons.InvalidXSBCertificateException;
import com.melrotra.dp.xsb.commons.XSBAuthenticationException;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.translation.Translator;
import com.melrotra.dp.xsb.commons.utility.MessagesUtil;
import com.melrotra.dp.xsb.service.commons.XSBAuthorizationException;

import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.support.ResourceBundleMessageSource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.FieldError;
import org.springframework.web.HttpMediaTypeNotSupportedException;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.context.request.WebRequest;
import org.springframework.web.servlet.mvc.method.annotation.ResponseEntityExceptionHandler;

/**
 *
 * This class contains the Controller advisor ( handles all the exceptions that
 * were not handled by the controllers)
 *
 */

public class ControllerExceptionHandler extends ResponseEntityExceptionHandler {

  /**
   * Three-character system name passed to MessagesUtil for each error message; stays null until
   * setSystemString is called, and null is accepted.
   */
  private String systemString = null;
  /**
   * Six-character bundle name passed to MessagesUtil next to systemString; it keeps the same null
   * rule through setBundleString.
   */
  private String bundleString = null;

  private Logger logger = LoggerFactory.getLogger(ControllerExceptionHandler.class);

  /**
   * Injected by Spring; ExceptionMessageTranslator.from rejects a null translator, so buildErrMsg
   * throws NullPointerException if injection did not happen.
   */
  @Autowired
  private Translator translator;

  /**
   * The method will handle all the media type not supported exception
   */
  @Override
  protected ResponseEntity<Object> handleHttpMediaTypeNotSupported(HttpMediaTypeNotSupportedException ex, HttpHeaders headers, HttpStatus status,
      WebRequest request) {
    // The description lists the media types the endpoint accepts instead of a translated message,
    // and no id is set; only the title goes through the translator.
    ControllerErrorMessage errMsg = new ControllerErrorMessage();
    errMsg.setDescription("Please verify your request containing header Content-Type:" + MediaType.toString(ex.getSupportedMediaTypes()));
    errMsg.setTitle(ExceptionTranslatorUtil.extractTitle(translator, ex));
    return new ResponseEntity<>(errMsg, headers, status);
  }

  /**
   * Builds one "(field:message)" entry per field error. For example, errors on name and age give
   * "(name:msg1); (age:msg2)" once the trailing separator is dropped.
   */
  @Override
  protected ResponseEntity<Object> handleMethodArgumentNotValid(MethodArgumentNotValidException ex, HttpHeaders headers, HttpStatus status, WebRequest request) {
    final List<FieldError> fieldErrors = ex.getBindingResult().getFieldErrors();
    Locale locale = request.getLocale();
    StringBuilder sb = new StringBuilder();
    for (FieldError fieldError : fieldErrors) {
      sb.append("(").append(fieldError.getField());
      // The message comes from a key built from the exception, object, field and validation code
      // (see buildLocalizedValidationMsg), translated for the request locale.
      sb.append(":").append(buildLocalizedValidationMsg(ex, locale, fieldError.getObjectName(), fieldError.getField(), fieldError.getCode()));
      sb.append("); ");
    }
    // drop the trailing "; " separator
    String validationDetails = sb.length() > 0 ? sb.substring(0, sb.length() - 2) : "";
    // The joined field details become the single translation parameter for the exception's
    // message.
    ControllerErrorMessage errMsg = buildErrMsg(ex, request.getLocale(), validationDetails);
    return new ResponseEntity<>(errMsg, headers, status);
  }

  /**
   * The method will handle all the ControllerParameterMalformatException
   */
  @ExceptionHandler(ControllerParameterMalformatException.class)
  public HttpEntity<ControllerErrorMessage> handleControllerParameterMalformatException(Exception ex, Locale locale) {
    // The exception's own message is passed as the only translation parameter; this handler and
    // the certificate one answer 400, while the editor-type one answers 500.
    ControllerErrorMessage errMsg = buildErrMsg(ex, locale, ex.getMessage());
    return new ResponseEntity<>(errMsg, HttpStatus.BAD_REQUEST);
  }

  /**
   * The method will handle InvalidXSBCertificateException
   */
  @ExceptionHandler(InvalidXSBCertificateException.class)
  public HttpEntity<ControllerErrorMessage> handleInvalidXSBCertificateException(Exception ex, Locale locale) {
    ControllerErrorMessage errMsg = buildErrMsg(ex, locale, ex.getMessage());
    return new ResponseEntity<>(errMsg, HttpStatus.BAD_REQUEST);
  }

  /**
   * The method will handle all the ControllerInvalidEditorTypeException
   */
  @ExceptionHandler(ControllerInvalidEditorTypeException.class)
  public HttpEntity<ControllerErrorMessage> handleControllerInvalidEditorTypeException(Exception ex, Locale locale) {
    ControllerErrorMessage errMsg = buildErrMsg(ex, locale, ex.getMessage());
    return new ResponseEntity<>(errMsg, HttpStatus.INTERNAL_SERVER_ERROR);
  }

  /**
   * The method will handle all the authentication exception
   */
  @ExceptionHandler(XSBAuthenticationException.class)
  public HttpEntity<ControllerErrorMessage> handleAuthenticationException(XSBException ex, Locale locale) {
    // The XSBException's own params fill the translated message, and the response is 401.
    ControllerErrorMessage errMsg = buildErrMsg(ex, locale, ex.getParams());
    return new ResponseEntity<>(errMsg, HttpStatus.UNAUTHORIZED);
  }

  /**
   * The method will handle all the authorization exception
   */
  @ExceptionHandler(XSBAuthorizationException.class)
  public HttpEntity<ControllerErrorMessage> handleAuthorizationException(Exception ex, Locale locale) {
    // No params are passed, so the translated message has no placeholders filled, and the response
    // is 403.
    ControllerErrorMessage errMsg = buildErrMsg(ex, locale);
    return new ResponseEntity<>(errMsg, HttpStatus.FORBIDDEN);
  }

  @ExceptionHandler(XSBProviderCannotBeDeregisteredInUseException.class)
  public HttpEntity<ControllerErrorMessage> handleProviderCannotBeDeregisteredInUseException(XSBProviderCannotBeDeregisteredInUseException ex, Locale locale) {
    ControllerErrorMessage errMsg = buildErrMsg(ex, locale, ex.getParams());
    return new ResponseEntity<>(errMsg, HttpStatus.BAD_REQUEST);
  }

  @ExceptionHandler(XSBResourceInPoolException.class)
  public HttpEntity<ControllerErrorMessage> handleResourceInUseByPoolException(XSBProviderCannotBeDeregisteredInUseException ex, Locale locale) {
    ControllerErrorMessage errMsg = buildErrMsg(ex, locale, ex.getParams());
    return new ResponseEntity<>(errMsg, HttpStatus.BAD_REQUEST);
  }

  /**
   * The method will handle all the uncaught XSBException
   */
  @ExceptionHandler(XSBException.class)
  public HttpEntity<ControllerErrorMessage> handleUnhandledXSBException(Exception ex, Locale locale) {
    // Spring sends a thrown exception to the handler whose declared type is closest to it, so this
    // method only sees XSBExceptions that no more specific handler takes. The status comes from
    // the overridable hook, which defaults to 500.
    HttpStatus httpStatus = getXSBExceptionStatus(ex);
    XSBException xsbEx = (XSBException) ex;
    ControllerErrorMessage errMsg = buildErrMsg(ex, locale, xsbEx.getParams());
    return new ResponseEntity<>(errMsg, httpStatus);
  }

  /**
   * The method will handle all the general exceptions
   *
   */
  @ExceptionHandler(Exception.class)
  public HttpEntity<ControllerErrorMessage> handleUnhandledException(Exception ex, Locale locale) {
    // Catch-all for anything no other handler matches; always 500, with no translation params.
    ControllerErrorMessage errMsg = buildErrMsg(ex, locale);
    return new ResponseEntity<>(errMsg, HttpStatus.INTERNAL_SERVER_ERROR);
  }

  private String buildLocalizedValidationMsg(Exception ex, Locale locale, String objectName, String field, String code) {
    // For example, a NotNull error on field name of object UserDto gives the key
    // "MethodArgumentNotValidException.userdto.name.NotNull"; only the object name is lower-cased.
    String msgKey = ex.getClass().getSimpleName() + "." + objectName.toLowerCase() + "." + field + "." + code;
    return translator.translateByKeyAndLocale(msgKey, locale.toString());
  }

  /**
   * The method can be overriden by handler to change the default status Code
   * for XSBException
   */
  protected HttpStatus getXSBExceptionStatus(Exception ex) {
    // A subclass can override this to map XSBException to another status; only
    // handleUnhandledXSBException calls it.
    return HttpStatus.INTERNAL_SERVER_ERROR;
  }

  /**
   * Lets a caller pick the status itself while reusing the same translation, logging and id/title
   * building as the handlers.
   */
  public HttpEntity<ControllerErrorMessage> buildErrHttyEntity(HttpStatus status, Exception ex, Locale locale, Object... params) {
    ControllerErrorMessage errMsg = buildErrMsg(ex, locale, params);
    return new ResponseEntity<>(errMsg, status);
  }

  public ControllerErrorMessage buildErrMsg(Exception ex, Locale locale, Object... params) {
    // An XSBException already marked as translated is returned unchanged. Otherwise a new
    // XSBException, of the same class where its String constructor allows, carries the localized
    // message.
    Exception exTranslated = ExceptionMessageTranslator.from(translator).createUsermodeException(ex, locale, params);
    return buildErrMsg(ex, exTranslated, locale);
  }

  public ControllerErrorMessage buildErrMsg(Exception ex, Locale locale, ResourceBundleMessageSource messageSource, Object... params) {
    Exception exTranslated = ExceptionMessageTranslator.from(translator).createUsermodeException(ex, locale, messageSource, params);
    return buildErrMsg(ex, exTranslated, locale);
  }

  private ControllerErrorMessage buildErrMsg(Exception ex, Exception exTranslated, Locale locale) {
    // The message comes from the translated exception, while the id and title use the original
    // one, so the id is the thrown class's simple name even when translation fell back to a plain
    // XSBException. Each message's log text is written at error level.
    MessagesUtil.ErrorMessage msg = MessagesUtil.createErrorMessage(exTranslated, systemString, bundleString);
    String id = getId(ex);
    logger.error(msg.getLog());
    return new ControllerErrorMessage(id, getTitleFor(ex, locale), msg);
  }

  private String getTitleFor(Exception ex, Locale locale) {
    String title;
    // With no locale the title is looked up through the translator's key-only methods.
    if (locale == null) {
      title = ExceptionTranslatorUtil.extractTitle(translator, ex);
    } else {
      title = ExceptionTranslatorUtil.extractTitleWithLocale(translator, ex, locale.toString());
    }
    return title;
  }

  private String getId(Exception ex) {
    return ex.getClass().getSimpleName();
  }

  /**
   * The three-letter system name String that the error message is aspiring to
   */
  public String getSystemString() {
    return systemString;
  }

  /**
   * Sets the three-letter system name String that we will aspire the error
   * message to
   */
  public void setSystemString(String systemString) {
    // Null clears the value and skips the length check.
    if (systemString == null) {
      this.systemString = null;
      return;
    }
    // A value such as "ABCD" throws IllegalArgumentException and leaves the previous value in
    // place.
    if (systemString.length() != 3)
      throw new IllegalArgumentException("Exception Aspect system property must be 3"
          + "in length.");
    this.systemString = systemString;
  }

  /**
   * The six-letter bundle name String that the error message is aspiring to
   */
  public String getBundleString() {
    return bundleString;
  }

  /**
   * Sets the six-letter bundle name String that we will aspire the error
   * message to
   */
  public void setBundleString(String bundleString) {
    // Null clears the value; any other length than six throws IllegalArgumentException and keeps
    // the old value.
    if (bundleString == null) {
      this.bundleString = null;
      return;
    }
    if (bundleString.length() != 6)
      throw new IllegalArgumentException("Exception Aspect bundle property must" + " be 6 in length");
    this.bundleString = bundleString;
  }
}
