/*
 * Runs a pre-network script inside a recovered VM's guest and then re-enables the VM's NICs.
 * runScript builds a prenetwork.bat or prenetwork.sh path from the deployer configuration and runs
 * it. Script errors are only logged and the result is still true. runPostScript is the hook that
 * can return false, when NIC reconfiguration fails. The pre-script hook does nothing.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp;

import com.melrotra.dp.xsb.deploy.OperationStatus;
import com.melrotra.dp.xsb.deploy.common.DeployerConfiguration;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.messages.RecoveryStatusUpdater;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareReconfigVM;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareVM;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareCreateSessionException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareReconfigVMException;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.messages.RecoveryStepStatusMsgMgr;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("runPreNetworkScriptStep")
@Scope("prototype")
public class RunPreNetworkScriptStep extends RunScriptStep {
	private final static Logger logger = LoggerFactory.getLogger(RunPreNetworkScriptStep.class);

	@Override
	public LogMessages getStepID() {
		return LogMessages.INFO_STEP_RUNPRENETWORKSCRIPT;
	}

	@Override
	boolean runPreScript(VM vm, VM.Target vmTarget) {
		return true;
	}

	/**
	 * The path follows the same layout as the post-network step, for example
	 * /opt/ABC/scripts/prenetwork.sh for the prefix "abc". Configuration errors return "".
	 */
	private String getScript(VM vm) {
		try {
			DeployerConfiguration config = deployer.getConfiguration();
			if (isWindows(vm)) {
				String installDir = config.getInstallDir();
				String company = config.getInstallCompanyName();
				String installProductName = config.getInstallProductName();
				return installDir + "\\" + company + "\\" + installProductName + "\\scripts\\prenetwork.bat";
			} else {
				// Unix variants
				String prefix = config.getEcxToolsPrefix().toUpperCase();
				return "/opt/" + prefix + "/scripts/prenetwork.sh";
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
		VMwareVM vmwarevm = vm.getMounted().getVMwareVM(vc);
		try {
			String script = getScript(vm);
			LogUtil.jobLog(logger, "Executing script " + script);
			OperationStatus status = deployer.execute(script, xExecuteOpts);
			LogUtil.jobLog(logger, "Pre-script " + status.getResultData());
		} catch (Exception e) {
			// A missing script only produces a warning naming the VM; any other failure is logged
			// as a deployer error, and neither stops the step.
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
	
	/**
	 * Each target NIC is queued on one reconfiguration using its destination MAC and its connected
	 * and start-connected flags, and all of them are applied by a single reconfig() call. The
	 * first NIC that throws returns false before anything is applied. An empty NIC list still
	 * calls reconfig() with nothing queued.
	 */
	@Override 
	boolean runPostScript(VM vm, VM.Target vmTarget) {
		VMwareVM vmwarevm = vm.getMounted().getVMwareVM(vc);
		LogUtil.jobLog(logger, "Enabling NICs on " + vmwarevm.getName());
		VMwareReconfigVM reconfigVM = vmwarevm.newReconfig();
		for (VM.Target.Nic nic : vmTarget.getNics()) {
			try {
				reconfigVM.enableNic(nic.getDstMacAddress(), nic.isConnected(), nic.isStartConnected());
			} catch (VMwareCreateSessionException | VMwareReconfigVMException e) {
				return false;
			}	
		}
		
		try {
			// The queued NIC changes take effect only here, so a failure at this point leaves all
			// NICs unchanged and returns false.
			reconfigVM.reconfig();
		} catch (VMwareCreateSessionException | VMwareReconfigVMException e) {
			return false;
		}
		
		return true;
	}

	@Override
	RecoveryStepStatusMsgMgr getRecoveryStepStatusMsgMgr(RecoveryStatusUpdater statusUpdater) {
		return new RecoveryStepStatusMsgMgr(vnajc.getStatusStyle(), getStepID(), statusUpdater, vnajc.getMessageSource());
	}
}
