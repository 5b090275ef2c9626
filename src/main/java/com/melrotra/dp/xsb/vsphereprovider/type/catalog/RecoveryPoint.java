/*
 * Mutable bean for one catalogued recovery point. It holds the point's id and name, the policy
 * name, id, type and sub-policy name, a protection time, a vSphere URL, and links to several kinds
 * of snapshot or copy collections. Every field starts null and changes only through its setter.
 */
package com.melrotra.dp.xsb.vsphereprovider.type.catalog;

public class RecoveryPoint {

  private String id;
  private String name;
  private String policyName;
  /**
   * policyId and protectionTime are boxed Longs, so null marks an unset value, and unboxing an
   * unset one throws NullPointerException.
   */
  private Long policyId;
  private String policyType;
  private Long protectionTime;
  private String vSphereURL;
  private String subPolicyName;
  /**
   * The link fields are typed Object, so a value of any shape is kept as given; readers must check
   * its runtime type before use.
   */
  private Object netappSnapshotsLink;
  private Object ibmFlashCopiesLink;
  private Object vmSnapshotsLink;
  private Object cloudSnapshotsLink;
  private Object storageSnapshotsLink;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getPolicyName() {
    return policyName;
  }

  public void setPolicyName(String policyName) {
    this.policyName = policyName;
  }

  public Long getPolicyId() {
    return policyId;
  }

  public void setPolicyId(Long policyId) {
    this.policyId = policyId;
  }

  public String getPolicyType() {
    return policyType;
  }

  public void setPolicyType(String policyType) {
    this.policyType = policyType;
  }

  public Long getProtectionTime() {
    return protectionTime;
  }

  public void setProtectionTime(Long protectionTime) {
    this.protectionTime = protectionTime;
  }

  /**
   * These accessors keep the field's lower-case first letter, giving getvSphereURL and
   * setvSphereURL; callers must use that spelling, not getVSphereURL.
   */
  public String getvSphereURL() {
    return vSphereURL;
  }

  public void setvSphereURL(String vSphereURL) {
    this.vSphereURL = vSphereURL;
  }

  public String getSubPolicyName() {
    return subPolicyName;
  }

  public void setSubPolicyName(String subPolicyName) {
    this.subPolicyName = subPolicyName;
  }

  public Object getNetappSnapshotsLink() {
    return netappSnapshotsLink;
  }

  public void setNetappSnapshotsLink(Object netappSnapshotsLink) {
    this.netappSnapshotsLink = netappSnapshotsLink;
  }

  public Object getIbmFlashCopiesLink() {
    return ibmFlashCopiesLink;
  }

  public void setIbmFlashCopiesLink(Object ibmFlashCopisLink) {
    this.ibmFlashCopiesLink = ibmFlashCopisLink;
  }

  public Object getVmSnapshotsLink() {
    return vmSnapshotsLink;
  }

  public void setVmSnapshotsLink(Object vmSnapshotsLink) {
    this.vmSnapshotsLink = vmSnapshotsLink;
  }

  public Object getCloudSnapshotsLink() {
    return cloudSnapshotsLink;
  }

  public void setCloudSnapshotsLink(Object cloudSnapshotsLink) {
    this.cloudSnapshotsLink = cloudSnapshotsLink;
  }

  public Object getStorageSnapshotsLink() {
    return storageSnapshotsLink;
  }

  public void setStorageSnapshotsLink(Object storageSnapshotsLink) {
    this.storageSnapshotsLink = storageSnapshotsLink;
  }

}
