package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for getGlobalConfigForProfile complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getGlobalConfigForProfile", propOrder = { "profileName" })
public class GetGlobalConfigForProfile {

  // Field access binds this field as the element "profileName". Renaming it changes the XML and
  // must be mirrored in propOrder.
  protected String profileName;

  /**
   * Gets the value of the profileName property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getProfileName() {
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

}
