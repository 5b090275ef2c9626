package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for getTimestampForConfigResponse complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getTimestampForConfigResponse", propOrder = { "_return" })
public class GetTimestampForConfigResponse {

  // The element is "return" on the wire. The value arrives wrapped in LongResultData, not as a
  // bare long.
  @XmlElement(name = "return")
  protected LongResultData _return;

  /**
   * Gets the value of the return property.
   * 
   * @return possible object is {@link LongResultData }
   * 
   */
  public LongResultData getReturn() {
    // Null when the reply carries no return element.
    return _return;
  }

  /**
   * Sets the value of the return property.
   * 
   * @param value
   *          allowed object is {@link LongResultData }
   * 
   */
  public void setReturn(LongResultData value) {
    this._return = value;
  }

}
