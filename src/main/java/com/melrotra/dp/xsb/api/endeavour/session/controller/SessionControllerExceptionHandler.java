/*
 * Turns exceptions thrown by the session controllers into HTTP responses. The body comes from the
 * inherited buildErrMsg, and the status comes either from a fixed value or from the statusCodes
 * table. The constructor fills that table once. The password-expired handler and the general
 * handler both read it by the thrown exception's class, while the license handler ignores it and
 * always answers 400. Spring routes a thrown exception to the handler whose declared type lies
 * closest to it, so the session password-expired type reaches its own handler and gains a minimum
 * password length in its body.
 */
package com.melrotra.dp.xsb.api.endeavour.session.controller;

import com.melrotra.dp.xsb.api.security.domain.XSBDuplicateUserException;
import com.melrotra.dp.xsb.api.security.domain.XSBPasswordTooLongException;
import com.melrotra.dp.xsb.api.security.domain.XSBPasswordTooShortException;
import com.melrotra.dp.xsb.api.security.domain.XSBUserNameNotValidException;
import com.melrotra.dp.xsb.mfa.totp.domain.enrollment.error.TotpEnrollmentIncompleteException;
import com.melrotra.dp.xsb.mfa.totp.domain.login.error.TotpTokenIncorrectException;
import com.melrotra.dp.xsb.api.commons.exception.ControllerErrorMessage;
import com.melrotra.dp.xsb.api.commons.exception.ControllerExceptionHandler;
import com.melrotra.dp.xsb.api.commons.exception.XSBMissingSessionidException;
import com.melrotra.dp.xsb.api.commons.exception.XSBUserDoesNotExistException;
import com.melrotra.dp.xsb.api.endeavour.session.domain.XSBIncorrectlyFormattedCredentialsException;
import com.melrotra.dp.xsb.api.endeavour.session.domain.XSBInvalidDomainException;
import com.melrotra.dp.xsb.api.endeavour.session.domain.XSBInvalidMetadataKey;
import com.melrotra.dp.xsb.api.endeavour.session.domain.XSBInvalidNewPasswordException;
import com.melrotra.dp.xsb.api.endeavour.session.domain.XSBInvalidNewUsernameException;
import com.melrotra.dp.xsb.api.endeavour.session.domain.XSBInvalidPasswordOrUsernameException;
import com.melrotra.dp.xsb.api.endeavour.session.domain.XSBMetadataNotFoundException;
import com.melrotra.dp.xsb.api.endeavour.session.domain.XSBMissingCredentialsException;
import com.melrotra.dp.xsb.api.endeavour.session.domain.XSBMissingPasswordDataException;
import com.melrotra.dp.xsb.api.endeavour.session.domain.XSBPasswordChangeException;
import com.melrotra.dp.xsb.api.endeavour.session.domain.XSBUnknownHostAddressException;
import com.melrotra.dp.xsb.api.endeavour.session.domain.XSBUsernameChangeException;
import com.melrotra.dp.xsb.api.endeavour.session.exception.ControllerPasswordExpiredErrorMessage;
import com.melrotra.dp.xsb.api.endeavour.session.exception.XSBSessionPasswordExpiredException;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.XSBInvalidValueException;
import com.melrotra.dp.xsb.commons.XSBOsPasswordChangeException;
import com.melrotra.dp.xsb.commons.XSBOsPasswordExpiredException;
import com.melrotra.dp.xsb.commons.XSBPasswordExpiredException;
import com.melrotra.dp.xsb.commons.XSBPasswordOsPasswordExpiredException;
import com.melrotra.dp.xsb.commons.XSBSessionDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.melrotra.dp.xsb.service.license.XSBEmptyLicenseFileException;
import com.melrotra.dp.xsb.service.license.XSBLicenseContentException;
import com.melrotra.dp.xsb.service.license.XSBLicenseException;
import com.melrotra.dp.xsb.service.license.XSBLicenseExpiredException;
import com.melrotra.dp.xsb.service.license.XSBLicenseFileAccessException;
import com.melrotra.dp.xsb.service.license.XSBLicenseFileNotFoundException;
import com.melrotra.dp.xsb.service.license.XSBLicenseInactiveException;
import com.melrotra.dp.xsb.service.license.XSBLicenseViolationException;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;

@ControllerAdvice
public class SessionControllerExceptionHandler extends ControllerExceptionHandler {

  /**
   * Maps an exception's exact runtime class to the status its response carries. Lookups use
   * ex.getClass(), and Class equality in a HashMap is exact, so a subclass of a listed type finds
   * no entry of its own. Every type added to a handler's list below therefore needs its own line
   * in the constructor.
   */
  Map<Class, HttpStatus> statusCodes = new HashMap<>();

  /**
   * Fills statusCodes before any handler runs; the handlers below only read it. Format,
   * missing-data, change and validation failures map to 400. Expired passwords and TOTP failures
   * map to 401. Metadata and record lookups map to 404.
   */
  public SessionControllerExceptionHandler() {

    statusCodes.put(XSBIncorrectlyFormattedCredentialsException.class, HttpStatus.BAD_REQUEST);
    statusCodes.put(XSBMissingCredentialsException.class, HttpStatus.BAD_REQUEST);
    statusCodes.put(XSBMissingSessionidException.class, HttpStatus.BAD_REQUEST);
    statusCodes.put(XSBSessionDoesNotExistException.class, HttpStatus.BAD_REQUEST);
    statusCodes.put(XSBPasswordExpiredException.class, HttpStatus.UNAUTHORIZED);
    statusCodes.put(XSBSessionPasswordExpiredException.class, HttpStatus.UNAUTHORIZED);
    statusCodes.put(XSBPasswordOsPasswordExpiredException.class, HttpStatus.UNAUTHORIZED);
    statusCodes.put(XSBOsPasswordExpiredException.class, HttpStatus.UNAUTHORIZED);
    statusCodes.put(XSBPasswordChangeException.class, HttpStatus.BAD_REQUEST);
    statusCodes.put(XSBOsPasswordChangeException.class, HttpStatus.BAD_REQUEST);
    statusCodes.put(XSBUserDoesNotExistException.class, HttpStatus.BAD_REQUEST);
    statusCodes.put(XSBMissingPasswordDataException.class, HttpStatus.BAD_REQUEST);
    statusCodes.put(XSBMetadataNotFoundException.class, HttpStatus.NOT_FOUND);
    statusCodes.put(XSBInvalidMetadataKey.class, HttpStatus.NOT_FOUND);
    statusCodes.put(XSBInvalidValueException.class, HttpStatus.BAD_REQUEST);
    statusCodes.put(XSBInvalidNewUsernameException.class, HttpStatus.BAD_REQUEST);
    statusCodes.put(XSBInvalidNewPasswordException.class, HttpStatus.BAD_REQUEST);
    statusCodes.put(XSBInvalidPasswordOrUsernameException.class, HttpStatus.BAD_REQUEST);
    statusCodes.put(XSBUsernameChangeException.class, HttpStatus.BAD_REQUEST);
    statusCodes.put(XSBPasswordTooShortException.class, HttpStatus.BAD_REQUEST);
    statusCodes.put(XSBPasswordTooLongException.class, HttpStatus.BAD_REQUEST);
    statusCodes.put(XSBUserNameNotValidException.class, HttpStatus.BAD_REQUEST);
    statusCodes.put(XSBDuplicateUserException.class, HttpStatus.BAD_REQUEST);
    statusCodes.put(XSBRecordDoesNotExistException.class, HttpStatus.NOT_FOUND);
    statusCodes.put(XSBInvalidDomainException.class, HttpStatus.BAD_REQUEST);
    statusCodes.put(XSBUnknownHostAddressException.class, HttpStatus.BAD_REQUEST);
    statusCodes.put(TotpTokenIncorrectException.class, HttpStatus.UNAUTHORIZED);
    statusCodes.put(TotpEnrollmentIncompleteException.class, HttpStatus.UNAUTHORIZED);

  }

  /**
   * Gives the session password-expired exception a richer body. The base message is wrapped in
   * ControllerPasswordExpiredErrorMessage and, when the exception is that session type, its
   * minimum password length is copied in. The status comes from statusCodes, so an
   * XSBSessionPasswordExpiredException yields 401 with the length in the body.
   */
  @ExceptionHandler(XSBSessionPasswordExpiredException.class)
  public HttpEntity<ControllerPasswordExpiredErrorMessage> handlePasswordExpiredExceptions(XSBException ex,
      Locale locale) {
    // Passes the exception, the request's Locale (resolved by Spring as a handler argument) and
    // the exception's parameters to the inherited builder.
    ControllerErrorMessage errMsg = buildErrMsg(ex, locale, ex.getParams());
    ControllerPasswordExpiredErrorMessage newErrMsg = new ControllerPasswordExpiredErrorMessage(errMsg);
    if (ex instanceof XSBSessionPasswordExpiredException) {
      newErrMsg.setMinPasswordLength(((XSBSessionPasswordExpiredException) ex).getMinPasswordLength());
    }
    return new ResponseEntity<>(newErrMsg, statusCodes.get(ex.getClass()));
  }

  /**
   * Handles the listed session, credential, metadata, user-validation and TOTP exceptions with the
   * plain error body. Every class listed here has a constructor entry, so its status follows that
   * table. For example, XSBMetadataNotFoundException gives 404 and TotpTokenIncorrectException
   * gives 401.
   */
  @ExceptionHandler(value = { XSBIncorrectlyFormattedCredentialsException.class, XSBMissingCredentialsException.class,
      XSBMissingSessionidException.class, XSBUserDoesNotExistException.class, XSBPasswordExpiredException.class,
      XSBOsPasswordExpiredException.class, XSBPasswordOsPasswordExpiredException.class,
      XSBPasswordChangeException.class, XSBOsPasswordChangeException.class, XSBMissingPasswordDataException.class,
      XSBSessionDoesNotExistException.class, XSBMetadataNotFoundException.class, XSBInvalidMetadataKey.class,
      XSBInvalidNewUsernameException.class, XSBInvalidNewPasswordException.class,
      XSBInvalidPasswordOrUsernameException.class, XSBUsernameChangeException.class,
      XSBPasswordTooShortException.class, XSBPasswordTooLongException.class, XSBUserNameNotValidException.class,
      XSBDuplicateUserException.class, XSBInvalidValueException.class, XSBInvalidDomainException.class,
      XSBUnknownHostAddressException.class, TotpTokenIncorrectException.class,
      TotpEnrollmentIncompleteException.class })
  public HttpEntity<ControllerErrorMessage> handleExceptions(XSBException ex, Locale locale) {
    ControllerErrorMessage errMsg = buildErrMsg(ex, locale, ex.getParams());
    return new ResponseEntity<>(errMsg, statusCodes.get(ex.getClass()));
  }

  /**
   * Handles the license exceptions, none of which appear in statusCodes. Each of them is answered
   * with 400 and the standard error body.
   */
  @ExceptionHandler(value = {XSBLicenseException.class, XSBLicenseExpiredException.class,
      XSBLicenseFileAccessException.class, XSBLicenseInactiveException.class, XSBLicenseViolationException.class,
      XSBLicenseFileNotFoundException.class, XSBLicenseContentException.class, XSBEmptyLicenseFileException.class})
  public HttpEntity<ControllerErrorMessage> handleLicenseException(XSBException ex, Locale locale) {
    ControllerErrorMessage errMsg = buildErrMsg(ex, locale, ex.getParams());
    return new ResponseEntity<>(errMsg, HttpStatus.BAD_REQUEST);
  }

}
