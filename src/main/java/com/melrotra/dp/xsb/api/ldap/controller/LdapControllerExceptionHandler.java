package com.melrotra.dp.xsb.api.ldap.controller;

import com.melrotra.dp.xsb.api.commons.exception.ControllerExceptionHandler;

import org.springframework.web.bind.annotation.ControllerAdvice;

/**
 * Answers the LDAP API's exceptions with the common error message.
 */
@ControllerAdvice
public class LdapControllerExceptionHandler extends ControllerExceptionHandler {
}
