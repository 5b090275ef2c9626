package com.melrotra.dp.xsb.serviceprovider.protection.common;

/**
 * This interface defines the different methods required to be implemented by a Protection Common factory.
 * 
 * 
 */
public interface ProtectionCommonFactory {
    
    /**
     * Returns the instance of {@link PreAndPostSnapChunkExecutor}
     */
    PreAndPostSnapChunkExecutor getPreAndPostSnapChunkExecutor();

}
