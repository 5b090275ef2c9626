/*
 * Removes the static iSCSI targets recorded on the job's ESX hosts, as one recovery step. run
 * stores the job context, the VMware context and a new status message manager in fields that the
 * private helpers read, so run must set them before any helper is called. The step does work only
 * if some host holds a non-empty target map. It then walks the hosts, removing each target on the
 * VMware host before dropping it from that host's record. A VMware failure is posted through the
 * manager and rethrown as VMwareNetAppJobException, which ends the step.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp;

import com.melrotra.dp.xsb.serviceprovider.recovery.common.VMwareContext;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.messages.RecoveryStatusUpdater;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.job.JobsessionContext;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareAddIscsiTargetException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareCreateSessionException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareGetInitiatorsException;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.messages.RecoveryStepStatusMsgMgr;

import java.util.HashMap;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("removeStatictTargetStep")
@Scope("prototype")
public class RemoveStaticTargetStep extends VMwareNetAppJobStep {
	
	private VMwareNetAppJobContext vnajc;
	private VMwareContext vc;
	private RecoveryStepStatusMsgMgr recoveryStepStatusMsgMgr;


	@Override
	public LogMessages getStepID() {
		return LogMessages.INFO_STEP_REMOVESTATICTARGET;
	}
	
	/**
	 * Copies the host's target maps two levels deep, so that removeStaticIscsiTarget can drop
	 * entries from the host's own maps while the caller walks the copy.
	 */
	private Map<String, Map<String, IscsiTarget>> getStaticIscsiTargets(EsxHost esxHost) {
		Map<String, Map<String, IscsiTarget>> map = new HashMap<String, Map<String, IscsiTarget>>();
		for ( Map.Entry<String, Map<String, IscsiTarget>> entry : esxHost.getStaticIscsiTargets().entrySet() ) {
			map.put(entry.getKey(),new HashMap<String, IscsiTarget>(entry.getValue()));
		}
		return map;
	}
	
	/**
	 * Returns the number of targets removed on this host. Each outer key is passed to
	 * getUsedIscsiInitiator, and a key with no initiator or with an empty map counts nothing. For
	 * example, one key with an initiator and three targets plus one key without an initiator gives
	 * 3.
	 */
	private int removeStaticIscsiTargets(EsxHost esxHost) {
		int iscsiTargets = 0;
		for ( Map.Entry<String, Map<String, IscsiTarget>> entry : getStaticIscsiTargets(esxHost).entrySet() ) {
			String initiatorUsed = esxHost.getUsedIscsiInitiator(entry.getKey());
			if (initiatorUsed != null && !entry.getValue().isEmpty()) {
				for ( IscsiTarget iscsiTarget : entry.getValue().values() ) {
					// The remote removal comes first, so if it throws, the target stays in the
					// host's record and is not counted.
					removeStaticIscsiTargets(esxHost, initiatorUsed, iscsiTarget);
					esxHost.removeStaticIscsiTarget(entry.getKey(), iscsiTarget );
					iscsiTargets += 1;
				}
			}
		}
		return iscsiTargets;
	}

	/**
	 * Each of the three catches posts the generic step error and then a cause-specific message
	 * before wrapping the exception. The catch for the add-target exception type covers failures
	 * from this removal call.
	 */
	private void removeStaticIscsiTargets(EsxHost esxHost, String initiatorUsed, IscsiTarget iscsiTarget) {
		String esxName = esxHost.getName();
		String address = iscsiTarget.getAddress();
		String iqn = iscsiTarget.getIqn();
		try {
			recoveryStepStatusMsgMgr.LogStepProgressMessage(vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_REMOVE_STATIC_TARGET, new Object[] {address,iqn,esxName,initiatorUsed} ));
			esxHost.getVMwareHost(vc).removeStaticIscsiTarget(initiatorUsed, address, iqn);
		} catch (VMwareCreateSessionException e) {
			recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_REMOVESTATICTARGET, address, iqn, esxName, initiatorUsed, e.getClass().getSimpleName());
			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_VMWARE_CREATESESSSION, e.getVCenterName());
			throw new VMwareNetAppJobException(e);
		} catch (VMwareGetInitiatorsException e) {
			recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_REMOVESTATICTARGET, address, iqn, esxName, initiatorUsed, e.getClass().getSimpleName());
			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_VMWARE_GETISCSI_INITIATORS, esxName);
			throw new VMwareNetAppJobException(e);
		} catch (VMwareAddIscsiTargetException e) {
			recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_REMOVESTATICTARGET, address, iqn, esxName, initiatorUsed, e.getClass().getSimpleName());
			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_VMWARE_REMOVE_STATIC_ISCSI_TARGET, address, iqn, esxName, initiatorUsed );
			throw new VMwareNetAppJobException(e);
		}
	}
	
	/**
	 * True as soon as any host has a target in any map; with no hosts or only empty maps, run
	 * skips straight to its finally call.
	 */
	private boolean isRemoveStaticIscsiTargetNeeded() {
		for (EsxHost host : vnajc.getEsxHosts() ) {
			for (Map<String, IscsiTarget> map : host.getStaticIscsiTargets().values()) {
				if ( !map.isEmpty() ) return true;
			}
		}	
		return false;
	}

	@Override
	public void run(JobsessionContext jc, VMwareNetAppJobContext vnajc, RecoveryStatusUpdater statusUpdater) {
		// These fields must be set before the helpers run, since the helpers read them.
		this.vnajc = vnajc;
		vc = VMwareContext.get(jc);
		recoveryStepStatusMsgMgr = new RecoveryStepStatusMsgMgr(vnajc.getStatusStyle(), this.getStepID(), statusUpdater, vnajc.getMessageSource());
		int iscsiTargets = 0;
		try {
			if ( isRemoveStaticIscsiTargetNeeded() ) {
				recoveryStepStatusMsgMgr.BeginStepStatusMessage();
				for (EsxHost host : vnajc.getEsxHosts()) {
					// A stop request is checked only between hosts; targets already removed stay
					// counted.
					if ( vnajc.isStopping() ) break;
					iscsiTargets += removeStaticIscsiTargets(host);
				}
				recoveryStepStatusMsgMgr.EndStepStatusMessageWithCount(iscsiTargets);
			}
		} finally {
			// Runs on success and on failure with the count reached so far, which is 0 when
			// nothing was needed.
			recoveryStepStatusMsgMgr.finallyStepStatusMessageWithCount( iscsiTargets );
 		}
	}

}
