package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for getGlobalConfigForProfileResponse complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getGlobalConfigForProfileResponse", propOrder = { "_return" })
public class GetGlobalConfigForProfileResponse {

  // The element name "return" is set explicitly because the Java field cannot be named after the
  // keyword. propOrder lists "_return".
  @XmlElement(name = "return")
  protected GlobalResultData _return;

  /**
   * Gets the value of the return property.
   * 
   * @return possible object is {@link GlobalResultData }
   * 
   */
  public GlobalResultData getReturn() {
    // Null when the reply omits the return element.
    return _return;
  }

  /**
   * Sets the value of the return property.
   * 
   * @param value
   *          allowed object is {@link GlobalResultData }
   * 
   */
  public void setReturn(GlobalResultData value) {
    this._return = value;
  }

}
