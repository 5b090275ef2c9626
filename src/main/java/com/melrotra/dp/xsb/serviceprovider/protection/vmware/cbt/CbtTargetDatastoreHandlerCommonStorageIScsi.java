/*
 * iSCSI variant of the common-storage target datastore handler, registered as a prototype Spring
 * bean. It reads the iSCSI initiators of the vSphere host in the inherited hostMor, resolves the
 * storage host through storageServer.getHost with iSCSI protocol priority, and maps the
 * "purestorage" vendor and "pure" sub-policy to PURE_ISCSI. addTarget collects the storage
 * server's iSCSI-capable IP addresses and registers them as targets for one host initiator through
 * the vSphere helper.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.vmware.cbt;

import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageNetInterface;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageServer;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageConnectionException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageHostGetException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageNetInterfaceGetException;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.serviceprovider.commons.type.VadpBackupInfo;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 *  Target Datastore Handler for Common Storage through the iSCSI Protocol
 *
 */
@Component("cbtTargetDatastoreHandlerPureIScsi")
@Scope("prototype")
public class CbtTargetDatastoreHandlerCommonStorageIScsi extends CbtTargetDatastoreHandlerCommonStorage {

    @Override
    String[] getInitiators() {
        String[] initiators = null;        
        // Depends on vSpehereContext and hostMor being set on this instance before the call.
        initiators = vsphereHelperClient.getIscsiInitiators(vSpehereContext, hostMor);

        return initiators;
    }


    @Override
    VadpBackupInfo.StorageProvider getStorageProvider(String vendorType) {
        // Case-insensitive match; any other vendor returns null, and a null vendorType throws
        // NullPointerException.
        if (vendorType.equalsIgnoreCase("purestorage")) {
            return VadpBackupInfo.StorageProvider.PURE_ISCSI;
        }
        return null;
    }

    @Override
    public String getTargetDatastoreHandlerType(String subPolicySubType) {
        // Only "pure", in any case, yields a type; other sub-policies return null.
        if (subPolicySubType.equalsIgnoreCase("pure")) {
            return VadpBackupInfo.StorageProvider.PURE_ISCSI.toString();
        }
        return null;
    }




    @Override
    public StorageServer.GetHostResult getHost(String[] initiators,  String name) {
        StorageServer.GetHostResult hostResult = null;
        try {
            // Initiators go in the slot after the FC one, which stays null, so the storage server
            // matches hosts by iSCSI names only.
            hostResult = storageServer.getHost(StorageServer.ProtocolPriority.ISCSI, null, initiators, null, name);
        } catch (StorageConnectionException | StorageHostGetException e) {
            // Failure is written to the job log and rethrown as XSBException carrying only the
            // message.
            LogUtil.jobLogError(logger, "Unable to get or create ISCSI storage host " + name + " on " + storageServer.getName() + " " + e.getLocalizedMessage());
                 throw new XSBException(e.getLocalizedMessage());
        }
        return hostResult;
    }

    @Override
    void addTarget(String initiator) {
        try {
            StorageNetInterface[] interfaces = storageServer.getNetInterfaces();
            
            // A null or empty interface list ends the call with XSBException; the catch below does
            // not take it, since it only handles the two storage exceptions.
            if (interfaces == null || interfaces.length == 0) {
                throw new XSBException("Failed to find any interfaces on the storage controller");
            }
            List<String> targetAddresses = new ArrayList<>();
            for (StorageNetInterface addr: interfaces) {
               // Only interfaces flagged iSCSI add an address; if none qualify, the helper is
               // still called with an empty array.
               if (addr.isIscsi()) {
                 targetAddresses.add(addr.getIpAddress());
               }
            }     

            logger.info("Adding iscsi target to intiator: " + initiator +", addrs: " + targetAddresses );
        
            // Addresses keep interface order, e.g. interfaces A (iSCSI), B (not iSCSI), C (iSCSI)
            // give [A's IP, C's IP].
            vsphereHelperClient.addIscsiTarget(vSpehereContext, hostMor, initiator, 
                                    targetAddresses.toArray(new String[targetAddresses.size()]));
        } catch (StorageConnectionException | StorageNetInterfaceGetException e) {
            // A connection or interface lookup failure only prints the stack trace, and the method
            // returns normally without adding a target.
            e.printStackTrace();
            
        }
    }


}
