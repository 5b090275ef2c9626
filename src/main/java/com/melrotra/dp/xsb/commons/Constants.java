/*
 * Holds string constants shared as static fields: single-character separators, fragments for
 * composing shell command lines (sudo, echo -e, a pipe, the /bin/sh path), a directory path and a
 * script file name, two lowercase keyword values and a message text, a log file name and a log
 * directory, and a user name.
 */
package com.melrotra.dp.xsb.commons;

public class Constants {
    public static final String FORWARD_SLASH = "/";
    public static final String SPACE = " ";
    public static final String SUDO = "sudo";
    public static final String COLON = ":";
    public static final String ECHO_E_COMMAND = "echo -e";
    public static final String LINUX_PIPE = "|";
    public static final String SH_SHELL = "/bin/sh";
    public static final String ECXADMIN_SCRIPTS_LOCATION = "/opt/ECX/tools/scripts";
    public static final String LOGIN_MANAGEMENT_SCRIPT = "login_manager.py";
    public static final String LOGIN_MANAGER_CHECK_LAST_PASSWD_CHANGE_MODE = "checklastpasswdchange";
    public static final String LOGIN_MANAGER_CHECK_AUTH_MODE = "checkauth";
    public static final String LOGIN_MANAGER_PASSWORD_MUST_CHANGE_MSG = "password must be changed";
    public static final String LOGIN_LOG_FILE = "login-manager.log";
    public static final String NATIVE_ADMINISTRATOR_USER = "svradmin";
    public static final String SCRIPTS_LOG_LOCATION = "/data/log/adminconsole";
}
