/*
 * Lists the ESX hosts of one vCenter node and turns each into a follow-on host discovery task, as
 * a chunk executor driven through beforeExecution, next, process, consume and afterExecution.
 * beforeExecution must run first, because jobparams is read by every later step. The first next()
 * reads the vCenter node, connects the provider, lists and filters the hosts, and records stale
 * host nodes; later calls just poll the queue. process() creates or updates the host's NodeDTO,
 * consume() makes one task from it, and afterExecution() deletes the stale nodes and releases the
 * provider.
 */
package com.melrotra.dp.xsb.executor.vmware;

import com.melrotra.dp.xsb.commons.ResourceProperties;
import com.melrotra.dp.xsb.commons.XSBInvalidJobSelectionException;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.commons.policy.JobParameters;
import com.melrotra.dp.xsb.commons.policy.JobTaskContext;
import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.executor.chunk.ChunkExecutor;
import com.melrotra.dp.xsb.executor.vmware.messages.LogMessages;
import com.melrotra.dp.xsb.persistence.dao.NodeDAO;
import com.melrotra.dp.xsb.persistence.dao.PolicyDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dto.JobTaskDTO;
import com.melrotra.dp.xsb.persistence.dto.NodeDTO;
import com.melrotra.dp.xsb.persistence.dto.PolicyDTO;
import com.melrotra.dp.xsb.persistence.dto.PolicyDefinition;
import com.melrotra.dp.xsb.persistence.dto.Selection;
import com.melrotra.dp.xsb.val.VMHost;
import com.melrotra.dp.xsb.val.VirtualizationProvider;
import com.melrotra.dp.xsb.val.VirtualizationProviderFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * This class executes the 1st step of VMware discovery.  It enumerates the VMware hosts.
 * For each host, consume() returns one discovery task, which is assigned its own task instance id.
 */
@Component(value = "vmHostDiscover")
@Scope(value = "prototype")
public class VmHostDiscoverExecutor implements ChunkExecutor {
	private final static Logger logger = LoggerFactory.getLogger(VmHostDiscoverExecutor.class);
	private static final String PROVIDER_TYPE = "VMWARE";
	private static final String VMHOST_TASK_NAME = "basicTripleStepJob";
    private final static  String PROPERTY_HOST_INFO = "host_info";
    /**
     * Format of the task instance id of the discovery task for a host.
     */
    final private static String HOST_INSTANCE_FMT = "%s.node%d";
	@Autowired
	private NodeDAO nodeDAO;
	@Autowired
	private VirtualizationProviderFactory providerFactory;
    @Autowired
    private PolicyDAO policyDAO;

    @Autowired
    private EnumMessageSource messageSource;

    /**
     * Set by connectVcenter() during the first next(); stays null if next() never ran, which
     * afterExecution() checks before destroying it.
     */
    private VirtualizationProvider vmwareProvider;
    /**
     * List of the configured hosts still to be processed.
     */
    private LinkedList<VMHost> vmHosts;

    /**
     * array of hosts that need to be deleted.
     */
    private List<Object> nodesForDeletion;

    /**
     * Source of the vCenter node id, policy name and instance id; each task built in consume()
     * starts as a copy of it.
     */
    private JobParameters jobparams;
    /**
     * Read in next() before the policy lookup, since getPolicyDefinition() matches definitions
     * against this node's name.
     */
    private NodeDTO vcenter;

    public void beforeExecution(JobParameters params, JobTaskContext context) {
        jobparams = params;
    }

	/**
	 * Builds the provider from the vCenter node's stored address, port and credentials, with no
	 * extra options.
	 */
	private void connectVcenter(NodeDTO vcenter) {
		Map<String, String> options = Collections.emptyMap();
        String user = vcenter.getUserName();
        String password = vcenter.getPassword();
        int port = vcenter.getPortNumber();
        String host = vcenter.getNodeAddress();
        vmwareProvider = providerFactory.getVirtualizationProvider(PROVIDER_TYPE, host, port, user, password, options);
    }

    public Object next() {
        // One-time setup: populateHostsForIndexing() either assigns vmHosts or throws, so later
        // calls skip this block.
        if (vmHosts == null) {
            vcenter = nodeDAO.read(jobparams.getNode());
            connectVcenter(vcenter);
            @SuppressWarnings("unchecked")
			Map<String, String> opts = Collections.emptyMap();
            VMHost[] hosts = vmwareProvider.getVMHosts(opts);
            String[] hostNames = getHostNames(hosts);
            // Filters the hosts by the policy definition for this vCenter; throws
            // XSBInvalidJobSelectionException if selections exist but none match.
            populateHostsForIndexing(hosts, getPolicyDefinition());
            // Compares the names of stored nodes for this vCenter with the names just reported;
            // the entries returned are what deletehosts() removes in afterExecution().
            nodesForDeletion = VmwareDiscoverUtility.getObjectDiffBasedOnName(getKeyValueForComparison(nodeDAO.listVmsForHost(vcenter.getNodeId())), hostNames);
        }
        // poll() returns null once the queue is empty, ending the item loop.
        return vmHosts.poll();

    }

    /**
     * Looks the host up by name; if no node exists, builds a new ESXHOST node tied to the vCenter.
     * Either way the node's properties are replaced with the current host info as JSON before it
     * is saved.
     */
    public Object process(Object item) {
        VMHost host = (VMHost) item;
        logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ADD_HOST, new Object[]{host.getHostInfo().getName()}));
        boolean createNew = false;
        NodeDTO nodeDTO = null;
        try {
            //NodeDTO exists.
            nodeDTO = nodeDAO.readByName(host.getHostInfo().getName());
        } catch (XSBRecordDoesNotExistException e) {
            // no node for this host yet; create a new one.
            nodeDTO = new NodeDTO();
            nodeDTO.setNodeName(host.getHostInfo().getName());
            nodeDTO.setNodeAddress(host.getHostInfo().getName());
            nodeDTO.setHostId(host.getHostInfo().getUuid());
            nodeDTO.setType("ESXHOST");
            // Links the new host node to the vCenter node of this job.
            nodeDTO.setVmHostNodeId(jobparams.getNode());
            nodeDTO.setAutoAddedEntity(true);
            createNew = true;
        }
        ResourceProperties properties = new ResourceProperties();
        properties.setProperty(PROPERTY_HOST_INFO, host.getHostInfo());
        // Replaces any properties the existing node had.
        nodeDTO.setProperties(properties.serializeAsJSON());
        Long id;
        if (createNew) {
            id = nodeDAO.create(nodeDTO);
            // Re-read after create so the returned DTO carries the generated node id that
            // consume() puts into the next task.
            nodeDTO = nodeDAO.read(id);
        } else {
            nodeDAO.update(nodeDTO);
        }
        return nodeDTO;
    }

    public List<JobParameters> consume(Object item) {
        NodeDTO vmHostDTO = (NodeDTO) item;
        JobParameters nexttask = new JobParameters(jobparams);
        Long vmHostId = vmHostDTO.getNodeId();
        // With instance id "job7" and host node id 42 this gives "job7.node42", a distinct
        // instance id per host.
        String newinstance = String.format(HOST_INSTANCE_FMT, jobparams.getInstanceId(), vmHostId);
        nexttask.setInstanceId(newinstance);
        nexttask.setTaskName(VMHOST_TASK_NAME);
        nexttask.setTaskType(JobTaskDTO.JobTaskType.DISCOVER.name());
        nexttask.setNode(vmHostId); // This enable it to get the individual vm host from nodeDTO table.
        nexttask.setParameter("NodeName", vmHostDTO.getNodeName());
        // Cleared because the follow-on task targets a host node, not a volume.
        nexttask.setVolume(null);
        nexttask.setExecutorType(VmwareTaskExecutorInstanceFactory.AcceptType.VM_DISCOVER_HOST.name());
        List<JobParameters> tasks = new ArrayList<JobParameters>(1);
        tasks.add(nexttask);
        return tasks;
    }

    /**
     * Deletes stale nodes first, then releases the provider, whatever the status.
     */
    public void afterExecution(JobParameters params, XSBStatus status) {
        deletehosts();
        if (vmwareProvider != null) {
            vmwareProvider.destroy();
        }
        vmwareProvider = null;
    }

    /**
     * This will delete all hosts that are no longer reported by the vCenter.
     */
    private void deletehosts() {
        // Also covers the case where next() never ran and the list was never built.
        if (nodesForDeletion == null || nodesForDeletion.size() == 0) {
            return;
        }
        for (Object ndObject : nodesForDeletion) {
            NodeDTO nd = (NodeDTO) ndObject;
            // now delete the 'deleted nodes' from DB
            try {
                logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.DELETE_HOST, new Object[]{nd.getNodeName()}));
                nodeDAO.delete(nd.getId());
            } catch (Exception e) {
                logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.DELETE_FROM_CATALOG_FAILED, new Object[]{nd.getNodeName()}), e);
            }
        }
    }

    /**
     * This will pull all the host names out into a separate list for use with various list-diff routines.
     */
    private String[] getHostNames(VMHost[] vmHost) {
        // Null or empty input gives an empty array, so the diff still runs.
        if (vmHost == null || vmHost.length == 0) {
            return new String[0];
        }
        String[] names = new String[vmHost.length];
        for (int i = 0; i < vmHost.length; i++) {
            names[i] = vmHost[i].getName();
        }
        return names;
    }


    private PolicyDefinition getPolicyDefinition() {
        // Reads the job's policy and its definitions, and returns the first definition whose name
        // equals the vCenter node name, ignoring case; null means no filtering.
        PolicyDTO policyDTO = policyDAO.readByName(jobparams.getPolicyName());
        List<PolicyDefinition> policyDefs = policyDAO.listDefinitions(policyDTO.getPolicyId());
        for (PolicyDefinition policy : policyDefs) {
            //check if the definition name matches the vcenter node name.
            if (policy.getDefinition().getName().equalsIgnoreCase(vcenter.getNodeName())) {
                return policy;
            }
        }
        return null;
    }

    /**
     * This will create a list of all the vmhosts to index on.
     */
    private void populateHostsForIndexing(VMHost[] hosts, PolicyDefinition def) {
        vmHosts = new LinkedList<VMHost>();
        // With no matching definition or no selections, every reported host is queued.
        if (def == null || def.getSelections().isEmpty()) {
            vmHosts.addAll(Arrays.asList(hosts));
        } else {
            // selections are matched against host names, so populate a map first.
            Map<String, VMHost> hostMap = new HashMap<String, VMHost>();
            if (hosts != null) {
                for (VMHost host : hosts) {
                    // If two hosts share a name, the later one replaces the earlier one.
                    hostMap.put(host.getName(), host);
                }
            }
            //now go thru selections.
            List<Selection> selects = def.getSelections();
            for (Selection sel : selects) {
                // Only "nodeId" selections count, and their values must equal a host name exactly.
                // Example: selections "esx1" and "esx9" against hosts esx1 and esx2 queue only
                // esx1 and log esx9 as invalid.
                if (sel.getSelectType().equals("nodeId")) {
                    if (hostMap.containsKey(sel.getSelectValue().toString())) {
                        vmHosts.add(hostMap.get(sel.getSelectValue().toString()));
                    } else {
                        logger.error(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INVALID_HOST, new Object[]{sel.getSelectValue().toString()}));
                    }
                }
            }
            // Selections existed but none matched a reported host, so the job fails instead of
            // doing nothing.
            if (vmHosts.isEmpty()) {
                // none of the selections matched a discovered host.
                throw new XSBInvalidJobSelectionException(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.HOST_SEL_INVALID, new Object[]{vcenter.getNodeName()}));
            }
        }
    }

    /**
     * Keys stored nodes by name for the diff; on duplicate names the last node is kept.
     */
    private Map<String, Object> getKeyValueForComparison(List<NodeDTO> nodeDTOs) {
        Map<String, Object> nameToObjectMap = new HashMap<String, Object>();
        if (null != nodeDTOs) {
            for (NodeDTO nd : nodeDTOs) {
                nameToObjectMap.put(nd.getNodeName(), nd);
            }
        }
        return nameToObjectMap;
    }
}
