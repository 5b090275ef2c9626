/*
 * Records each session event twice: once as a keyed audit entry and once as a plain log line
 * prefixed with the caller's remote address. Each public event method builds a
 * KeyedAuditLogMessage from an operation key, a description key and parameters. It writes that
 * message either through the SessionData it is given or, when only a UserContext is at hand,
 * through LogDAO after SessionAuditLogDtoGenerator turns it into a LogDTO. The audit write comes
 * before the text line, so if the audit write throws, no text line is written.
 */
package com.melrotra.dp.xsb.api.endeavour.session.domain;

import com.melrotra.dp.xsb.api.commons.util.HttpServletRequestUtil;
import com.melrotra.dp.xsb.api.endeavour.session.controller.SessionController;
import com.melrotra.dp.xsb.api.endeavour.session.domain.AuditLogMessages.Description;
import com.melrotra.dp.xsb.api.endeavour.session.domain.AuditLogMessages.Operation;
import com.melrotra.dp.xsb.commons.UserContext;
import com.melrotra.dp.xsb.persistence.dao.LogDAO;
import com.melrotra.dp.xsb.persistence.dto.LogDTO;
import com.melrotra.dp.xsb.service.commons.KeyedAuditLogMessage;
import com.melrotra.dp.xsb.service.commons.SessionAuditLogDtoGenerator;
import com.melrotra.dp.xsb.service.commons.SessionData;

import java.util.Arrays;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SessionLogger {

  /**
   * Uses SessionController's logger category, so these lines appear under that controller's name
   * rather than SessionLogger's.
   */
  private static final Logger logger = LoggerFactory.getLogger(SessionController.class);

  /**
   * Field-injected, and setLogDAO below can replace it. Only the UserContext path
   * (logKeyedUserAction) reaches it.
   */
  @Autowired
  private LogDAO logDAO;

  public void logChangePasswordSuccess(HttpServletRequest request, SessionData sessData, UserContext userCtx) {
    logKeyedSessionAction(sessData, Operation.CHANGE_PASSWORD, request, Description.USER_PASSWORD_CHANGE_REQUEST_SUCCESS,
        username(userCtx));
    log(request, "User '" + username(userCtx) + "' successfully changed password");
  }

  /**
   * Dereferences userCtx, so every method that names the user from the context needs a non-null
   * UserContext.
   */
  private String username(UserContext userCtx) {
    return userCtx.getName();
  }

  /**
   * Writes "[IP: <remote address>] " followed by the message at info level; logError below uses
   * the same format at error level.
   */
  private static void log(HttpServletRequest request, String message) {

    String originatingAddress = HttpServletRequestUtil.getRemoteAddress(request);
    logger.info("[IP: " + originatingAddress + "] " + message);
  }

  // Logs session action to audit log
  public void logChangePasswordFailure(HttpServletRequest request, SessionData sessData, UserContext userCtx) {
    logKeyedSessionAction(sessData, Operation.CHANGE_PASSWORD, request, Description.USER_PASSWORD_CHANGE_REQUEST_FAILURE,
        username(userCtx));
    logError(request, "User '" + username(userCtx) + "' failed to change password");
  }

  private static void logError(HttpServletRequest request, String message) {

    String originatingAddress = HttpServletRequestUtil.getRemoteAddress(request);
    logger.error("[IP: " + originatingAddress + "] " + message);
  }

  /**
   * The audit params are the current name from userCtx, then the new name, in that order.
   */
  public void logChangeUsernameSuccess(HttpServletRequest request, SessionData sessData, UserContext userCtx,
      String newUsername) {
    logKeyedSessionAction(sessData, Operation.CHANGE_USERNAME, request, Description.USER_USERNAME_CHANGE_REQUEST_SUCCESS,
        username(userCtx), newUsername);
    log(request, "User '" + username(userCtx) + "' successfully changed username to '" + newUsername + "'");
  }

  public void logChangeUsernameFailure(HttpServletRequest request, SessionData sessData, UserContext userCtx,
      String newUsername) {
    logKeyedSessionAction(sessData, Operation.CHANGE_USERNAME, request, Description.USER_USERNAME_CHANGE_REQUEST_FAILURE,
        username(userCtx), newUsername);
    logError(request, "User '" + username(userCtx) + "' failed to change username to '" + newUsername + "'");
  }

  /**
   * Goes through the UserContext path, since no SessionData is passed. The audit params are the
   * supplied username and the remote address.
   */
  public void logFailedLogin(HttpServletRequest request, UserContext userCtx, String username) {
    logKeyedUserAction(userCtx, Operation.LOGIN, request, Description.USER_LOGIN_FAILURE, username,
        HttpServletRequestUtil.getRemoteAddress(request));
    logError(request, "User '" + username(userCtx) + "' failed to login");
  }

  /**
   * Unlike the success and failure methods, this takes the username as a string rather than from a
   * UserContext.
   */
  public void logChangePasswordRequest(HttpServletRequest request, SessionData sessData, String username) {
    logKeyedSessionAction(sessData, Operation.CHANGE_PASSWORD, request, Description.USER_PASSWORD_CHANGE_REQUEST,
        username);
    log(request, "User '" + username + "' requested to change password");
  }

  public void logChangeUsernameRequest(HttpServletRequest request, SessionData sessData, String username,
      String newUsername) {
    logKeyedSessionAction(sessData, Operation.CHANGE_USERNAME, request, Description.USER_USERNAME_CHANGE_REQUEST,
        username, newUsername);
    log(request, "User '" + username + "' requested to change username to '" + newUsername + "'");
  }

  public void logLogin(HttpServletRequest request, SessionData sessData, String username) {
    logKeyedSessionAction(sessData, Operation.LOGIN, request, Description.USER_LOGGED_IN, username);
    log(request, "User '" + username + "' successfully logged in");
  }

  /**
   * Uses the UserContext path, since no SessionData is passed in.
   */
  public void logLogout(HttpServletRequest request, UserContext userCtx) {
    logKeyedUserAction(userCtx, Operation.LOGOUT, request, Description.USER_LOGGED_OUT, username(userCtx));
    log(request, "User '" + username(userCtx) + "' successfully logged out");
  }

  /**
   * Logs keyed user context action to audit log using the log DAO.
   */
  public void logKeyedUserAction(UserContext context, String operationKey, HttpServletRequest request,
      String messageKey, Object... params) {
    // The public entry to the UserContext path. The remote address is taken from the request and
    // kept apart from the message params.
    String originatingAddress = HttpServletRequestUtil.getRemoteAddress(request);
    KeyedAuditLogMessage keyedMessage = toMessage(operationKey, messageKey, params);
    writeKeyedAuditViaDAO(context, keyedMessage, originatingAddress);
  }

  private KeyedAuditLogMessage toMessage(String operationKey, String messageKey, Object... params) {
    // Arrays.asList keeps params in call order and gives an empty list when none are passed. The
    // list is fixed-size and backed by the varargs array.
    return new KeyedAuditLogMessage(operationKey, messageKey, Arrays.asList(params));
  }

  /**
   * Passes straight to SLF4J, so "{}" placeholders in format are filled from arguments.
   */
  public void logInfo(String format, Object... arguments) {
    logger.info(format, arguments);
  }

  /**
   * Session counterpart of logKeyedUserAction. The SessionData itself stores the message, so
   * session must be non-null.
   */
  private void logKeyedSessionAction(SessionData session, String operationKey, HttpServletRequest request,
      String messageKey, Object... params) {
    String originatingAddress = HttpServletRequestUtil.getRemoteAddress(request);
    KeyedAuditLogMessage keyedMessage = toMessage(operationKey, messageKey, params);
    session.writeKeyedAuditLogMessage(keyedMessage, originatingAddress);
  }

  /**
   * Writes an audit log message based on user context (no session required)
   * given operation key, description key, and params.
   *
   * @param userCtx
   *          (Required) user context associated with the operation (if any)
   * @param message
   *          (Required) the keyed audit log message
   * @param requesterIp
   *          (Required) IP address of requester
   */
  private void writeKeyedAuditViaDAO(UserContext userCtx, KeyedAuditLogMessage message, String requesterIp) {
    // A new generator is made on each call. It turns the keyed message, the requester address and
    // the user context into the LogDTO that addAccessLog stores.
    SessionAuditLogDtoGenerator generator = new SessionAuditLogDtoGenerator();
    LogDTO logDto = generator.generate(message, requesterIp, userCtx);
    logDAO.addAccessLog(logDto);
  }

  /**
   * Accessors for the injected DAO; a DAO set here is used by every later UserContext audit write.
   */
  public LogDAO getLogDAO() {
    return logDAO;
  }

  public void setLogDAO(LogDAO logDAO) {
    this.logDAO = logDAO;
  }

}
