/*
 * Carries two LUN delete flags. As primitive booleans, both default to false when the request
 * omits them.
 */
package com.melrotra.dp.xsb.api.netapp.domain;

public class NetappVolumeLunDelParams {

  private boolean force;

  private boolean destroyFencedLun;

  public boolean isForce() {
    return force;
  }

  public void setForce(boolean force) {
    this.force = force;
  }

  public boolean isDestroyFencedLun() {
    return destroyFencedLun;
  }

  public void setDestroyFencedLun(boolean destroyFencedLun) {
    this.destroyFencedLun = destroyFencedLun;
  }

}
