package com.melrotra.dp.xsb.api.netapp.util;

import com.melrotra.dp.xsb.netappprovider.NetappProvider;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Chooses among the NetappProvider implementations: the one that speaks to the storage systems
 * (ONTAP) and the one that answers from the catalog.
 */
@Component
public class NetappProviderSelector {

    private static final String ONTAP_PACKAGE = "com.melrotra.dp.xsb.netappprovider.ontap.";

    @Autowired
    private List<NetappProvider> providers;

    public NetappProvider getONTAP() {
        for (NetappProvider provider : providers) {
            if (provider.getClass().getName().startsWith(ONTAP_PACKAGE)) {
                return provider;
            }
        }
        return null;
    }

    public NetappProvider getCatalog() {
        for (NetappProvider provider : providers) {
            if (!provider.getClass().getName().startsWith(ONTAP_PACKAGE)) {
                return provider;
            }
        }
        return null;
    }
}
