/*
 * Implements the iSCSI variant of the IBM target-datastore handler, using fields inherited from
 * CbtTargetDatastoreHandlerIbm. Initiators are the ESX host's iSCSI names from vSphere, and the
 * storage side is indexed by the iSCSI name of each iSCSI port, mapped to its owning host. When no
 * host matches, this variant can describe a new storage host built from the initiator, and it
 * reports the IBM_VMFS_ISCSI provider.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.vmware.cbt;

import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCHost;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCHostCreateParam;
import com.melrotra.dp.xsb.serviceprovider.commons.type.VadpBackupInfo;

import java.util.HashMap;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("cbtTargetDatastoreHandlerIbmIScsi")
@Scope(value = "prototype")
public class CbtTargetDatastoreHandlerIbmIScsi extends CbtTargetDatastoreHandlerIbm {

    @Override
    String[] getInitiators() {
        return vsphereHelperClient.getIscsiInitiators(vSpehereContext, hostMor);
    }

    @Override
    Map<String, IBMSVCHost> getInitiatorHostMap() {
        IBMSVCHost[] hosts = ibmProv.getHosts(dstClient);

        Map<String, IBMSVCHost> map = new HashMap<>();

        for (IBMSVCHost host : hosts) {
            // The host list is re-read one host at a time, because only the detailed host record
            // includes its ports.
            IBMSVCHost detailHost = ibmProv.getHost(dstClient, host.getPrimaryKey());

            if (detailHost.getPorts() != null) {
                for (IBMSVCHost.Port port : detailHost.getPorts()) {
                    // The port-type match is exact and case-sensitive, and ports with a null type
                    // are skipped.
                    if (port.getType() != null && port.getType().equals("iSCSI")) {
                        // The iSCSI name is used as stored, with no case change, unlike the FC
                        // variant's WWPN formatting. A name repeated across hosts keeps only the
                        // last host.
                        map.put(port.getIscsiName(), detailHost);
                    }
                }
            }
        }
        return map;
    }

    @Override
    IBMSVCHostCreateParam getHostCreateParam(String initiator, String hostName) {
        // The new host gets the initiator as its single iSCSI name and the caller's host name,
        // with the force flag set to true.
        IBMSVCHostCreateParam hostCreateParam = new IBMSVCHostCreateParam();
        hostCreateParam.setForce(Boolean.TRUE);
        hostCreateParam.setIscsiname(initiator);
        hostCreateParam.setName(hostName);

        return hostCreateParam;
    }

    @Override
    VadpBackupInfo.StorageProvider getStorageProvider() {
        return VadpBackupInfo.StorageProvider.IBM_VMFS_ISCSI;
    }

    @Override
    public String getTargetDatastoreHandlerType(String subPolicySubType) {
        return VadpBackupInfo.StorageProvider.IBM_VMFS_ISCSI.toString();
    }
}
