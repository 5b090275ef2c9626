/*
 * Request body for a volume clone that reuses NetappVolumeClone's fields directly.
 */
package com.melrotra.dp.xsb.api.netapp.domain;

import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.melrotra.dp.xsb.netappprovider.type.NetappVolumeClone;

public class NetappVolumeCloneParams {

  /**
   * Unwrapped, so the clone fields sit at the top level of the JSON.
   */
  @JsonUnwrapped
  private NetappVolumeClone cloneParams;

  public NetappVolumeClone getCloneParams() {
    return cloneParams;
  }

  public void setCloneParams(NetappVolumeClone cloneParams) {
    this.cloneParams = cloneParams;
  }

}
