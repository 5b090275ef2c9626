package com.melrotra.dp.xsb.vsphereprovider.vijava;

import com.vmware.vim25.mo.ServiceInstance;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// simple class to keep the vCenter session alive
// this is necessary with long running jobs, with no other vCenter activity
public class ThreadKeepSessionAlive extends Thread {
	private static final Logger logger = LoggerFactory.getLogger(ThreadKeepSessionAlive.class);
	private ServiceInstance serviceInstance = null;
	
	public ThreadKeepSessionAlive(ServiceInstance serviceInstance) {
		this.serviceInstance = serviceInstance;
	}

	@Override
	public void run() {
		// Calls currentTime every 10 minutes (600 * 1000 ms). Any exception, including an
		// interrupt during sleep, ends the thread, so interrupting it is the way to stop it.
		while(true) {
			try {
				serviceInstance.currentTime();
				Thread.sleep(600 * 1000);
			} catch (Exception e) {
				break;
			}
		}
	}
}
