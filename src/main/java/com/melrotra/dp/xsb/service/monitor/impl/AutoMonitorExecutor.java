package com.melrotra.dp.xsb.service.monitor.impl;

/**
 * Monitoring entry point that is run on a schedule.
 */
public interface AutoMonitorExecutor
{
	
	/**
	 * This method defines the work to be done by the worker thread
	 */
	public void  autoMonitor();
}
