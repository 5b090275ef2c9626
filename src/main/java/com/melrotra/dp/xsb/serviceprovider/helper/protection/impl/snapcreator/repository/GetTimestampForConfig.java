package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for getTimestampForConfig complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getTimestampForConfig", propOrder = { "profileName", "configName" })
public class GetTimestampForConfig {

  // Field access makes these field names the element names, written in propOrder order:
  // profileName first, then configName. Renaming or reordering them changes the XML sent.
  protected String profileName;
  protected String configName;

  /**
   * Gets the value of the profileName property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getProfileName() {
    // Null until set. A null field is left out of the marshalled XML.
    return profileName;
  }

  /**
   * Sets the value of the profileName property.
   * 
   * @param value
   *          allowed object is {@link String }
   * 
   */
  public void setProfileName(String value) {
    this.profileName = value;
  }

  /**
   * Gets the value of the configName property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getConfigName() {
    return configName;
  }

  /**
   * Sets the value of the configName property.
   * 
   * @param value
   *          allowed object is {@link String }
   * 
   */
  public void setConfigName(String value) {
    this.configName = value;
  }

}
