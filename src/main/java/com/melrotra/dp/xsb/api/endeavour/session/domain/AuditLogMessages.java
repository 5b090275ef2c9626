/*
 * Holds the string keys that SessionLogger puts into each KeyedAuditLogMessage. Operation keys
 * name the kind of action, and Description keys name the event; both travel as keys alongside the
 * message parameters.
 */
package com.melrotra.dp.xsb.api.endeavour.session.domain;

/**
 * Provides the audit log messages for session operations.
 */
public final class AuditLogMessages {

  /**
   * Operation keys. Login and logout each pair with a single Description, while the two change
   * operations pair with request, success and failure descriptions.
   */
  public static final class Operation {

    public static final String CHANGE_PASSWORD = "AUDIT_OPERATION_CHANGE_PASSWORD";
    public static final String CHANGE_USERNAME = "AUDIT_OPERATION_CHANGE_USERNAME";
    public static final String LOGIN = "AUDIT_OPERATION_LOGIN";
    public static final String LOGOUT = "AUDIT_OPERATION_LOGOUT";

    private Operation() {
    }

  }

  /**
   * Description keys. The private constructors here and in Operation stop instantiation, so these
   * classes only hold constants.
   */
  public static final class Description {

    public static final String USER_LOGGED_IN = "AUDIT_LOG_USER_LOGGED_IN";
    public static final String USER_LOGGED_OUT = "AUDIT_LOG_USER_LOGGED_OUT";
    public static final String USER_LOGIN_FAILURE = "AUDIT_LOG_USER_LOGIN_FAILURE";
    public static final String USER_PASSWORD_CHANGE_REQUEST = "AUDIT_LOG_USER_PASSWORD_CHANGE_REQUEST";
    public static final String USER_PASSWORD_CHANGE_REQUEST_SUCCESS = "AUDIT_LOG_USER_PASSWORD_CHANGE_REQUEST_SUCCESS";
    public static final String USER_PASSWORD_CHANGE_REQUEST_FAILURE = "AUDIT_LOG_USER_PASSWORD_CHANGE_REQUEST_FAILURE";
    public static final String USER_USERNAME_CHANGE_REQUEST = "AUDIT_LOG_USER_USERNAME_CHANGE_REQUEST";
    public static final String USER_USERNAME_CHANGE_REQUEST_SUCCESS = "AUDIT_LOG_USER_USERNAME_CHANGE_REQUEST_SUCCESS";
    public static final String USER_USERNAME_CHANGE_REQUEST_FAILURE = "AUDIT_LOG_USER_USERNAME_CHANGE_REQUEST_FAILURE";

    private Description() {
    }

  }

}
