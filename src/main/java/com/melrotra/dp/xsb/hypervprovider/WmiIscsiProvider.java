/*
 * Lists the iSCSI initiator ports and iSCSI targets seen by the host behind a HypervClient, and
 * adds or removes a target. Adding and removing take the same IscsiTargetParam type, so one
 * parameter shape describes a target both when connecting it and when dropping it.
 */
package com.melrotra.dp.xsb.hypervprovider;

import com.melrotra.dp.xsb.hypervprovider.type.HypervClient;
import com.melrotra.dp.xsb.hypervprovider.type.IscsiTargetParam;
import com.melrotra.dp.xsb.hypervprovider.type.WmiMsftInitiatorPort;
import com.melrotra.dp.xsb.hypervprovider.type.WmiMsftIscsiTarget;

import java.util.List;

public interface WmiIscsiProvider {

	/** Get all iSCSI initiator. */
	public List<WmiMsftInitiatorPort> getIscsiInitiators(HypervClient hyperv);

	/** Get all iSCSI target. */
	public List<WmiMsftIscsiTarget> getIscsiTargets(HypervClient hyperv);

	/** Add iSCSI target. */
	public void addIscsiTarget(HypervClient hyperv, IscsiTargetParam param);

	/** Remove iSCSI target. */
	public void removeIscsiTarget(HypervClient hyperv, IscsiTargetParam param);

}
