/*
 * Resolves a recovery policy into the job context and picks the first task to run. parsePolicy
 * must run first: it binds the job context from the task context and stores the parsed policy
 * there. fillContext then reads that policy to set the type, options and target flag. getNextTask
 * reads those values back to choose the task name and executor type.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp;

import com.melrotra.dp.xsb.serviceprovider.recovery.common.RecoveryResolveChunkExecutor;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.job.JobTaskParameters;
import com.melrotra.dp.xsb.serviceprovider.commons.exception.InvalidPolicyDefinitionException;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.VMwareNetAppJobContext.MakePermanent;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.VMwareNetAppJobContext.Mode;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.VMwareNetAppJobContext.RevertOpt;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.VMwareNetAppJobContext.StorageProtocolPriorty;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.VMwareNetAppJobContext.Type;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.messages.LogMessages;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("recoveryResolveChunkExecutor")
@Scope(value = "prototype")
public class VMwareNetAppResolveChunkExecutor extends RecoveryResolveChunkExecutor {
	private static final Logger logger = LoggerFactory.getLogger(VMwareNetAppResolveChunkExecutor.class);

	/**
	 * Set by parsePolicy and null until then, so fillContext and getNextTask must not be called
	 * before it.
	 */
	private VMwareNetAppJobContext vnjc;

	@Override
	public void parsePolicy() {
		vnjc = (VMwareNetAppJobContext)VMwareNetAppJobContext.getContext(getTaskContext());
		PolicySpec policy = null;
		try {
			policy = PolicySpec.parse(getTaskContext().getJobsessionContext(), vnjc.getMessageSource());
		} catch (InvalidPolicyDefinitionException e) {
			// The localized error text plus the parser's message goes to the job log before the
			// exception is rethrown, so resolution stops with no policy stored.
			String errmsg = vnjc.getMessageSource().getMessage(XSBEnv.getLogLocale(), 
					LogMessages.ERROR_INVALID_POLICY_DEFN) + " " + e.getMessage();
			LogUtil.jobLog(logger, errmsg);
			throw e;
		}

		vnjc.setPolicy(policy);
	}

	@Override
	public void fillContext() {
		PolicySpec policy = vnjc.getPolicy();
		// Only the first subpolicy is used; an empty list makes get(0) throw
		// IndexOutOfBoundsException.
		PolicySpec.Subpolicy subpolicy = policy.getSubpolicy().get(0);
		// Matching ignores case, and a type other than IV, IA or LDIV leaves the context type as
		// it was.
		if ("IV".equalsIgnoreCase(subpolicy.getType())) {
			vnjc.setType(Type.IV);
		} else if ("IA".equalsIgnoreCase(subpolicy.getType())) {
			vnjc.setType(Type.IA);
		} else if ("LDIV".equalsIgnoreCase(subpolicy.getType())) {
			vnjc.setType(Type.LDIV);
		}
		
		PolicySpec.Subpolicy.Option options = subpolicy.getOption();
		if (options != null) {
			vnjc.setPowerOn(options.isPoweron());
			vnjc.setVmScripts(options.getVmscripts());
			vnjc.setAutoCleanup(options.isAutoCleanUp());
			vnjc.setAllowsessoverwrite(options.isAllowsessoverwrite());
			vnjc.setContinueOnError(options.isContinueonerror());
			
			if (options.isProtocolPriorityFc()) 
				vnjc.setStorageProtocolPriority(StorageProtocolPriorty.FC);
			else
				vnjc.setStorageProtocolPriority(StorageProtocolPriorty.ISCSI);

			// A mode already in the context is kept. If none is set and no mode flag is true, the
			// mode stays null.
			if (vnjc.getMode() == null) {
				if (options.isModeTest())
					vnjc.setMode(Mode.TEST);
				else if (options.isModeRecovery())
					vnjc.setMode(Mode.RECOVERY);
				else if (options.isModeClone())
					vnjc.setMode(Mode.CLONE);
			}

			if (options.isMakePermenantEnabled())
				vnjc.setMakePermanent(MakePermanent.ENABLED);
			else if (options.isMakePermenantDisabled())
				vnjc.setMakePermanent(MakePermanent.DISABLED);
			else if (options.isMakePermenantUser())
				vnjc.setMakePermanent(MakePermanent.USER);
			else {
				// IR is read only when no make-permanent choice is given; if any of the three is
				// set, IR is left untouched.
				vnjc.setIR(options.isIR());
			}
			
			// With no revert choice, revert becomes DISABLED, the same as the explicit flag.
			if (options.isRevertOptEnabled()) 
				vnjc.setRevertOpt(RevertOpt.ENABLED);
			else if (options.isRevertOptDisabled()) 
				vnjc.setRevertOpt(RevertOpt.DISABLED);
			else if (options.isRevertOptUser()) 
				vnjc.setRevertOpt(RevertOpt.USER);
			else 
				vnjc.setRevertOpt(RevertOpt.DISABLED);
			
			vnjc.setDisableStretching(options.isDisableStretching());
		} else {
			// Without options, only these three values get defaults; power-on, scripts, mode,
			// protocol and the rest keep whatever the context held.
			vnjc.setAutoCleanup(true);
			vnjc.setIR(false);
			vnjc.setDisableStretching(false);
		}
		
		PolicySpec.Subpolicy.Destination dest = subpolicy.getDestination();
		if (dest != null) {
			PolicySpec.Subpolicy.Destination.Target target = dest.getTarget();
			// Any target object marks the target as specified, whatever it contains; with no
			// destination or target, the flag is not touched.
			if (target != null) {
				vnjc.setTargetSpecified(true);
			}
		}

	}
	

	@Override
	public JobTaskParameters getNextTask() {
		JobTaskParameters jp = new JobTaskParameters();
		
		// IA is checked before LDIV and IV, so IA wins if more than one is true. If none matches,
		// the parameters come back with no task type or executor type set.
		if (vnjc.isIA()) {
			LogUtil.jobLog(logger, "Resolved policy to (IA)");
			jp.setTaskType(vnjc.getMessageSource().getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_TASK_NAME_IA_START));
			jp.setTaskExecutorType("IA_RECOVERY_TASK");
		} else if (vnjc.isLDIV()) {
			LogUtil.jobLog(logger, "Resolved policy to (LDIV Recover)");
			jp.setTaskType(vnjc.getMessageSource().getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_TASK_NAME_LDIV_RECOVER_START));
			jp.setTaskExecutorType("LDIV_RECOVERY_TASK");
		} else if (vnjc.isIV()) {
			// Test and recover differ only in the task name; both use the IV executor type.
			if (vnjc.isTestMode()) {
				LogUtil.jobLog(logger, "Resolved policy to (IV Test)");
				jp.setTaskType(vnjc.getMessageSource().getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_TASK_NAME_IV_TEST_START));
			} else {
				LogUtil.jobLog(logger, "Resolved policy to (IV Recover)");
				jp.setTaskType(vnjc.getMessageSource().getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_TASK_NAME_IV_RECOVER_START));
			}
			jp.setTaskExecutorType("IV_RECOVERY_TASK");
		}

		return jp;
	}

}
