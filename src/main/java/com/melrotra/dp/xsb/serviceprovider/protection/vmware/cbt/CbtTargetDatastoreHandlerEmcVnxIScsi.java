/*
 * iSCSI variant of the EMC VNX target datastore handler, registered as a prototype Spring bean. It
 * reads the iSCSI initiators of the vSphere host in hostMor and builds a map from initiator id to
 * the VNX host that owns it, joining the array's initiator list with each host's iSCSI initiator
 * references. Host creation always throws, and the storage provider and handler type are both
 * EMCVNX_VMFS_ISCSI whatever the sub-policy.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.vmware.cbt;

import com.melrotra.dp.xsb.emcvnxprovider.type.EMCVNXHost;
import com.melrotra.dp.xsb.emcvnxprovider.type.EMCVNXHostCreateParam;
import com.melrotra.dp.xsb.emcvnxprovider.type.EMCVNXHostInitiator;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.serviceprovider.commons.type.VadpBackupInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("cbtTargetDatastoreHandlerEmcVnxIScsi")
@Scope("prototype")
public class CbtTargetDatastoreHandlerEmcVnxIScsi extends CbtTargetDatastoreHandlerEmcVnx {
    private static final Logger logger = LoggerFactory.getLogger(CbtTargetDatastoreHandlerEmcVnxIScsi.class);

    @Override
    String[] getInitiators() {
        String[] initiators = null;        
        initiators = vsphereHelperClient.getIscsiInitiators(vSpehereContext, hostMor);
        return initiators;
    }

    @Override
    Map<String, EMCVNXHost> getInitiatorHostMap() {
        List<EMCVNXHostInitiator> initiatorsList = emcProvider.getHostInitiators(dstClient);
        Map<String, EMCVNXHostInitiator> initiators = new HashMap<>();

        // First pass indexes only ISCSI-type initiators by their object id (getId), so references
        // to any other type find nothing in the second pass.
        for (EMCVNXHostInitiator initiator : initiatorsList) {
            if (initiator.getType() != EMCVNXHostInitiator.HostInitiatorTypeEnum.ISCSI)
                continue;
            initiators.put(initiator.getId(), initiator);
        }
        
        List<EMCVNXHost> hosts = emcProvider.getHosts(dstClient);
        Map<String, EMCVNXHost> map = new HashMap<>();
        for (EMCVNXHost host : hosts) {
            List<EMCVNXHostInitiator> iscsiInitiators = host.getIscsiHostInitiators();
            // Each host lists its iSCSI initiators by reference, and the id looks up the full
            // record from the first pass; references with no matching record are skipped.
            for (EMCVNXHostInitiator initiator: iscsiInitiators) {
                EMCVNXHostInitiator hostInitiator = initiators.get(initiator.getId());
                if (hostInitiator == null) {
                    continue;
                }
                // The key is getInitiatorId, not the getId used for the join. E.g. record {id
                // "I1", initiatorId "X", ISCSI} and host H listing I1 give {X: H}; if two hosts
                // list the same initiator, the later host in getHosts order wins.
                map.put(hostInitiator.getInitiatorId(), host);
            }
        }
        return map;
    }

    @Override
    EMCVNXHostCreateParam getHostCreateParam(String fcInitiatorWwn, String name) {
        // Always throws XSBException and ignores both arguments.
        throw new XSBException("Host creation is not supported yet");
    }

    @Override
    VadpBackupInfo.StorageProvider getStorageProvider() {
        return VadpBackupInfo.StorageProvider.EMCVNX_VMFS_ISCSI;
    }


    @Override
    public String getTargetDatastoreHandlerType(String subPolicySubType) {
        // Ignores subPolicySubType, unlike the common-storage handlers, so even a null argument
        // returns the EMCVNX_VMFS_ISCSI name.
        return VadpBackupInfo.StorageProvider.EMCVNX_VMFS_ISCSI.toString();
    }


}
