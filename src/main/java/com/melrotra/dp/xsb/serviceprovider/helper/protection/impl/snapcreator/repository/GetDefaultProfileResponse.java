package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for getDefaultProfileResponse complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getDefaultProfileResponse", propOrder = { "_return" })
public class GetDefaultProfileResponse {

  // Bound to the XML element "return". "_return" is only the Java field name, which propOrder also
  // uses.
  @XmlElement(name = "return")
  protected ProfileResultData _return;

  /**
   * Gets the value of the return property.
   * 
   * @return possible object is {@link ProfileResultData }
   * 
   */
  public ProfileResultData getReturn() {
    // Null if no return element came back.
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
