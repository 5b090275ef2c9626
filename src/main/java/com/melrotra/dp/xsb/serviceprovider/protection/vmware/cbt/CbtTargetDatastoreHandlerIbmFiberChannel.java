/*
 * Implements the Fibre Channel variant of the IBM target-datastore handler, using fields inherited
 * from CbtTargetDatastoreHandlerIbm. Initiators are the ESX host's FC names read through vSphere.
 * The storage side is indexed by the WWPN of each Fibre Channel port, lowercased and split into
 * colon-separated byte pairs, and mapped to the storage host that owns it. Unlike the iSCSI
 * variant, it never builds a host-create request: asking for one always throws, so a missing FC
 * host must be configured on the storage by hand.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.vmware.cbt;

import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCHost;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCHostCreateParam;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.serviceprovider.commons.type.VadpBackupInfo;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("cbtTargetDatastoreHandlerIbmFiberChannel")
@Scope(value = "prototype")
public class CbtTargetDatastoreHandlerIbmFiberChannel extends CbtTargetDatastoreHandlerIbm {

    private static final Logger logger = LoggerFactory.getLogger(CbtTargetDatastoreHandlerIbmFiberChannel.class);

    @Override
    String[] getInitiators() {
        // The vSphere client, context and host reference come from the parent class and must be
        // set before this is called; every initiator is logged once.
        String[] initiators = vsphereHelperClient.getFcInitiators(vSpehereContext, hostMor);

        for (String initiator : initiators) {
            logger.info("Initiator name:" + initiator);
        }

        return initiators;
    }

    @Override
    Map<String, IBMSVCHost> getInitiatorHostMap() {
        IBMSVCHost[] hosts = ibmProv.getHosts(dstClient);

        Map<String, IBMSVCHost> map = new HashMap<>();

        for (IBMSVCHost host : hosts) {
            // The list call is followed by one detail call per host, because only the detailed
            // host carries its ports.
            IBMSVCHost detailHost = ibmProv.getHost(dstClient, host.getPrimaryKey());

            if (detailHost.getPorts() != null) {
                for (IBMSVCHost.Port port : detailHost.getPorts()) {
                    // Only ports whose type is exactly "Fibre Channel" count; the match is
                    // case-sensitive, and ports with a null type are skipped.
                    if (port.getType() != null && port.getType().equals("Fibre Channel")) {
                        // The WWPN is rewritten into lowercase pairs: "500507680140ABCD" becomes
                        // "50:05:07:68:01:40:ab:cd". With an odd length the final single character
                        // is dropped, since the loop needs two characters left: "abc" gives "ab",
                        // and an empty WWPN gives "".
                        String str  = port.getWwpn().toLowerCase();

                        String wwpn = "";

                        for (int i = 0;(i + 1) < str.length(); i += 2) {

                            if (!wwpn.isEmpty()) {
                                wwpn += ":";
                            }
                            wwpn += str.substring(i, i + 2);
                        }
                        // If two hosts report the same WWPN, the later host replaces the earlier
                        // one in the map.
                        map.put(wwpn, detailHost);

                        logger.info("wwpn name:" + wwpn);

                    }
                }
            }
        }
        return map;
    }

    @Override
    IBMSVCHostCreateParam getHostCreateParam(String initiator, String hostName) {
        // Always throws, whatever initiator and host name are passed.
        throw new XSBException("There are no FC host configured for ESX." + " Please configure a FC host for the esx on the storage");
    }

    @Override
    VadpBackupInfo.StorageProvider getStorageProvider() {
        return VadpBackupInfo.StorageProvider.IBM_VMFS_FC;
    }

    @Override
    public String getTargetDatastoreHandlerType(String subPolicySubType) {
        return VadpBackupInfo.StorageProvider.IBM_VMFS_FC.toString();
    }
}
