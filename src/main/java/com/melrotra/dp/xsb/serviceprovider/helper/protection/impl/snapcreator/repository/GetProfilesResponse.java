package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for getProfilesResponse complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getProfilesResponse", propOrder = { "_return" })
public class GetProfilesResponse {

  // Mapped to the XML element "return". propOrder must name the Java field "_return", not the
  // element.
  @XmlElement(name = "return")
  protected ProfileListResultData _return;

  /**
   * Gets the value of the return property.
   * 
   * @return possible object is {@link ProfileListResultData }
   * 
   */
  public ProfileListResultData getReturn() {
    // Null when no return element was present.
    return _return;
  }

  /**
   * Sets the value of the return property.
   * 
   * @param value
   *          allowed object is {@link ProfileListResultData }
   * 
   */
  public void setReturn(ProfileListResultData value) {
    this._return = value;
  }

}
