/*
 * Waits in the background for every auto-update step to report completion, then sends one
 * auto-update-complete notification. The constructor receives all AutoUpdateStep beans and
 * registers a listener on each that counts down a shared latch. It then hands a single wait task
 * to a one-thread executor, so construction itself does not block.
 */
package com.melrotra.dp.xsb.autoupdate.status;

import com.melrotra.dp.xsb.autoupdate.step.AutoUpdateStep;
import com.melrotra.dp.xsb.service.monitor.MonitorNotificationService;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("statusWatcher")
public class AutoUpdateStatusWatcher {

	private static final Logger logger = LoggerFactory.getLogger(AutoUpdateStatusWatcher.class);

	private static final long TIMEOUT = 30;
	private static final TimeUnit TIMEOUT_UNITS = TimeUnit.MINUTES;

	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	
	private final MonitorNotificationService notificationService;
	
	@Autowired
	public AutoUpdateStatusWatcher(List<AutoUpdateStep> steps, MonitorNotificationService notificationService) {
		Objects.requireNonNull(steps);
		this.notificationService = Objects.requireNonNull(notificationService);
		watch(steps);
		logger.info("Created watcher with timeout of 30 minutes.");
	}


	private void watch(List<AutoUpdateStep> steps) {
		// One count per step; with an empty list the latch starts at zero and await returns true
		// at once.
		CountDownLatch stepCompletionLatch = new CountDownLatch(steps.size());
		for (AutoUpdateStep step : steps) {
			step.registerStatusListener(() -> stepCompletionLatch.countDown());
		}

		executor.submit(() -> {
			try {
				boolean completedWithoutTimeout = stepCompletionLatch.await(TIMEOUT, TIMEOUT_UNITS);
				if (completedWithoutTimeout) {
					logger.info("Completed auto-update steps.");
				} else {
					logger.info("Auto-update steps timed out after 30 minutes.");
				}
			} catch (InterruptedException e) {
				logger.warn("Auto-update steps watcher was interrupted.");
			} finally {
				// Sits in the finally block, so the notification goes out alike after completion,
				// after the 30-minute timeout, or on interrupt.
				notificationService.notifyAutoUpdateComplete();
			}
		});
	}
}
