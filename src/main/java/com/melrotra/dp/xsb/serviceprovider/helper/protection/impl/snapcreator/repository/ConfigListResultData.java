/*
 * Result carrying a list of config strings, wrapped in a configs element with repeated config
 * children. The wrapper is null when absent, and its inner list is created empty on first access
 * and returned live, without a copy, for callers to fill.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ConfigListResultData", propOrder = {
  "configs"
})
public class ConfigListResultData extends Result {

  protected ConfigListResultData.Configs configs;

  public ConfigListResultData.Configs getConfigs() {
    return this.configs;
  }

  public void setConfigs(ConfigListResultData.Configs value) {
    this.configs = value;
  }

  @XmlAccessorType(XmlAccessType.FIELD)
  @XmlType(name = "", propOrder = {
    "config"
  })
  public static class Configs {

    protected List<String> config;

    public List<String> getConfig() {
      if ( this.config == null ) {
        this.config = new ArrayList<>();
      }
      return this.config;
    }
  }
}
