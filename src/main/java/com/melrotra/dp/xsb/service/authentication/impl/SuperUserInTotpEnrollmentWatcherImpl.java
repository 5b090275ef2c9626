/*
 * Records listeners for the super user entering TOTP enrollment and, when notifyInEnrollment is
 * called, invokes each listener's whenInEnrollment in the order it was added, with both methods
 * synchronized on this instance.
 */
package com.melrotra.dp.xsb.service.authentication.impl;

import com.melrotra.dp.xsb.service.authentication.SuperUserInTotpEnrollmentListener;
import com.melrotra.dp.xsb.service.authentication.SuperUserInTotpEnrollmentWatcher;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class SuperUserInTotpEnrollmentWatcherImpl implements SuperUserInTotpEnrollmentWatcher {
	private static final Logger logger = LoggerFactory.getLogger(SuperUserInTotpEnrollmentWatcherImpl.class);

	/**
	 * Only grows: nothing here removes entries, and the same listener may appear more than once.
	 */
	private final List<SuperUserInTotpEnrollmentListener> listeners = new ArrayList<SuperUserInTotpEnrollmentListener>();
	
	/**
	 * Holding the monitor stops another thread's registration from changing the list mid-loop; a
	 * listener that throws cancels the calls still pending.
	 */
	@Override
	public synchronized void notifyInEnrollment() {
		logger.info("Super user is in TOTP enrollment. Notifying listeners...");
		for(SuperUserInTotpEnrollmentListener listener :  listeners){
			listener.whenInEnrollment();
		}
		logger.info("Finished notifying listeners.");
	}

	/**
	 * Null arguments are logged and ignored, so the list never holds null and the notify loop can
	 * call each element without a check.
	 */
	public synchronized void whenInEnrollment(SuperUserInTotpEnrollmentListener listener) {
		if(listener == null) {
			logger.warn("Cannot register null listener...skipping registration (null listener was not registered).");
		} else {
			listeners.add(listener);
			logger.info("Registered listener for super user in TOTP enrollment.");
		}
	}
}
