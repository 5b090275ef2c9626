/*
 * Holds one fixed local HTTPS endpoint string as a public constant.
 */
package com.melrotra.dp.xsb.api.endeavour.session.domain;

public class Constants {
  public static final String ADMINCONSOLE_CHANGE_OS_PASSWORD_ENDPOINT = "https://localhost:8090/emi/api/changeadministratorpassword";
}
