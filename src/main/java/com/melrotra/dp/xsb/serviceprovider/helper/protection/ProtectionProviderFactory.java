package com.melrotra.dp.xsb.serviceprovider.helper.protection;

public interface ProtectionProviderFactory {
	/**
	 * Return the protection provider service instance of the given type.
	 * The returned instance implements backup and restore methods
	 */
	public ProtectionProvider getProtectionProvider(ProviderType type);
	
	/**
	 * Provider types used for selecting the protection provider
	 */
	public enum ProviderType {
		/**
		 * This is the only constant, so every non-null request passes this value.
		 */
		SNAP_CREATE
	}
}
