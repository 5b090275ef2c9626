package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for getGlobalConfigResponse complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getGlobalConfigResponse", propOrder = { "_return" })
public class GetGlobalConfigResponse {

  // The wire element is "return". The field name "_return" is what propOrder and field access
  // refer to.
  @XmlElement(name = "return")
  protected GlobalResultData _return;

  /**
   * Gets the value of the return property.
   * 
   * @return possible object is {@link GlobalResultData }
   * 
   */
  public GlobalResultData getReturn() {
    // Null when the reply has no return element.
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
