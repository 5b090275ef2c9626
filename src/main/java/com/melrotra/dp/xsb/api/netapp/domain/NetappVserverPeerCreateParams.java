/*
 * Request body for peering two vservers. Each side may be named by an id or a name, and isValid
 * checks that both sides are identified. The peer cluster fields are optional.
 */
package com.melrotra.dp.xsb.api.netapp.domain;

public class NetappVserverPeerCreateParams {

  private String peerClusterId;

  private String peerClusterName;

  private String peerVserverId;

  private String peerVserverName;

  private String vserverId;

  private String vserverName;

  /**
   * Returns false when both peerVserverId and peerVserverName are null or empty, or when both
   * vserverId and vserverName are. For example, vserverName "a" with an empty peerVserverId and a
   * null peerVserverName fails, while adding peerVserverName "b" passes. The cluster fields are
   * never checked.
   */
  public boolean isValid() {
    if (((peerVserverId == null || peerVserverId.isEmpty())
        && (peerVserverName == null || peerVserverName.isEmpty()))
        || ((vserverId == null || vserverId.isEmpty())
            && (vserverName == null || vserverName.isEmpty()))) {
      return false;
    }
    return true;
  }

  public String getPeerClusterId() {
    return peerClusterId;
  }

  public void setPeerClusterId(String peerClusterId) {
    this.peerClusterId = peerClusterId;
  }

  public String getPeerClusterName() {
    return peerClusterName;
  }

  public void setPeerClusterName(String peerClusterName) {
    this.peerClusterName = peerClusterName;
  }

  public String getPeerVserverId() {
    return peerVserverId;
  }

  public void setPeerVserverId(String peerVserverId) {
    this.peerVserverId = peerVserverId;
  }

  public String getPeerVserverName() {
    return peerVserverName;
  }

  public void setPeerVserverName(String peerVserverName) {
    this.peerVserverName = peerVserverName;
  }

  public String getVserverId() {
    return vserverId;
  }

  public void setVserverId(String vserverId) {
    this.vserverId = vserverId;
  }

  public String getVserverName() {
    return vserverName;
  }

  public void setVserverName(String vserverName) {
    this.vserverName = vserverName;
  }

}
