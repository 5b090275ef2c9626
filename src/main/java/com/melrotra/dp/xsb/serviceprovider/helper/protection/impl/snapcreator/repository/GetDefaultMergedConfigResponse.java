package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for getDefaultMergedConfigResponse complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getDefaultMergedConfigResponse", propOrder = { "_return" })
public class GetDefaultMergedConfigResponse {

  // The underscore avoids the Java keyword. The element is still "return", and propOrder names the
  // field "_return".
  @XmlElement(name = "return")
  protected ConfigResultData _return;

  /**
   * Gets the value of the return property.
   * 
   * @return possible object is {@link ConfigResultData }
   * 
   */
  public ConfigResultData getReturn() {
    // Null when the return element is missing.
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
