package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for getConfigsForProfileResponse complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getConfigsForProfileResponse", propOrder = { "_return" })
public class GetConfigsForProfileResponse {

  // "return" is a Java keyword, so the field is named "_return" while the XML element keeps the
  // name "return". propOrder refers to the field name.
  @XmlElement(name = "return")
  protected ConfigListResultData _return;

  /**
   * Gets the value of the return property.
   * 
   * @return possible object is {@link ConfigListResultData }
   * 
   */
  public ConfigListResultData getReturn() {
    // Null when the response has no return element.
    return _return;
  }

  /**
   * Sets the value of the return property.
   * 
   * @param value
   *          allowed object is {@link ConfigListResultData }
   * 
   */
  public void setReturn(ConfigListResultData value) {
    this._return = value;
  }

}
