/*
 * Runs a post-network script inside a recovered VM's guest through the deployer. The pre- and
 * post-script hooks do nothing and return true. runScript builds the script path and executes it
 * with useWrapper turned off. Errors from the script are logged, and runScript still returns true,
 * so they never fail the step.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp;

import com.melrotra.dp.xsb.deploy.OperationStatus;
import com.melrotra.dp.xsb.deploy.common.DeployerConfiguration;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.messages.RecoveryStatusUpdater;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareVM;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.messages.RecoveryStepStatusMsgMgr;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("runPostNetworkScriptStep")
@Scope("prototype")
public class RunPostNetworkScriptStep extends RunScriptStep {
	private final static Logger logger = LoggerFactory.getLogger(RunPostNetworkScriptStep.class);

	@Override
	public LogMessages getStepID() {
		return LogMessages.INFO_STEP_RUNPOSTNETWORKSCRIPT;
	}

	/**
	 * On Windows, an install dir D, company C and product P give D\C\P\scripts\postnetwork.bat.
	 * Other systems get /opt/ plus the upper-cased tools prefix, so "abc" gives
	 * /opt/ABC/scripts/postnetwork.sh. Any exception yields "", which is then passed to execute.
	 */
	private String getScript(VM vm) {
		try {
			DeployerConfiguration config = deployer.getConfiguration();
			if (isWindows(vm)) {
				String installDir = config.getInstallDir();
				String company = config.getInstallCompanyName();
				String installProductName = config.getInstallProductName();
				return installDir + "\\" + company + "\\" + installProductName + "\\scripts\\postnetwork.bat";
			} else {
				// Unix variants
				String prefix = config.getEcxToolsPrefix().toUpperCase();
				return "/opt/" + prefix + "/scripts/postnetwork.sh";
			}
		} catch (Exception e) {
			logger.error("Unable to get script directory. Reason " + e.getMessage());
			return "";
		}
	}

	@Override
	boolean runScript(VM vm, VM.Target vmTarget) {
		Map<String, Object> xExecuteOpts = new HashMap<String, Object>();
		xExecuteOpts.put("useWrapper", "false");
		// The VMware VM is looked up only so its name can appear in the missing-script warning.
		VMwareVM vmwarevm = vm.getMounted().getVMwareVM(vc);
		try {
			String script = getScript(vm);
			LogUtil.jobLog(logger, "Executing script " + script);
			OperationStatus status = deployer.execute(script, xExecuteOpts);
			LogUtil.jobLog(logger, "Post-script " + status.getResultData());
		} catch (Exception e) {
			// A FileNotFound fault in the exception message means the guest has no such script, so
			// it is only a warning; every other error is written to the job log as a deployer
			// error.
			if (e.getMessage().contains("com.vmware.vim25.FileNotFound")) {
				logger.warn("Script not found on " + vmwarevm.getName());
			} else {
				LogUtil.jobLogError(logger, vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(),
						LogMessages.ERROR_VMWARE_GUEST_DEPLOYER,
						new Object[] { vm.getName(), e.getMessage() }));
			}
		}
		return true;
	}

	@Override
	RecoveryStepStatusMsgMgr getRecoveryStepStatusMsgMgr(RecoveryStatusUpdater statusUpdater) {
		return new RecoveryStepStatusMsgMgr(vnajc.getStatusStyle(), getStepID(), statusUpdater, vnajc.getMessageSource());
	}
	
	@Override
	boolean runPreScript(VM vm, VM.Target vmTarget) {
		return true;
	}
	
	@Override 
	boolean runPostScript(VM vm, VM.Target vmTarget) {
		return true;
	}
}
