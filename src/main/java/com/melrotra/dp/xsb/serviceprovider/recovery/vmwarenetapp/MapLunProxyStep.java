package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp;

import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.messages.LogMessages;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * The MapLunProxyStep class extends the MapLunStep class to always run in proxy mode
 * and to report with its own step ID.
 */
@Component("RECOVERY_VMWARE_MapLunProxyStep")
@Scope("prototype")
public class MapLunProxyStep extends MapLunStep {
  
  @Override
  public LogMessages getStepID() {
    return LogMessages.INFO_STEP_MAPLUN_PROXY;
  }

  /**
   * Always proxy, even when the job is not LDIV. In run, the group-numbered status then appears
   * only when the job is LDIV.
   */
  @Override
  public boolean isProxy() {
    return true;
  }

}
