package com.melrotra.dp.xsb.deploy.vmware;

import com.melrotra.dp.xsb.deploy.DeployerFactory;
import com.vmware.vim25.GuestProcessInfo;
import com.vmware.vim25.NamePasswordAuthentication;
import com.vmware.vim25.mo.GuestOperationsManager;
import com.vmware.vim25.mo.ServiceInstance;
import com.vmware.vim25.mo.VirtualMachine;

import java.net.URL;
import java.util.Map;

/**
 * Stands in for the agent deployment library's VMware deployer (see DeployerFactory): it signs in
 * to the vCenter of the options (vCenterURL, vCenterUsername, vCenterPassword), finds the VM by its
 * uuid, and runs guest operations in it as the guest user.
 */
public class VmwareDeployer {

	private final ServiceInstance serviceInstance;
	private final Guest vm;

	public VmwareDeployer(DeployerFactory.OSType osType, String userName, String password, Map<String, String> options)
			throws Exception {
		serviceInstance = new ServiceInstance(new URL(options.get("vCenterURL")), options.get("vCenterUsername"),
				options.get("vCenterPassword"), true);
		VirtualMachine virtualMachine = (VirtualMachine) serviceInstance.getSearchIndex().findByUuid(null, options.get("uuid"), true);
		if (virtualMachine == null) {
			close();
			throw new Exception("No VM with uuid " + options.get("uuid"));
		}
		NamePasswordAuthentication auth = new NamePasswordAuthentication();
		auth.setUsername(userName);
		auth.setPassword(password);
		vm = new Guest(serviceInstance.getGuestOperationsManager(), virtualMachine, auth);
	}

	public Guest getVm() {
		return vm;
	}

	public void close() {
		serviceInstance.getServerConnection().logout();
	}

	/** The guest system of one VM, reached with the guest user's credentials. */
	public static class Guest {
		private final GuestOperationsManager manager;
		private final VirtualMachine virtualMachine;
		private final NamePasswordAuthentication auth;

		Guest(GuestOperationsManager manager, VirtualMachine virtualMachine, NamePasswordAuthentication auth) {
			this.manager = manager;
			this.virtualMachine = virtualMachine;
			this.auth = auth;
		}

		public GuestProcessInfo[] getGuestProcesses() throws Exception {
			return manager.getProcessManager(virtualMachine).listProcessesInGuest(auth, null);
		}
	}
}
