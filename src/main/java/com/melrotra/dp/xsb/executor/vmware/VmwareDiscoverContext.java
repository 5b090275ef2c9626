package com.melrotra.dp.xsb.executor.vmware;

import com.melrotra.dp.xsb.commons.policy.JobContext;
import com.melrotra.dp.xsb.persistence.dto.NodeDTO;
import com.melrotra.dp.xsb.val.VMHost;
import com.melrotra.dp.xsb.val.VirtualizationProvider;
import com.melrotra.dp.xsb.val.VirtualizationProviderFactory;

import java.util.Collections;
import java.util.Map;

/**
 * Task context for VMware discovery; holds the connection to the vCenter and the host and node being discovered.
 * Call close() at the end of execution to release the provider.
 */
public class VmwareDiscoverContext extends VmwareContext {

    private static final String PROVIDER_TYPE = "VMWARE";
    private VirtualizationProviderFactory providerFactory;
    private VirtualizationProvider vmwareProvider;
    //store for accessing VMHOST info in a later step.
    private VMHost theVmHost;
    private NodeDTO theNodeDTO;
    
    /**
     * Connects to the vCenter immediately; any failure from the factory propagates out of the
     * constructor.
     */
    public VmwareDiscoverContext(NodeDTO vcenter, VirtualizationProviderFactory provider, JobContext jobContext) {
    	super(jobContext);
        providerFactory = provider;
		final Map<String, String> options = Collections.emptyMap();
        String user = vcenter.getUserName();
        String password = vcenter.getPassword();
        int port = vcenter.getPortNumber();
        String host = vcenter.getNodeAddress();
        vmwareProvider = providerFactory.getVirtualizationProvider(PROVIDER_TYPE, host, port, user, password, options);
    }
    
    public VirtualizationProvider getVmProvider() {
    	return vmwareProvider;
    }

	public void setVmHost(VMHost host) {
		theVmHost = host;
	}

	public VMHost getVmHost() {
		return theVmHost;
	}

	public void setNodeDTO(NodeDTO dto) {
		theNodeDTO = dto;
	}

	public NodeDTO getNodeDTO() {
		return theNodeDTO;
	}

    /**
     * After close(), getVmProvider() returns null and a second close() throws
     * NullPointerException.
     */
    public void close() {
        vmwareProvider.destroy();
        vmwareProvider = null;
    }
}
