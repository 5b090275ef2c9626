/*
 * Holds the bean name that the protection provider factory passes to the Spring context to find
 * the snapshot-creation provider.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl;

/****************************************************************************
 * Constants file for Protection Provider implementation.
 */
public class ProtectionProviderConstants {

	public static final String PROTECTION_PROVIDER_SNAP_CREATOR = "protectionProviderSnapCreator";
	
	private ProtectionProviderConstants(){
		
	}
}
