package com.melrotra.dp.xsb.service.authentication;

/**
 * Interface to be implemented by any class that offers a notification mechanism whenever a super user is in TOTP
 * enrollment
 */
public interface SuperUserInTotpEnrollmentWatcher {

	/**
	 * Adds a listener that will be notified when a super user is in TOTP enrollment
	 * 
	 * @param superUserInTotpEnrollmentListener
	 */
	void whenInEnrollment(SuperUserInTotpEnrollmentListener superUserInTotpEnrollmentListener);

	/**
	 * Informs all listeners that a super user is in TOTP enrollment
	 */
	void notifyInEnrollment();

}
