package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for getDefaultGlobalConfigResponse complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getDefaultGlobalConfigResponse", propOrder = { "_return" })
public class GetDefaultGlobalConfigResponse {

  // The XML element name is "return", while the field and its propOrder entry are "_return"
  // because return is a keyword.
  @XmlElement(name = "return")
  protected GlobalResultData _return;

  /**
   * Gets the value of the return property.
   * 
   * @return possible object is {@link GlobalResultData }
   * 
   */
  public GlobalResultData getReturn() {
    // Null when no return element was unmarshalled.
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
