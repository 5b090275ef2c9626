/*
 * Plain mutable carrier of six strings; nothing here validates, compares or clears them, so any
 * field never set reads null.
 */
package com.melrotra.dp.xsb.api.security.domain;

/**
 * The password and user name change fields of a login request, sent on to the user's
 * changePassword action.
 */
public class PasswordChangeData {

	private String oldPassword;
	/**
	 * Has no confirmation counterpart, unlike osNewPassword, which is paired with
	 * osConfirmNewPassword.
	 */
	private String newPassword;
	private String newUsername;
	/**
	 * The three os-prefixed fields form a second password set beside oldPassword and newPassword;
	 * this class never checks that the new and confirmation values match.
	 */
	private String osOldPassword;
	private String osNewPassword;
	private String osConfirmNewPassword;

	public String getOldPassword() {
		return oldPassword;
	}

	public void setOldPassword(String oldPassword) {
		this.oldPassword = oldPassword;
	}

	public String getNewPassword() {
		return newPassword;
	}

	public void setNewPassword(String newPassword) {
		this.newPassword = newPassword;
	}

	public String getNewUsername() {
		return newUsername;
	}

	public void setNewUsername(String newUsername) {
		this.newUsername = newUsername;
	}

	public String getOsOldPassword() {
		return osOldPassword;
	}

	public void setOsOldPassword(String osOldPassword) {
		this.osOldPassword = osOldPassword;
	}

	public String getOsNewPassword() {
		return osNewPassword;
	}

	public void setOsNewPassword(String osNewPassword) {
		this.osNewPassword = osNewPassword;
	}

	public String getOsConfirmNewPassword() {
		return osConfirmNewPassword;
	}

	public void setOsConfirmNewPassword(String osConfirmNewPassword) {
		this.osConfirmNewPassword = osConfirmNewPassword;
	}
}
