/*
 * Proxy variant of the clone-dismount step. It inherits the whole run from
 * DismountSnapshotCloneStep and changes only the reported step ID and isProxy, so the base step
 * ignores preserve-clones and requires a proxy host.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp;

import static com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.messages.LogMessages.INFO_STEP_DISMOUNTSNAPSHOTCLONE_PROXY;

import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.messages.LogMessages;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("RECOVERY_VMWARE_DismountSnapshotCloneProxyStep")
@Scope("prototype")
public class DismountSnapshotCloneProxyStep extends DismountSnapshotCloneStep
{	public LogMessages getStepID() { return INFO_STEP_DISMOUNTSNAPSHOTCLONE_PROXY; }
	public boolean isProxy() { return true; }
}
