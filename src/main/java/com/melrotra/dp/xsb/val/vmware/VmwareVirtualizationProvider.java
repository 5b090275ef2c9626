package com.melrotra.dp.xsb.val.vmware;

import com.melrotra.dp.xsb.val.VMGuest;
import com.melrotra.dp.xsb.val.VMHost;
import com.melrotra.dp.xsb.val.VMHostInfo;
import com.melrotra.dp.xsb.val.VirtualizationProvider;
import com.melrotra.dp.xsb.val.VirtualizationProviderInfo;
import com.vmware.vim25.mo.HostSystem;
import com.vmware.vim25.mo.ManagedEntity;
import com.vmware.vim25.mo.VirtualMachine;

import java.util.Map;

import org.springframework.context.MessageSource;

/**
 * This class provides implementation for VMWare VI API (aka Virtualization)
 */

public class VmwareVirtualizationProvider implements VirtualizationProvider {

	/**
	 * version of the interface
	 */
	private static final String INTERFACE_VERSION = "1.0";

	/**
	 * Message source for locale based string resources
	 */
	private MessageSource msgRes;
		
	/**
	 * ViConnection object
	 */
	private ViConnection viConn;

	/**
	 * Constructor VmwareVirtualizationProvider.
	 * 
	 * @param viConn
	 */
	public VmwareVirtualizationProvider(ViConnection viConn) {
		this.viConn = viConn;
	}

	/**
	 * Destroy Method calls the connection's disconnect method
	 */
	public void destroy() {
		viConn.disconnect();
	}

	/**
	 * Called by the Spring framework to set the message resource bundle
	 * 
	 * @param msgRes
	 */
	public void setMsgRes(MessageSource msgRes) {
		this.msgRes = msgRes;
	}

	/**
	 * Virtualization Provider Information.
	 * 
	 * @return com.melrotra.dp.xsb.val.
	 *         VirtualizationProviderInfo
	 */
	public VirtualizationProviderInfo getProviderInfo() {
		return viConn.getProviderInfo();
	}

	/**
	 * Method to return the Unique ID of the VirtualServer Instance.
	 * 
	 * @return java.lang .String
	 */
	public String getUniqueID() {
		return viConn.getUuid();
	}

	/**
	 * Implemented the getVersion method of VirtualizationProvider
	 * 
	 * @return java.lang .String
	 */
	public String getVersion() {
		return INTERFACE_VERSION;
	}

	/**
	 * @return com.melrotra.dp.xsb.val. VMHost[]
	 */
	public VMHost[] getVMHosts(Map<String, String> xOpts) {

		ManagedEntity[] hSystems = viConn.getVMObjects("HostSystem");
		return ViApiUtilities.getVMHostObjects(hSystems, msgRes);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.melrotra.dp.xsb.val.VirtualizationProvider#getVMHost(java.
	 * lang.String, java.util.Map)
	 */
	public VMHost getVMHost(String hostName, Map<String, String> xOpts) {
		HostSystem hostSystem = (HostSystem) viConn.getVMObject("HostSystem", hostName);
		VMHost vmHost = null;
		if(hostSystem != null){
			vmHost= ViApiUtilities.createVMHostObject(hostSystem, msgRes);
		}
		return vmHost;
	}

	/**
	 * Implemented the getVMs method of VirtualizationProvider
	 * 
	 * @return com.melrotra.dp.xsb.val. VMGuest[]
	 */
	public VMGuest[] getVMs(Map<String, String> xOpts) {

		ManagedEntity[] virtualMachines = viConn.getVMObjects("VirtualMachine");
		return ViApiUtilities.getVMGuestObjects(virtualMachines, msgRes);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.melrotra.dp.xsb.val.VirtualizationProvider#getVM(java.lang
	 * .String, java.util.Map)
	 */
	public VMGuest getVM(String guestName, Map<String, String> xOpts) {
		VirtualMachine vm = (VirtualMachine) viConn.getVMObject("VirtualMachine", guestName);
		VMGuest vmGuest = null;
		if (vm != null) {
			vmGuest = ViApiUtilities.createVMGuestObject(vm, msgRes);
		}
		return vmGuest;
	}
	
	/**
	 * Method to return the VM Host information.
	 * 
	 * @return com.melrotra.dp.xsb.val.VMHostInfo
	 */
	
	public VMHostInfo getHostInfo(){
		
	VMHostInfoImpl vmhostInfo = new VMHostInfoImpl(viConn.getHostName());
	vmhostInfo.setHostInfo(viConn.getAboutInfo());
	return vmhostInfo;
	
	}
	

}
