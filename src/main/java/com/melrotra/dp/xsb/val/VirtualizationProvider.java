/*
 * Entry point to one virtualization back end: it reports its version, identity and provider
 * details, lists or looks up hosts and guests by name using string filter options, and exposes
 * destroy to end its use.
 */
package com.melrotra.dp.xsb.val;

import java.util.Map;

public interface VirtualizationProvider {

    public static final String VERSION_1_0_0 = "1.0.0";

    public String getVersion();

    public VirtualizationProviderInfo getProviderInfo();

    public String getUniqueID();

    public void destroy();

    public VMHost[] getVMHosts(Map<String, String> filterOptions);

    public VMHost getVMHost(String vmHostName, Map<String, String> filterOptions);

    public VMGuest[] getVMs(Map<String, String> filterOptions);

    public VMGuest getVM(String guestName, Map<String, String> filterOptions);

    public VMHostInfo getHostInfo();
}
