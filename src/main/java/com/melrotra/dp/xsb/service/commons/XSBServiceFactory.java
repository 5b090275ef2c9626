package com.melrotra.dp.xsb.service.commons;

/**
 * This interface defines the basic interface of a factory that produces 
 *  XSB service implementations. 
 */
public interface XSBServiceFactory<T> {
	/**
	 * Each call asks the implementation for a service instance.
	 */
	T getService();
}
