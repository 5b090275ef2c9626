package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for getProfileResponse complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getProfileResponse", propOrder = { "_return" })
public class GetProfileResponse {

  // The element is "return" in XML. The underscore exists only because return is a Java keyword.
  @XmlElement(name = "return")
  protected ProfileResultData _return;

  /**
   * Gets the value of the return property.
   * 
   * @return possible object is {@link ProfileResultData }
   * 
   */
  public ProfileResultData getReturn() {
    // Null if the reply had no return element.
    return _return;
  }

  /**
   * Sets the value of the return property.
   * 
   * @param value
   *          allowed object is {@link ProfileResultData }
   * 
   */
  public void setReturn(ProfileResultData value) {
    this._return = value;
  }

}
