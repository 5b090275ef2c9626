/*
 * Gets and sets controller options with the "options-get" and "options-set" calls, rejecting
 * cluster sessions and empty names or values. It builds on these to make sure snapvault is enabled
 * and that a host is granted snapvault access.
 */
package com.melrotra.dp.xsb.netappprovider.ontap.impl;

import com.melrotra.dp.xsb.netappprovider.NetappSession;
import com.melrotra.dp.xsb.netappprovider.exception.NetappClusteredException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappInvalidInputException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappONTAPINoEntException;

import netapp.manage.NaElement;

public class NetappOptionsImpl {
	private NetappSessionImpl session;

	public NetappOptionsImpl(NetappSession session) {
		this.session = (NetappSessionImpl) session;
	}

	public String get(String name) {
		if (session.isCluster()) {
			throw new NetappClusteredException();
		}
		if (name == null || name.isEmpty()) {
			throw new NetappInvalidInputException();
		}
		return getImpl(name);
	}

	public void set(String name, String value) {
		if (session.isCluster()) {
			throw new NetappClusteredException();
		}
		if (name == null || name.isEmpty() || value == null || value.isEmpty()) {
			throw new NetappInvalidInputException();
		}
		setImpl(name, value);
	}

	private String getImpl(String name) {
		NaElement cmd = new NaElement("options-get");
		cmd.addNewChild("name", name);
		NaElement result = session.callAPI(cmd);
		return result.getChildContent("value");
	}

	private void setImpl(String name, String value) {
		NaElement cmd = new NaElement("options-set");
		cmd.addNewChild("name", name);
		cmd.addNewChild("value", value);
		session.callAPI(cmd);
	}
	
	/**
	 * A missing option (NetappONTAPINoEntException) counts as disabled. The option is written only
	 * when the current value is not "on", ignoring case.
	 */
	public void setSnapvaultEnable() {
		boolean snapvaultEnabled = false;
		try {
			if ("on".equalsIgnoreCase(get("snapvault.enable"))) {
				snapvaultEnabled = true;
			}
		}
		catch (NetappONTAPINoEntException e) {
		}
		if (!snapvaultEnabled) {
			set("snapvault.enable", "on");
		}
	}

	/**
	 * Leaves access unchanged when it is already "all" or the host is already listed, and sets
	 * "all" when hostName is "all". For example, "host=a,b" with "c" becomes "host=a,b,c", "b"
	 * changes nothing, and a missing or host-less value becomes "host=c".
	 */
	public void setSnapvaultAccess(String hostName) {
		String value = null;
		if (hostName == null || hostName.isEmpty()) {
			return;
		}
		try {
			value = get("snapvault.access");
		}
		catch (NetappONTAPINoEntException e) {
		}
		if ("all".equalsIgnoreCase(value)) {
			return;
		}
		if ("all".equalsIgnoreCase(hostName)) {
			set("snapvault.access", "all");
			return;
		}
		// Everything after the first "host=" is split on commas and compared with exact,
		// case-sensitive matching.
		if (value != null && value.contains("host=")) {
			String hosts = value.substring(value.indexOf("host=") + "host=".length());
			String[] hostItems = hosts.split(",");
			for (String item : hostItems) {
				if (hostName.equals(item)) {
					return;
				}
			}
			set("snapvault.access", value + "," + hostName);
		}
		else {
			set("snapvault.access", "host=" + hostName);
		}
	}
}
