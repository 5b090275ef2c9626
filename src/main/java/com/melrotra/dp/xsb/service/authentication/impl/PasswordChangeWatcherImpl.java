/*
 * Keeps an in-memory list of listeners for native admin password changes and, when notified, calls
 * each one's onChange in the order it was registered; both methods lock this instance, so
 * registration and notification never interleave across threads.
 */
package com.melrotra.dp.xsb.service.authentication.impl;

import com.melrotra.dp.xsb.service.authentication.PasswordChangeListener;
import com.melrotra.dp.xsb.service.authentication.PasswordChangeWatcher;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class PasswordChangeWatcherImpl implements PasswordChangeWatcher{
	private static final Logger logger = LoggerFactory.getLogger(PasswordChangeWatcherImpl.class);

	/**
	 * Duplicates are not filtered, so a listener added twice is called twice for each
	 * notification.
	 */
	private final List<PasswordChangeListener> adminPasswordChangeListeners = new ArrayList<>();
	
	/**
	 * Listeners run on the caller's thread while this object's lock is held; an exception from one
	 * ends the loop, skipping later listeners and the final log line.
	 */
	@Override
	public synchronized void notifyNativeAdminUserPasswordChanged() {
		logger.info("Native admin password has changed. Notifying listeners...");
		for(PasswordChangeListener listener : adminPasswordChangeListeners) {
			listener.onChange();
		}
		logger.info("Finished notifying listeners.");
	}

	@Override
	public synchronized void onNativeAdminUserPasswordChanged(PasswordChangeListener listener) {
		// A null is logged and dropped, so the loop above never meets a null element.
		if(listener == null) {
			logger.warn("Cannot register null listener...skipping registration (null listener was not registered).");
		} else {
			adminPasswordChangeListeners.add(listener);
			logger.info("Registered listener for changes to native admin password.");
		}
	}
}
