package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for getProfile complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getProfile", propOrder = { "profileName" })
public class GetProfile {

  // Serialized as the element "profileName" through field access. The field name and its propOrder
  // entry must match.
  protected String profileName;

  /**
   * Gets the value of the profileName property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getProfileName() {
    // Null until set.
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
