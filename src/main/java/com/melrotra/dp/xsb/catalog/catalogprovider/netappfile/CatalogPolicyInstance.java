/*
 * Plain mutable holder for a policy name, session id and version flag; each boxed field stays null
 * until its setter is called.
 */
package com.melrotra.dp.xsb.catalog.catalogprovider.netappfile;

public class CatalogPolicyInstance {

  // properties

  private String policyName;

  private Long sessionId;

  /**
   * Boxed Boolean, so besides true and false it can be null when never set.
   */
  private Boolean versionInstance;

  // access methods

  public String getPolicyName() {

    return this.policyName;
  }

  public void setPolicyName(String value) {

    this.policyName = value;
  }

  public Long getSessionId() {

    return this.sessionId;
  }

  public void setSessionId(Long value) {

    this.sessionId = value;
  }

  public Boolean getVersionInstance() {

    return this.versionInstance;
  }

  public void setVersionInstance(Boolean value) {

    this.versionInstance = value;
  }
}
