/*
 * Result subtype whose only own data is a single status string, mapped by JAXB straight from its
 * field; the string is null when the XML has no status element.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "WorkflowStatusResultData", propOrder = {
  "status"
})
public class WorkflowStatusResultData extends Result {

  protected String status;

  public String getStatus() {
    return this.status;
  }
  
  public void setStatus(String value) {
    this.status = value;
  }
}
