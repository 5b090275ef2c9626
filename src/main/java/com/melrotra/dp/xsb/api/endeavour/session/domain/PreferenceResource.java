/*
 * Carries user-interface preference values as a plain bean, with each field marked
 * ECJsonIgnoreNullValue. The Integer and String fields stay null until set, while the WinRM SSL
 * flag is a primitive boolean that starts false and is never null.
 */
package com.melrotra.dp.xsb.api.endeavour.session.domain;

import com.melrotra.dp.xsb.commons.annotations.ECJsonIgnoreNullValue;

public class PreferenceResource {

  /**
   * A wrapper Integer lets an unset timeout stay null instead of becoming 0.
   */
  @ECJsonIgnoreNullValue
  private Integer inactivityTimeout;

  @ECJsonIgnoreNullValue
  private String operationsCenterUrl;

  @ECJsonIgnoreNullValue
  private String deploymentType;

  @ECJsonIgnoreNullValue
  private Integer minPasswordLength;
  
  /**
   * Read and written through getIsWinRMSSL and setIsWinRMSSL, so bean tools see the property as
   * isWinRMSSL, matching the field name.
   */
  @ECJsonIgnoreNullValue
  private boolean isWinRMSSL;


  public Integer getInactivityTimeout() {
    return inactivityTimeout;
  }

  public void setInactivityTimeout(Integer inactivityTimeout) {
    this.inactivityTimeout = inactivityTimeout;
  }

  public String getOperationsCenterUrl() {
    return operationsCenterUrl;
  }

  public void setOperationsCenterUrl(String operationsCenterUrl) {
    this.operationsCenterUrl = operationsCenterUrl;
  }

  public String getDeploymentType() {
    return deploymentType;
  }

  public void setDeploymentType(String deploymentType) {
    this.deploymentType = deploymentType;
  }

  public Integer getMinPasswordLength() {
    return minPasswordLength;
  }

  public void setMinPasswordLength(Integer minPasswordLength) {
    this.minPasswordLength = minPasswordLength;
  }

  /**
   * @return the isWinRMSSL
   */
  public boolean getIsWinRMSSL() {
    return isWinRMSSL;
  }

  /**
   * @param value the isWinRMSSL to set
   */
  public void setIsWinRMSSL(boolean value) {
    this.isWinRMSSL = value;
  }

}
