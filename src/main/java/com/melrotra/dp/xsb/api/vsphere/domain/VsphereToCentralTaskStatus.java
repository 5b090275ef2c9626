package com.melrotra.dp.xsb.api.vsphere.domain;

import com.melrotra.dp.xsb.api.commons.task.TaskStatus;

/**
 * This class maps vsphere status to recovery status {@link TaskStatus} that is returned back to the 
 * User
 */
public class VsphereToCentralTaskStatus {

  /**
   * Matching ignores case, so "Running" gives "RUNNING". Any other text gives "UNKNOWN". A null
   * status throws NullPointerException.
   */
  public static String getStatus(String vsphereStatus) {
    String status = TaskStatus.UNKNOWN.name();

    if ("queued".equals(vsphereStatus.toLowerCase())) {
      status = TaskStatus.QUEUED.name();
    } else if ("running".equals(vsphereStatus.toLowerCase())) {
      status = TaskStatus.RUNNING.name();
    } else if ("success".equals(vsphereStatus.toLowerCase())) {
      status = TaskStatus.SUCCESS.name();
    } else if ("error".equals(vsphereStatus.toLowerCase())) {
      status = TaskStatus.ERROR.name();
    }

    return status;

  }

}
