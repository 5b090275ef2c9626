/*
 * Holds a result that carries a list of WorkflowStatus entries, mapped to and from XML by JAXB
 * through its fields. The statusList wrapper becomes a nested element whose repeated status
 * children fill the inner list. When the wrapper element is absent, getStatusList returns null, so
 * callers check it before calling getStatus.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.engine;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "WorkflowStatusListResultData", propOrder = {
  "statusList"
})
public class WorkflowStatusListResultData extends Result {

  protected WorkflowStatusListResultData.StatusList statusList;

  public WorkflowStatusListResultData.StatusList getStatusList() {
    return this.statusList;
  }

  public void setStatusList(WorkflowStatusListResultData.StatusList value) {
    this.statusList = value;
  }

  @XmlAccessorType(XmlAccessType.FIELD)
  @XmlType(name = "", propOrder = {
    "status"
  })
  public static class StatusList {
    protected List<WorkflowStatus> status;

    // Returns the live list with no copy, and there is no setter, so callers add or remove entries
    // on it directly; a null field, as after reading XML with no status children, is replaced by
    // an empty ArrayList on the first call.
    public List<WorkflowStatus> getStatus() {
      if ( this.status == null ) {
        this.status = new ArrayList<>();
      }
      return this.status;
    }
  }
}
