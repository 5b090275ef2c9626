package com.melrotra.dp.xsb.serviceprovider.commons;

/**
 *	The base commons factory, that is used to instantiate utility
 *	objects used between services/ tasks..
 *
 */
public interface CommonsFactory {
	/**
	 * Implementations supply the Utils instance shared across services and tasks.
	 */
	public Utils getUtils();
}
