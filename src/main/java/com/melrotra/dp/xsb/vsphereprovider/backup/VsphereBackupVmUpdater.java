package com.melrotra.dp.xsb.vsphereprovider.backup;

import java.util.List;

/**
 * Interface for updating the status of a VM being backed up.
 */
public interface VsphereBackupVmUpdater {
    boolean isCancelled();
    void updateStatus(VsphereBackupVmResult vmBackupStatus);
    void updateAccess(List<String> diskAccessList);
    
    /**
     * These hooks default to doing nothing and to a null token, so an implementer overrides only
     * the ones it needs.
     */
    default Object getResourceToken(){
        return null;
    }
    /**
     * The default ignores the token, including the null that the default getResourceToken returns.
     */
    default void releaseResourceToken(Object token){
        // nothing to do here
    }
    default void removeVMfromProxy(String jobSessionId, String vnName, String vmUniqueId) {
        // nothing to do here
    }
    default void releaseProxy(String requesterId) {
        // nothing to do here
    }
    default void verifyVMMetadata(String vmName, String uniqueId) {
        // nothing to do here
    }
    default void setProxy(String name, String ipAddress) {
        // nothing to do here
    }
    
    
}
