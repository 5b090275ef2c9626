/*
 * Reads vCloud Director objects through the SDK client's org list, getEntity and getChildren
 * calls, each of which yields maps, and converts every map into the provider's types. openSession
 * must come first, because every other method needs the client it returns after login. get and
 * children wrap the client calls, and failure turns any VCloudException into
 * VcloudObjectNotFoundException for status 404 or VcloudGenericException otherwise. The converters
 * keep an object's own id as given and pass the parent's id through bareId.
 */
package com.melrotra.dp.xsb.vcloudprovider.sdk;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.vcloudprovider.VcloudProvider;
import com.melrotra.dp.xsb.vcloudprovider.exception.VcloudGenericException;
import com.melrotra.dp.xsb.vcloudprovider.exception.VcloudObjectNotFoundException;
import com.melrotra.dp.xsb.vcloudprovider.exception.VcloudOpenSessionException;
import com.melrotra.dp.xsb.vcloudprovider.type.VCDAdminOrg;
import com.melrotra.dp.xsb.vcloudprovider.type.VCDHardDisk;
import com.melrotra.dp.xsb.vcloudprovider.type.VCDVapp;
import com.melrotra.dp.xsb.vcloudprovider.type.VCDVdc;
import com.melrotra.dp.xsb.vcloudprovider.type.VCDVdcCapacityUsage;
import com.melrotra.dp.xsb.vcloudprovider.type.VCDVdcComputeCapacity;
import com.melrotra.dp.xsb.vcloudprovider.type.VCDVm;
import com.vmware.vcloud.sdk.VCloudException;
import com.vmware.vcloud.sdk.VcloudClient;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * VcloudProvider over the vCloud Director SDK client: each object is read from the vCloud
 * Director through the session's client.
 */
@Component
public class VcloudProviderImpl implements VcloudProvider {

	private static final Logger logger = LoggerFactory.getLogger(VcloudProviderImpl.class);

	/**
	 * One shared mapper turns nested maps into typed beans by matching keys to property names:
	 * disks, and a VDC's compute and storage capacity.
	 */
	private static final ObjectMapper MAPPER = new ObjectMapper();

	@Override
	public VcloudClient openSession(String url, String username, String password) {
		VcloudClient client = new VcloudClient(url);
		try {
			// If login throws, the client built above is dropped and never returned.
			client.login(username, password);
		} catch (VCloudException e) {
			// Only the url, the user name and the SDK's message are logged.
			logger.info("Cannot open a session with {} as {}: {}", url, username, e.getMessage());
			throw new VcloudOpenSessionException(e.getMessage(), e);
		}
		return client;
	}

	@Override
	public Set<VCDAdminOrg> getOrgs(VcloudClient client) {
		// A HashSet, so the orgs come back in no defined order.
		Set<VCDAdminOrg> orgs = new HashSet<VCDAdminOrg>();
		try {
			for (Map<String, Object> org : client.getUpdatedOrgList()) {
				orgs.add(toOrg(org));
			}
		} catch (VCloudException e) {
			throw failure(e);
		}
		return orgs;
	}

	@Override
	public VCDAdminOrg getOrg(VcloudClient client, String orgId) {
		// A missing org surfaces from get as VcloudObjectNotFoundException when the client reports
		// status 404.
		return toOrg(get(client, "org", orgId));
	}

	@Override
	public Set<VCDVdc> getVdcs(VcloudClient client, String orgId) {
		Set<VCDVdc> vdcs = new HashSet<VCDVdc>();
		for (Map<String, Object> vdc : children(client, "org", orgId, "vdc")) {
			vdcs.add(toVdc(vdc));
		}
		return vdcs;
	}

	@Override
	public VCDVdc getVdc(VcloudClient client, String vdcId) {
		return toVdc(get(client, "vdc", vdcId));
	}

	@Override
	public Set<VCDVapp> getVapps(VcloudClient client, String vdcId) {
		Set<VCDVapp> vapps = new HashSet<VCDVapp>();
		for (Map<String, Object> vapp : children(client, "vdc", vdcId, "vapp")) {
			vapps.add(toVapp(vapp));
		}
		return vapps;
	}

	@Override
	public VCDVapp getVapp(VcloudClient client, String vappId) {
		return toVapp(get(client, "vapp", vappId));
	}

	@Override
	public Set<VCDVm> getVms(VcloudClient client, String vappId) {
		Set<VCDVm> vms = new HashSet<VCDVm>();
		for (Map<String, Object> vm : children(client, "vapp", vappId, "vm")) {
			vms.add(toVm(vm));
		}
		return vms;
	}

	@Override
	public VCDVm getVm(VcloudClient client, String vmId) {
		return toVm(get(client, "vm", vmId));
	}

	@Override
	public Set<VCDHardDisk> getVmDisks(VcloudClient client, String vmId) {
		Set<VCDHardDisk> disks = new HashSet<VCDHardDisk>();
		for (Map<String, Object> disk : children(client, "vm", vmId, "disk")) {
			// The mapper rejects keys that VCDHardDisk has no property for, so id and parent are
			// removed first. This changes the map from the client in place.
			disks.add(MAPPER.convertValue(withoutIds(disk), VCDHardDisk.class));
		}
		return disks;
	}

	@Override
	public VCDHardDisk getVmDisk(VcloudClient client, String vmId, String diskId) {
		// Loads every disk of the VM and returns the first whose instance id equals diskId. If
		// there is no match, it throws VcloudObjectNotFoundException with no cause. A missing VM
		// fails earlier, inside children.
		for (VCDHardDisk disk : getVmDisks(client, vmId)) {
			if (disk.getInstanceId().equals(diskId)) {
				return disk;
			}
		}
		throw new VcloudObjectNotFoundException("No disk " + diskId + " in vm " + vmId, null);
	}

	private Map<String, Object> get(VcloudClient client, String type, String id) {
		try {
			return client.getEntity(type, id);
		} catch (VCloudException e) {
			throw failure(e);
		}
	}

	private List<Map<String, Object>> children(VcloudClient client, String type, String id, String childType) {
		try {
			return client.getChildren(type, id, childType);
		} catch (VCloudException e) {
			throw failure(e);
		}
	}

	private static RuntimeException failure(VCloudException e) {
		// Example: status 404 gives VcloudObjectNotFoundException, while 403 or 500 gives
		// VcloudGenericException. Both keep the SDK exception as their cause.
		if (e.getStatus() == 404) {
			return new VcloudObjectNotFoundException(e.getMessage(), e);
		}
		return new VcloudGenericException(e.getMessage(), e);
	}

	/** The id without its "urn:vcloud:<type>:" prefix. */
	private static String bareId(Object urn) {
		String id = String.valueOf(urn);
		// Example: "urn:vcloud:vdc:abc" has its last colon before "abc", so "abc" is returned. A
		// value with no colon gives index -1 + 1 = 0, so the whole text is returned.
		return id.substring(id.lastIndexOf(':') + 1);
	}

	private static Map<String, Object> withoutIds(Map<String, Object> object) {
		object.remove("id");
		object.remove("parent");
		return object;
	}

	private static String text(Map<String, Object> object, String name) {
		Object value = object.get(name);
		// A missing key gives null. Any other value gives its toString, so a number becomes its
		// decimal text.
		return value == null ? null : value.toString();
	}

	private static int number(Map<String, Object> object, String name) {
		Object value = object.get(name);
		// A missing key or a non-number, such as the text "3", gives 0. A long value is narrowed
		// by intValue.
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	private static VCDAdminOrg toOrg(Map<String, Object> object) {
		VCDAdminOrg org = new VCDAdminOrg();
		org.setOrgId(text(object, "id"));
		org.setName(text(object, "name"));
		org.setFullname(text(object, "fullName"));
		org.setDescription(text(object, "description"));
		// Only a Boolean TRUE counts, so a missing key or the text "true" gives false.
		org.setEnabled(Boolean.TRUE.equals(object.get("enabled")));
		@SuppressWarnings("unchecked")
		Map<String, Object> settings = (Map<String, Object>) object.get("settings");
		org.setSettings(settings);
		return org;
	}

	private static VCDVdc toVdc(Map<String, Object> object) {
		VCDVdc vdc = new VCDVdc();
		vdc.setVdcId(text(object, "id"));
		// The parent's urn is cut to its bare id, while the VDC's own id above stays as the client
		// gave it.
		vdc.setOrgId(bareId(object.get("parent")));
		vdc.setName(text(object, "name"));
		vdc.setDescription(text(object, "description"));
		vdc.setAllocationModel(text(object, "allocationModel"));
		vdc.setNicQuota(number(object, "nicQuota"));
		vdc.setNetworkQuota(number(object, "networkQuota"));
		vdc.setVmQuota(number(object, "vmQuota"));
		vdc.setIsEnabled(Boolean.TRUE.equals(object.get("isEnabled")));
		vdc.setStatus(number(object, "status"));
		// Nested maps convert by key, for example cpu and memory each into a VCDVdcCapacityUsage.
		vdc.setComputeCapacity(MAPPER.convertValue(object.get("computeCapacity"), VCDVdcComputeCapacity.class));
		vdc.setStorageCapacity(MAPPER.convertValue(object.get("storageCapacity"), VCDVdcCapacityUsage.class));
		return vdc;
	}

	private static VCDVapp toVapp(Map<String, Object> object) {
		VCDVapp vapp = new VCDVapp();
		vapp.setVappId(text(object, "id"));
		vapp.setVdcId(bareId(object.get("parent")));
		vapp.setName(text(object, "name"));
		vapp.setDescription(text(object, "description"));
		vapp.setDeployed(Boolean.TRUE.equals(object.get("deployed")));
		vapp.setStatus(number(object, "status"));
		return vapp;
	}

	private static VCDVm toVm(Map<String, Object> object) {
		VCDVm vm = new VCDVm();
		vm.setVmId(text(object, "id"));
		vm.setVappId(bareId(object.get("parent")));
		vm.setName(text(object, "name"));
		vm.setDescription(text(object, "description"));
		vm.setDeployed(Boolean.TRUE.equals(object.get("deployed")));
		vm.setStatus(number(object, "status"));
		vm.setOperatingSystem(text(object, "operatingSystem"));
		@SuppressWarnings("unchecked")
		List<String> networks = (List<String>) object.get("networkConnections");
		vm.setNetworkConnections(networks);
		return vm;
	}
}
