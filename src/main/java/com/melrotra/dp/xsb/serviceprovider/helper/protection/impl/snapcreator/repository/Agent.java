/*
 * Adds timeout, watchdog and logging settings to the connection fields inherited from AgentImpl,
 * with JAXB reading and writing all of them directly from the fields. In XML its four elements
 * follow the inherited ones, in propOrder order.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "agent", propOrder = {
  "timeout",
  "unquiesceTimeout",
  "enableWatchdog",
  "enableAgentLogging"
})
public class Agent extends AgentImpl {

  // Wrapper types let null mean that the element was absent; the units of the two timeouts are not
  // set in this class.
  protected Long timeout;
  protected Long unquiesceTimeout;
  protected Boolean enableWatchdog;
  protected Boolean enableAgentLogging;

  public Long getTimeout() {
    return this.timeout;
  }

  public void setTimeout(Long value) {
    this.timeout = value;
  }

  public Long getUnquiesceTimeout() {
    return this.unquiesceTimeout;
  }

  public void setUnquiesceTimeout(Long value) {
    this.unquiesceTimeout = value;
  }

  // Returns the Boolean itself, so unboxing it at a call site throws NullPointerException when the
  // element was missing.
  public Boolean isEnableWatchdog() {
    return this.enableWatchdog;
  }

  public void setEnableWatchdog(Boolean value) {
    this.enableWatchdog = value;
  }

  public Boolean isEnableAgentLogging() {
    return this.enableAgentLogging;
  }

  public void setEnableAgentLogging(Boolean value) {
    this.enableAgentLogging = value;
  }
}
