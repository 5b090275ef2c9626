package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for getDefaultMergedConfig complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getDefaultMergedConfig", propOrder = { "profileName", "configName" })
public class GetDefaultMergedConfig {

  // With field access and no @XmlElement, the field names are the element names. propOrder writes
  // profileName before configName, so renaming either field changes the XML.
  protected String profileName;
  protected String configName;

  /**
   * Gets the value of the profileName property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getProfileName() {
    // Null until set or when the element is absent.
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
