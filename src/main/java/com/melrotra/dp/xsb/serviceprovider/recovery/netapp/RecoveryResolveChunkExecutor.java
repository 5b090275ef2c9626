/*
 * Resolves a NetApp recovery policy into a single recovery task for the job. The chunk carries
 * exactly one item: next hands out a placeholder until process has loaded the shared
 * NetAppJobContext from the task context. process parses the policy and stores it on that context,
 * along with the subpolicy type and option flags, and consume builds the task parameters from what
 * was stored. The calls must run in the order beforeExecution, next, process and then consume,
 * because consume reads the context that process set.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.netapp;

import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.job.JobTaskParameters;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.job.executor.ChunkExecutor;
import com.melrotra.dp.xsb.serviceprovider.commons.exception.InvalidPolicyDefinitionException;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.messages.LogMessages;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/*
 * Class responsible for policy resolution for scheduling and executing jobs/tasks
 */
@Component("RECOVERY_NETAPP_recoveryResolveChunkExecutor")
@Scope("prototype")
public class RecoveryResolveChunkExecutor implements ChunkExecutor {
	private static final Logger logger = LoggerFactory.getLogger(RecoveryResolveChunkExecutor.class);
	
	@Autowired
	private EnumMessageSource messageSource;
	
	/**
	 * taskContext and jobsessionId come from beforeExecution; vnjc stays null until process runs.
	 */
	private TaskContext taskContext;
	private Long jobsessionId;
	private NetAppJobContext vnjc;
	
	
	/* (non-Javadoc)
	 *
	 * implements ChunkExecutor behavior
	 *
	 */
	public void beforeExecution(TaskContext context) {
		this.taskContext = context;
		jobsessionId = context.getSessionId();
	}
	
	
	/* (non-Javadoc)
	 *
	 * implements ChunkExecutor behavior
	 *
	 */
	public Object next() {
		// handle only once
		if (vnjc == null) {
			// The placeholder item itself carries no data; once process has set vnjc, next returns
			// null and the chunk ends.
			return new Object();
		}
		return null;
	}
	
	
	/* (non-Javadoc)
	 *
	 * implements ChunkExecutor behavior
	 *
	 */
	public Object process(Object item) {
		
		// Fetches the job-level context that the job executor attached to the session.
		vnjc = NetAppJobContext.getContext(taskContext);
						
		// basic validation of source policy
		parsePolicy();
		
		fillContext();
				
		return item;
	}
	
	
	/**
	 * A parse failure is logged with a localised prefix and then rethrown, so a policy is stored
	 * on the context only when parsing succeeds.
	 */
	private void parsePolicy() {
		PolicySpec policy = null;
		try {
			policy = PolicySpec.parse(taskContext.getJobsessionContext(), messageSource);
		}
		catch (InvalidPolicyDefinitionException e) {
			String errmsg = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_INVALID_POLICY_DEFN) +
					" " + e.getMessage();
			LogUtil.jobLog(logger, errmsg);
			throw e;
		}
		vnjc.setPolicy(policy);
	}
	
	
	private void fillContext() {
		PolicySpec policy = vnjc.getPolicy();
		// Only the first subpolicy is used; its type is matched without regard to case, and any
		// unmatched type becomes INVALID.
		PolicySpec.Subpolicy subpolicy = policy.getSubpolicy().get(0);
		if ("IA_VOL".equalsIgnoreCase(subpolicy.getType())) {
        	vnjc.setType(NetAppJobContext.Type.IAV);
        }
        else if ("IA_LUN".equalsIgnoreCase(subpolicy.getType())) {
        	vnjc.setType(NetAppJobContext.Type.IAL);
        }
        else if ("RESTORE_VOL".equalsIgnoreCase(subpolicy.getType())) {
        	vnjc.setType(NetAppJobContext.Type.RV);
        }
        else if ("RESTORE_FILE".equalsIgnoreCase(subpolicy.getType())) {
        	vnjc.setType(NetAppJobContext.Type.RF);
        }
        else if ("MANAGE_MIRROR".equalsIgnoreCase(subpolicy.getType())) {
        	vnjc.setType(NetAppJobContext.Type.MM);
        }
        else {
        	vnjc.setType(NetAppJobContext.Type.INVALID);
        }
		
		PolicySpec.Subpolicy.Option options = subpolicy.getOption();
		
        // When options are present, the flags are copied across; make-permanent is chosen in the
        // order enabled, disabled, user, and IR is set only when none of the three is true. For
        // example, with enabled true the value is ENABLED and IR is left untouched.
        if (options != null) {
        	vnjc.setAutoCleanup(options.isAutoCleanUp());
        	vnjc.setOverwrite(options.isOverwrite());
        	vnjc.setAllowsessoverwrite(options.isAllowsessoverwrite());
        	vnjc.setAutocleanafterpost(options.isAutocleanafterpost());
        	vnjc.setContinueonerror(options.isContinueonerror());
        	
        	vnjc.setAll2one(options.isAll2one());
        	if (options.isMakePermenantEnabled()) {
        		vnjc.setMakePermanent(NetAppJobContext.MakePermanent.ENABLED);
        	}
        	else if (options.isMakePermenantDisabled()) {
        		vnjc.setMakePermanent(NetAppJobContext.MakePermanent.DISABLED);
        	}
        	else if (options.isMakePermenantUser()) {
        		vnjc.setMakePermanent(NetAppJobContext.MakePermanent.USER);
        	}
        	else {
        		vnjc.setIR(options.isIR());
        	}
        	vnjc.setAutoMountNFS(options.isAutoMountNFS());
        	vnjc.setUseSourceName(options.isUseSourceName());
    	}
        else {
        	// Without options, autoCleanup and allowsessoverwrite default to true and the other
        	// four flags to false; overwrite, continueonerror, autocleanafterpost and
        	// makePermanent are not set here.
        	vnjc.setAutoCleanup(true);
        	vnjc.setAllowsessoverwrite(true);
        	
        	// Set by default
        	vnjc.setAll2one(false);
        	vnjc.setIR(false);
        	vnjc.setAutoMountNFS(false);
        	vnjc.setUseSourceName(false);
        }
        
        PolicySpec.Subpolicy.Destination dest = subpolicy.getDestination();
        // Any target at all marks the target as specified, whatever its resource type.
        if (dest != null) {
        	PolicySpec.Subpolicy.Destination.Target target = dest.getTarget();
        	if (target != null) {
        		vnjc.setTargetSpecified(true);
        		if (target.getResourceType().equalsIgnoreCase("netapp") || target.getResourceType().equalsIgnoreCase("vserver")) {
        			// nothing to do here
                }
        	}
        }

        if (vnjc.isIAV()) {
        	LogUtil.jobLog(logger, "Job subpolicy type - IA volume");
        }
        else if (vnjc.isIAL()) {
        	LogUtil.jobLog(logger, "Job subpolicy type - IA LUN");
        }
        else if (vnjc.isRV()) {
        	LogUtil.jobLog(logger, "Job subpolicy type - Restore volume");
        }
        else if (vnjc.isRF()) {
        	LogUtil.jobLog(logger, "Job subpolicy type - Restore file");
        }
        else if (vnjc.isMM()) {
        	LogUtil.jobLog(logger, "Job subpolicy type - Manage mirror");
        }
        else {
        	LogUtil.jobLog(logger, "Job subpolicy type - Invalid");
        }
        
        // log Recovery Point ID
		LogUtil.jobLog(logger, "Recovery point href = (" + policy.getSource().get(0).getVersion().getHref() + ")");        
	}
	

	/* (non-Javadoc)
	 *
	 * implements ChunkExecutor behavior
	 *
	 */
	public List<JobTaskParameters> consume(Object item) {
		// Always returns one parameter set with weight 1 and resource id "<session>_1"; for
		// example, session 88 gives "88_1".
		final List<JobTaskParameters> jobParams = new ArrayList<JobTaskParameters>();
		final JobTaskParameters jp = new JobTaskParameters();
		jp.setJobsessionId(jobsessionId);
		jp.setResourceId(jobsessionId + "_" + 1);  // 1 based
		jp.setWeight(1);
		
		// Only IA volume, restore volume and restore file set a task type, name and executor; for
		// other types the list holds a parameter set with only session, resource and weight filled
		// in.
		if (vnjc.isIAV()) {
			LogUtil.jobLog(logger, "Resolved policy to (IA_VOL): IA Volume");
			jp.setTaskType(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_TASK_NAME_IA_VOL_START));
			jp.setTaskName("basicOneStepJob");
			jp.setTaskExecutorType("RECOVERY_NETAPP_IA_VOL_RECOVERY_TASK");
		}
		else if (vnjc.isRV()) {
			LogUtil.jobLog(logger, "Resolved policy to (RESTORE_VOL): Restore Volume");
			jp.setTaskType(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_TASK_NAME_RV_START));
			jp.setTaskName("basicOneStepJob");
			jp.setTaskExecutorType("RECOVERY_NETAPP_RV_RECOVERY_TASK");
		}
		else if (vnjc.isRF()) {
			LogUtil.jobLog(logger, "Resolved policy to (RESTORE_FILE): Restore File");
			jp.setTaskType(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_TASK_NAME_RF_START));
			jp.setTaskName("basicOneStepJob");
			jp.setTaskExecutorType("RECOVERY_NETAPP_RF_RECOVERY_TASK");
		}
				
		jobParams.add(jp);
		return jobParams;
	}
	
	
	/* (non-Javadoc)
	 *
	 * implements ChunkExecutor behavior
	 *
	 */
	public void afterExecution(XSBStatus status) {		
	}

}
