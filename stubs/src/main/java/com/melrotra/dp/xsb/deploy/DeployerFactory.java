package com.melrotra.dp.xsb.deploy;

import com.melrotra.dp.xsb.deploy.vmware.VmwareDeployer;

import java.util.Map;

/**
 * Stands in for the agent deployment library, which reaches into guest systems to install and run
 * the backup agent and does not ship with this back end. Only its VMware deployer is had here: it
 * runs guest operations through the vCenter that the options name.
 */
public class DeployerFactory {

	public enum DeployerType {
		VMWARE
	}

	public enum OSType {
		LINUX, WINDOWS
	}

	public static Object getDeployer(String deployerType, OSType osType, String guestHostName, int port, String userName,
			String password, Map<String, String> options) throws Exception {
		if (!DeployerType.VMWARE.toString().equals(deployerType)) {
			throw new UnsupportedOperationException("No deployer of type " + deployerType + " here");
		}
		return new VmwareDeployer(osType, userName, password, options);
	}

	/** The deployer of a guest reached through its hypervisor (the options name its vCenter and VM). */
	public static Deployer getDeployer(String deployerType, OSType osType, String guestHostName, String userName,
			String password, Map<String, ?> options) throws Exception {
		Map<String, String> values = new java.util.HashMap<String, String>();
		options.forEach((name, value) -> values.put(name, value == null ? null : value.toString()));
		return (Deployer) getDeployer(deployerType, osType, guestHostName, 0, userName, password, values);
	}
}
