/*
 * Splits a policy job into one discover job per node definition in that policy. decompose reads
 * the definitions and returns an empty list when there are none. Otherwise it copies the incoming
 * JobParameters for each node and gives the copy an instance id built from the parent instance id
 * and the node id. It then picks the job name and executor type from the node type and marks the
 * copy as a DISCOVER task bound to that node. Without @Scope the bean is a Spring singleton, and
 * it holds only injected collaborators, no per-call state.
 */
package com.melrotra.dp.xsb.executor.vmware;

import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.commons.policy.JobParameters;
import com.melrotra.dp.xsb.executor.decompose.DecomposeExecutor;
import com.melrotra.dp.xsb.executor.vmware.messages.LogMessages;
import com.melrotra.dp.xsb.persistence.dao.PolicyDAO;
import com.melrotra.dp.xsb.persistence.dto.JobTaskDTO;
import com.melrotra.dp.xsb.persistence.dto.NodeDTO;
import com.melrotra.dp.xsb.persistence.dto.NodePolicyDefinition;
import com.melrotra.dp.xsb.persistence.dto.PolicyDTO;
import com.melrotra.dp.xsb.persistence.dto.PolicyDefinition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("decomposeTask")
public class DecomposeTaskExecutor implements DecomposeExecutor
{
	/** logging instance. */
	private static final Logger logger = LoggerFactory.getLogger(DecomposeTaskExecutor.class) ;

	/** instanceID format for next job. */
	private static final String NODE_LOGICID_FMT = "%s.node%d";

	/** job name for discover node. */
	private static final String HOST_DISCOVER_JOB = "basicTripleStepJob";
	/**
	 * vCenter nodes run a one-step job, while ESX hosts run the three-step job named above.
	 */
	private static final String VCENTER_DISCOVER_JOB = "basicOneStepJob";

	/** task name for discover node. */
	private static final String VMHOST_DISCOVER_TASK = "VM_DISCOVER_HOST";
	/**
	 * These values go into the executor type, while the job name constants above go into the task
	 * name.
	 */
	private static final String VCENTER_DISCOVER_TASK = "VM_DISCOVER_VCENTER";

	
	/** messageSource. */
    @Autowired
    private EnumMessageSource messageSource;

    /** policy data access. */
    @Autowired
    private PolicyDAO policyDAO;

    /**
     * public constructor.
     */
	public DecomposeTaskExecutor()
	{
	}
	
	/*
	 * {@inheritDoc}
	 */
	@Override
	public List<JobParameters> decompose(JobParameters jobParams)
	{
    	List<PolicyDefinition> defs = policyDAO.listDefinitions(jobParams.getPolicyId());
    	// A null list from the DAO is treated the same as an empty one.
    	int num = (defs == null ) ? 0 : defs.size();
    	if (num == 0)
    		return Collections.emptyList();
    	//get policy info for logging.
    	PolicyDTO policy = policyDAO.read(jobParams.getPolicyId());
    	// The policy is read only for its name in log messages, so the policy record must be
    	// readable whenever definitions exist.
    	logger.info(messageSource.getMessage(
    			XSBEnv.getLogLocale(), 
    			LogMessages.START_RESOLUTION, 
    			new Object[] {jobParams.getJobId().toString(), jobParams.getTaskId().toString(), policy.getPolicyName()} ));
		// Presized to the definition count because exactly one job is added per definition.
		List<JobParameters> nextJobs = new ArrayList<JobParameters>( num);
		for (PolicyDefinition nodedef : defs )
		{
			// Starts from a copy of the parent parameters, so any field not overwritten below is
			// inherited unchanged.
			JobParameters jp = new JobParameters(jobParams);
			//create next job information for this node.
			NodePolicyDefinition def = (NodePolicyDefinition) nodedef ;
			// The cast assumes every definition of this policy is a NodePolicyDefinition; any
			// other kind throws ClassCastException.
			NodeDTO nDTO = def.getDefinition();
			String node = nDTO.getNodeName();
	    	logger.info(messageSource.getMessage(
	    			XSBEnv.getLogLocale(), 
	    			LogMessages.ADD_NODE, 
	    			new Object[] {node, policy.getPolicyName()} ));

            // Example: parent instance "job7" and node id 12 give "job7.node12".
            String logicID = String.format( NODE_LOGICID_FMT,jobParams.getInstanceId(),nDTO.getNodeId());
			//set job information.
			jp.setInstanceId(logicID);
			// The type match ignores case; any other type gets neither branch and keeps the task
			// name and executor type copied from the parent.
			if ("VMWARE".equalsIgnoreCase(nDTO.getType()))
			{
				jp.setTaskName(VCENTER_DISCOVER_JOB);
				jp.setExecutorType(VCENTER_DISCOVER_TASK);
			}
			else if ("ESXHOST".equalsIgnoreCase(nDTO.getType()))
			{
				jp.setTaskName(HOST_DISCOVER_JOB);
				jp.setExecutorType(VMHOST_DISCOVER_TASK);
			}
			// The parameter uses getName(), while the log message above uses getNodeName().
			jp.setParameter("NodeName", ((NodePolicyDefinition) nodedef).getDefinition().getName());
			jp.setTaskType(JobTaskDTO.JobTaskType.DISCOVER.name());
			jp.setNode(nDTO.getNodeId());
			nextJobs.add(jp);
		}
		// Jobs are returned in the same order as the definitions.
		return nextJobs;
	}

}
