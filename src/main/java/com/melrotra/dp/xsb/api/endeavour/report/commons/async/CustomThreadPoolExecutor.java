/*
 * Thread pool that sets an authentication context from a ReportAsyncTask's session id on the
 * worker thread before the task runs, and resets it afterwards. newTaskFor passes ReportAsyncTask
 * instances through unwrapped, which lets beforeExecute and afterExecute recognise them by type;
 * other tasks run with no context change.
 */
package com.melrotra.dp.xsb.api.endeavour.report.commons.async;

import com.melrotra.dp.xsb.service.commons.security.AuthorizationLib;

import java.util.concurrent.RunnableFuture;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CustomThreadPoolExecutor extends ThreadPoolExecutor {
	
	private static final Logger logger = LoggerFactory.getLogger(CustomThreadPoolExecutor.class);
	private AuthorizationLib authorizationLib;

	/**
	 * Creates an unbounded pool with no core threads; idle threads are released after 60 seconds.
	 */
	public CustomThreadPoolExecutor(AuthorizationLib authorizationLib) {
		// A SynchronousQueue holds nothing, so each submission goes to an idle thread or a new
		// one; with a maximum of Integer.MAX_VALUE the pool never rejects a task for size.
		super(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
		this.authorizationLib = authorizationLib;
	}
	
	@Override
	protected void beforeExecute(Thread t, Runnable r) {
		if (!(r instanceof ReportAsyncTask)) {
			super.beforeExecute(t, r);
			return;
		}
		
		ReportAsyncTask asyncTask = (ReportAsyncTask) r;
		// If the super call then throws, the context is reset so the thread does not keep it, and
		// the Throwable is wrapped because this override cannot throw a checked one.
		authorizationLib.setAuthenticationContext(asyncTask.getSessionId());
		try {
			super.beforeExecute(t, r);            	
		} catch (Throwable exc) {
			authorizationLib.resetAuthenticationContext();
			throw (RuntimeException)new RuntimeException().initCause(exc);
		}
	}

	@Override
	protected void afterExecute(Runnable r, Throwable t) {
		try {
			super.afterExecute(r, t);
		} finally {
			// In finally, so the reset happens even if super.afterExecute throws; a reused pool
			// thread therefore never carries one task's session into the next.
			if (r instanceof ReportAsyncTask) {
				authorizationLib.resetAuthenticationContext();
			}
		}
		
	}

	@SuppressWarnings("unchecked")
	@Override
	protected <T> RunnableFuture<T> newTaskFor(Runnable runnable, T value) {
        // A ReportAsyncTask is already a RunnableFuture, so it is used as is
        // instead of being wrapped in a new one.
        if (runnable instanceof ReportAsyncTask) {
        	return (RunnableFuture<T>) runnable;
        } else {
            return super.newTaskFor(runnable,value);
        }
	}

}
