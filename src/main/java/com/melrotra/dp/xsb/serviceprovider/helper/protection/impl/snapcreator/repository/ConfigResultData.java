/*
 * Result carrying one Config, mapped by JAXB as a single config element; getConfig returns null
 * when that element is absent.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ConfigResultData", propOrder = {
  "config"
})
public class ConfigResultData extends Result {
  protected Config config;

  public Config getConfig() {
    return this.config;
  }
  
  public void setConfig(Config value) {
    this.config = value;
  }
}
