/*
 * Request body for creating a vserver. It reuses NetappVserverCreate's fields at the top level and
 * adds optional settings that creation itself does not carry. modifyRequired packs whichever of
 * those settings were supplied into a NetappVserverModify named after the new vserver. A null
 * result means nothing needs modifying.
 */
package com.melrotra.dp.xsb.api.netapp.domain;

import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.melrotra.dp.xsb.netappprovider.type.NetappVserverCreate;
import com.melrotra.dp.xsb.netappprovider.type.NetappVserverModify;

import java.util.List;

public class NetappVserverCreateParams {

  /**
   * Unwrapped, so the create fields, including the name, sit at the top level of the JSON.
   */
  @JsonUnwrapped
  private NetappVserverCreate createParams;

  private List<String> aggrNames;

  private List<String> allowedProtocols;

  private List<String> disallowedProtocols;

  /**
   * Kept as a String and passed to the modify object without parsing.
   */
  private String maxVolumes;

  private String qosPolicyGroup;

  private String state;

  /**
   * Copies each of the six optional fields that is non-null into a new modify object. An empty
   * list counts as supplied. If any field is set, the name comes from createParams, which must
   * then be non-null. For example, setting only state yields a modify carrying just the state and
   * the name; setting none returns null.
   */
  public NetappVserverModify modifyRequired() {
    NetappVserverModify modify = new NetappVserverModify();
    boolean changed = false;
    if (aggrNames != null) {
      changed = true;
      modify.setAggrNames(aggrNames);
    }
    if (allowedProtocols != null) {
      changed = true;
      modify.setAllowedProtocols(allowedProtocols);
    }
    if (disallowedProtocols != null) {
      changed = true;
      modify.setDisallowedProtocols(disallowedProtocols);
    }
    if (maxVolumes != null) {
      changed = true;
      modify.setMaxVolumes(maxVolumes);
    }
    if (qosPolicyGroup != null) {
      changed = true;
      modify.setQosPolicyGroup(qosPolicyGroup);
    }
    if (state != null) {
      changed = true;
      modify.setState(state);
    }
    if (changed) {
      modify.setName(createParams.getName());
      return modify;
    } else {
      return null;
    }
  }

  public NetappVserverCreate getCreateParams() {
    return createParams;
  }

  public void setCreateParams(NetappVserverCreate createParams) {
    this.createParams = createParams;
  }

  public List<String> getAggrNames() {
    return aggrNames;
  }

  public void setAggrNames(List<String> aggrNames) {
    this.aggrNames = aggrNames;
  }

  public List<String> getAllowedProtocols() {
    return allowedProtocols;
  }

  public void setAllowedProtocols(List<String> allowedProtocols) {
    this.allowedProtocols = allowedProtocols;
  }

  public List<String> getDisallowedProtocols() {
    return disallowedProtocols;
  }

  public void setDisallowedProtocols(List<String> disallowedProtocols) {
    this.disallowedProtocols = disallowedProtocols;
  }

  public String getMaxVolumes() {
    return maxVolumes;
  }

  public void setMaxVolumes(String maxVolumes) {
    this.maxVolumes = maxVolumes;
  }

  public String getQosPolicyGroup() {
    return qosPolicyGroup;
  }

  public void setQosPolicyGroup(String qosPolicyGroup) {
    this.qosPolicyGroup = qosPolicyGroup;
  }

  public String getState() {
    return state;
  }

  public void setState(String state) {
    this.state = state;
  }

}
