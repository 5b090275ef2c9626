package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for LongResultData complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LongResultData", propOrder = { "longValue" })
public class LongResultData extends Result {

  // This is a primitive long, so a missing longValue element reads as 0 and cannot be told apart
  // from a real zero.
  protected long longValue;

  /**
   * Gets the value of the longValue property.
   * 
   */
  public long getLongValue() {
    return longValue;
  }

  /**
   * Sets the value of the longValue property.
   * 
   */
  public void setLongValue(long value) {
    this.longValue = value;
  }

}
