/*
 * Reads host-level records over a HypervClient: the computer-system, operating-system and product
 * records, plus a virtualization version that comes back as a bare String rather than a typed
 * object.
 */
package com.melrotra.dp.xsb.hypervprovider;

import com.melrotra.dp.xsb.hypervprovider.type.HypervClient;
import com.melrotra.dp.xsb.hypervprovider.type.HypervComputerSystemProduct;
import com.melrotra.dp.xsb.hypervprovider.type.wmi.Win32ComputerSystem;
import com.melrotra.dp.xsb.hypervprovider.type.wmi.Win32OperatingSystem;

public interface WmiHostProvider {

	public Win32ComputerSystem getHostSystemInfomation(HypervClient hyperv);

	public HypervComputerSystemProduct getComputerSystemProduct(HypervClient hyperv);

	public String getVirtualizationVersion(HypervClient hyperv);

	public Win32OperatingSystem getOperatingSystemInfomation(HypervClient hyperv);

}
