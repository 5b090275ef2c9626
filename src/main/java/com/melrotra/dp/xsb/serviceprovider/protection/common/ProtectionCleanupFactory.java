package com.melrotra.dp.xsb.serviceprovider.protection.common;

/**
 * This interface defines the different methods required to be implemented by a Clean-up factory.
 * 
 * 
 */
public interface ProtectionCleanupFactory {
    
    /**
     * Returns the instance of {@link ProtectionCleanup}
     */
    ProtectionCleanup getProtectionCleanup();
    
}
