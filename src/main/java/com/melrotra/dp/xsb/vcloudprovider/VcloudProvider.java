package com.melrotra.dp.xsb.vcloudprovider;

import com.melrotra.dp.xsb.vcloudprovider.type.VCDAdminOrg;
import com.melrotra.dp.xsb.vcloudprovider.type.VCDHardDisk;
import com.melrotra.dp.xsb.vcloudprovider.type.VCDVapp;
import com.melrotra.dp.xsb.vcloudprovider.type.VCDVdc;
import com.melrotra.dp.xsb.vcloudprovider.type.VCDVm;
import com.vmware.vcloud.sdk.VcloudClient;

import java.util.Set;

/**
 * Operations against a vCloud Director. Every method but openSession takes the VcloudClient that
 * openSession returned. Ids are the objects' ids without the "urn:vcloud:&lt;type&gt;:" prefix; the
 * objects returned carry their own id as a urn and their parent's id without it.
 */
public interface VcloudProvider {

	public VcloudClient openSession(String url, String username, String password);

	public Set<VCDAdminOrg> getOrgs(VcloudClient client);

	public VCDAdminOrg getOrg(VcloudClient client, String orgId);

	public Set<VCDVdc> getVdcs(VcloudClient client, String orgId);

	public VCDVdc getVdc(VcloudClient client, String vdcId);

	public Set<VCDVapp> getVapps(VcloudClient client, String vdcId);

	public VCDVapp getVapp(VcloudClient client, String vappId);

	public Set<VCDVm> getVms(VcloudClient client, String vappId);

	public VCDVm getVm(VcloudClient client, String vmId);

	public Set<VCDHardDisk> getVmDisks(VcloudClient client, String vmId);

	public VCDHardDisk getVmDisk(VcloudClient client, String vmId, String diskId);
}
