/*
 * Prepares the context for discovering one ESX host. beforeExecution loads the host node and
 * resolves the node it connects through: the managing node when one is set, otherwise the host
 * itself. It opens a VmwareDiscoverContext on that node, attaches the host node and the VMHost
 * looked up by the host's address, and sets VMLUN_DISCOVER as the step type. afterExecution closes
 * that context, so it needs a prior beforeExecution on the same instance; prototype scope gives
 * each task its own instance and context.
 */
package com.melrotra.dp.xsb.executor.vmware;

import com.melrotra.dp.xsb.commons.policy.JobContext;
import com.melrotra.dp.xsb.commons.policy.JobParameters;
import com.melrotra.dp.xsb.commons.policy.JobTaskContext;
import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.executor.task.TaskExecutor;
import com.melrotra.dp.xsb.persistence.dao.NodeDAO;
import com.melrotra.dp.xsb.persistence.dto.NodeDTO;
import com.melrotra.dp.xsb.val.VMHost;
import com.melrotra.dp.xsb.val.VirtualizationProviderFactory;

import java.util.Collections;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("discoverHostTask")
@Scope("prototype")
public class HostDiscoverTaskExecutor implements TaskExecutor
{
    /** Task context. */
    private VmwareDiscoverContext taskContext;

	/** Node data access object. */
	@Autowired
	private NodeDAO nodeDAO;

    /** Virtualization Provider factory. */
    @Autowired
    private VirtualizationProviderFactory providerFactory;

	/**
	 * public constructor.
	 */
	public HostDiscoverTaskExecutor()
	{

	}

	/*
	 * {@inheritDoc}
	 * @see com.melrotra.dp.xsb.executor.task.TaskExecutor#beforeExecution(com.melrotra.dp.xsb.commons.policy.JobParameters, com.melrotra.dp.xsb.commons.policy.JobContext)
	 */
    @Override
	public JobTaskContext beforeExecution(JobParameters jobParams, JobContext jobContext)
	{
    	NodeDTO hostNode = nodeDAO.read(jobParams.getNode());
    	NodeDTO vcenter = hostNode;
    	// When no managing node id is set, the host node itself serves as the connection target.
    	if (hostNode.getVmHostNodeId() != null)
    		vcenter = nodeDAO.read(hostNode.getVmHostNodeId());
		// The context is built on the managing node, not on the host.
		taskContext = new VmwareDiscoverContext(vcenter, providerFactory, jobContext);
		taskContext.setStepExecutorType(VmwareChunkExecutorInstanceFactory.AcceptType.VMLUN_DISCOVER.name());
		// The host node is recorded separately so later steps work on the host, not on the
		// connection node.
		taskContext.setNodeDTO(hostNode);
		// Find the VM Host
		Map<String, String> xOpts = Collections.emptyMap();
		// An empty immutable map passes no extra lookup options.
		VMHost esxhost = taskContext.getVmProvider().getVMHost(hostNode.getNodeAddress(), xOpts);
		this.taskContext.setVmHost(esxhost);
		return taskContext;
	}

	/*
	 * {@inheritDoc}
	 * @see com.melrotra.dp.xsb.executor.task.TaskExecutor#afterExecution(com.melrotra.dp.xsb.commons.policy.JobParameters, com.melrotra.dp.xsb.commons.policy.XSBStatus)
	 */
	@Override
	public void afterExecution(JobParameters jobParams, XSBStatus status)
	{
		// Releases the context opened in beforeExecution, which must have run first or this
		// dereferences null.
		taskContext.close();
	}
}
