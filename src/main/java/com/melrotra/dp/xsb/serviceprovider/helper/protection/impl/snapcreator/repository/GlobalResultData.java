package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for GlobalResultData complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "GlobalResultData", propOrder = { "global" })
public class GlobalResultData extends Result {

  // Bound as the element "global", written after the properties inherited from Result, since JAXB
  // writes superclass properties first.
  protected Global global;

  /**
   * Gets the value of the global property.
   * 
   * @return possible object is {@link Global }
   * 
   */
  public Global getGlobal() {
    // Null when no global element was received.
    return global;
  }

  /**
   * Sets the value of the global property.
   * 
   * @param value
   *          allowed object is {@link Global }
   * 
   */
  public void setGlobal(Global value) {
    this.global = value;
  }

}
