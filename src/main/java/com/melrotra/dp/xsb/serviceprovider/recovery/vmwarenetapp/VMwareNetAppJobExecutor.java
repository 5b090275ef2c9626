/*
 * Job executor for this recovery module, registered in Spring under
 * RECOVERY_JOB_EXECUTOR_BEAN_NAME, the name the instance factory reports. It adapts
 * RecoveryJobExecutor to VMwareNetAppJobContext: action lookups go to static methods of
 * VMwareNetAppJobAction, new contexts get ConfigurationProperty.FLEXCLONEPREFIX, and the injected
 * message source reaches contexts through setContextMessageSource. getNotifyJobActions builds its
 * own context to produce a start action for IV and LDIV policies.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp;

import com.melrotra.dp.xsb.serviceprovider.recovery.common.RecoveryContextPersistentObject;
import com.melrotra.dp.xsb.serviceprovider.recovery.common.RecoveryJobAction;
import com.melrotra.dp.xsb.serviceprovider.recovery.common.RecoveryJobExecutor;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.job.JobAction;
import com.melrotra.dp.xsb.persistence.dto.EndeavourPolicyDTO;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope makes Spring create a new executor each time this bean name is requested, so
 * instances are not shared between callers.
 */
@Component(VMwareNetAppConstants.RECOVERY_JOB_EXECUTOR_BEAN_NAME)
@Scope("prototype")
public class VMwareNetAppJobExecutor extends
		RecoveryJobExecutor<VMwareNetAppJobContext> {

	@Autowired
	private EnumMessageSource messageSource;

	public RecoveryJobAction<VMwareNetAppJobContext> getActionByName(String name) {
		return VMwareNetAppJobAction.getActionByName(name);		
	}

	public RecoveryJobAction<VMwareNetAppJobContext> getStartAction() {
		return VMwareNetAppJobAction.getStartAction();		
	}

	
	@Override
	public RecoveryJobAction<VMwareNetAppJobContext> getAutoCleanupAction(VMwareNetAppJobContext rjc) {
		return VMwareNetAppJobAction.getAutoCleanupAction(rjc);		
	}

	public RecoveryJobAction<VMwareNetAppJobContext> getResumeAction() {
		return VMwareNetAppJobAction.getResumeAction();
	}

	/**
	 * Public constructor
	 */
	public VMwareNetAppJobExecutor() {
	}

	@Override
	public VMwareNetAppJobContext getNewRecoveryJobContext() {
		// Every new context gets the same clone prefix from ConfigurationProperty; the message
		// source is not set here and is supplied through setContextMessageSource.
		return new VMwareNetAppJobContext(ConfigurationProperty.FLEXCLONEPREFIX);
	}

	public Class<VMwareNetAppJobContext> getRecoveryJobContextClass() {
		return VMwareNetAppJobContext.class;
	}

    /**
     * Only the first subpolicy's type decides the result, compared case-insensitively: "iv" gives
     * a set with one start action for an IV context, "LDIV" one for an LDIV context, and any other
     * type, such as "IA", returns null rather than an empty set.
     */
    public Set<JobAction> getNotifyJobActions(EndeavourPolicyDTO policy) {
		Set<JobAction> jobActions = null;
		PolicySpec ps = PolicySpec.parse(policy, messageSource);
		String subpolicyType = ps.getSubpolicy().get(0).getType();
        VMwareNetAppJobContext.Type type = null;
        if (subpolicyType.equalsIgnoreCase("IV"))
            type = VMwareNetAppJobContext.Type.IV;
        else if (subpolicyType.equalsIgnoreCase("LDIV"))
        	type = VMwareNetAppJobContext.Type.LDIV;
        if (type != null) {
            // The message source and type are set on this new context before
            // VMwareNetAppJobAction.start receives it, so the action is built from a fully set up
            // context.
            VMwareNetAppJobContext vnajc = new VMwareNetAppJobContext(ConfigurationProperty.FLEXCLONEPREFIX);
            vnajc.setMessageSource(messageSource);
            vnajc.setType(type);
            JobAction jobAction = VMwareNetAppJobAction.start(vnajc);
            jobActions = new LinkedHashSet<JobAction>();
            jobActions.add(jobAction);
        }
        return jobActions;
    }

	@Override
	public void setContextMessageSource(VMwareNetAppJobContext vnajc) {
		vnajc.setMessageSource(messageSource);
	}

	public EnumMessageSource getMessageSource() {
		return this.messageSource;
	}

	public Map<String, Class<? extends RecoveryContextPersistentObject>> getContextKeyTypes() {
		// A new empty map on each call, so this executor declares no context key types of its own.
		return new HashMap<String, Class<? extends RecoveryContextPersistentObject>>();
	}

	@Override
	public RecoveryJobAction.RecoveryJobActionGetter getJobActionGetter(VMwareNetAppJobContext vnajc) {
		// Returns a new getter wrapping the given context on each call.
		return new VMwareNetAppJobAction.JobActionGetter(vnajc);
	}

}
