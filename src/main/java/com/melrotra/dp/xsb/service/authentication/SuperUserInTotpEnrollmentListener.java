package com.melrotra.dp.xsb.service.authentication;

/**
 * Listeners attached to a SuperUserInTotpEnrollmentWatcher get this callback method invoked whenever a super user
 * is in TOTP enrollment
 */
public interface SuperUserInTotpEnrollmentListener {

	/**
	 * Triggered whenever a super user is in TOTP enrollment
	 */
	void whenInEnrollment();

}
