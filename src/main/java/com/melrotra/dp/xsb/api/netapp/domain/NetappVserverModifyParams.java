/*
 * Request body for changing a vserver, with NetappVserverModify's fields at the top level.
 */
package com.melrotra.dp.xsb.api.netapp.domain;

import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.melrotra.dp.xsb.netappprovider.type.NetappVserverModify;

public class NetappVserverModifyParams {

  /**
   * Unwrapped, so no nested modifyParams object appears in the JSON.
   */
  @JsonUnwrapped
  private NetappVserverModify modifyParams;

  public NetappVserverModify getModifyParams() {
    return modifyParams;
  }

  public void setModifyParams(NetappVserverModify modifyParams) {
    this.modifyParams = modifyParams;
  }

}
