/*
 * Fibre Channel variant of the common-storage target datastore handler, registered as a prototype
 * Spring bean so each lookup gets its own instance. It reads the FC initiators of the vSphere host
 * held in the inherited hostMor, resolves the matching storage host through storageServer.getHost
 * with FC protocol priority, and maps the "purestorage" vendor and "pure" sub-policy to PURE_FC.
 * Adding a target does nothing for FC.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.vmware.cbt;

import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageServer;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageConnectionException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageHostGetException;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.serviceprovider.commons.type.VadpBackupInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Target Datastore Handler for Common Storage through the Fiber Channel Protocol
 *
 */
@Component("cbtTargetDatastoreHandlerPureFiberChannel")
@Scope("prototype")
public class CbtTargetDatastoreHandlerCommonStorageFiberChannel extends CbtTargetDatastoreHandlerCommonStorage {
    private static final Logger logger = LoggerFactory.getLogger(CbtTargetDatastoreHandlerCommonStorageFiberChannel.class);

    @Override
    String[] getInitiators() {
        String[] initiators = null;                    
        // Uses the inherited vSpehereContext and hostMor, so both must already be set on this
        // instance; each initiator is logged before the array is returned.
        initiators = vsphereHelperClient.getFcInitiators(vSpehereContext, hostMor);
        for (String initiator: initiators) logger.info("Initiator name:" + initiator);
        return initiators;
    }    

    @Override
    VadpBackupInfo.StorageProvider getStorageProvider(String vendorType) {
        // Case is ignored, so "PureStorage" also maps to PURE_FC; any other vendor yields null,
        // and a null vendorType throws NullPointerException.
        if (vendorType.equalsIgnoreCase("purestorage")) {
            return VadpBackupInfo.StorageProvider.PURE_FC;
        }
        return null;
    }    

    @Override
        public String getTargetDatastoreHandlerType(String subPolicySubType) {
            // Only "pure", in any case, gives a type; other sub-policies return null.
            if (subPolicySubType.equalsIgnoreCase("pure")) {
                return VadpBackupInfo.StorageProvider.PURE_FC.toString();
            }
            return null;
        }

    @Override
    public StorageServer.GetHostResult getHost(String[] initiators,  String name) {
        StorageServer.GetHostResult hostResult = null;
        try {
            // Initiators go in the slot right after the protocol priority, while the iSCSI handler
            // passes them one slot later and leaves this slot null.
            hostResult = storageServer.getHost(StorageServer.ProtocolPriority.FC, initiators, null, null,
                   name);
        } catch (StorageConnectionException | StorageHostGetException e) {
            // Either storage failure is written to the job log and rethrown as XSBException with
            // only the message passed on.
            LogUtil.jobLogError(logger, "Unable to get or create FC storage host " + name + " on " + storageServer.getName() + " " + e.getLocalizedMessage());
                 throw new XSBException(e.getLocalizedMessage());
        }
        return hostResult;
    }

    /**
     * Does nothing for FC; only the iSCSI handler registers storage addresses on the host.
     */
    @Override
    public void addTarget(String initiators) {
        
    }
}
