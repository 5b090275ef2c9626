package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for getDefaultConfigResponse complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getDefaultConfigResponse", propOrder = { "_return" })
public class GetDefaultConfigResponse {

  // The element is "return" on the wire. The underscore only avoids the Java keyword, and
  // propOrder must keep using "_return".
  @XmlElement(name = "return")
  protected ConfigResultData _return;

  /**
   * Gets the value of the return property.
   * 
   * @return possible object is {@link ConfigResultData }
   * 
   */
  public ConfigResultData getReturn() {
    // Null if the reply held no return element.
    return _return;
  }

  /**
   * Sets the value of the return property.
   * 
   * @param value
   *          allowed object is {@link ConfigResultData }
   * 
   */
  public void setReturn(ConfigResultData value) {
    this._return = value;
  }

}
