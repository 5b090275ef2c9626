/*
 * A plain mutable holder for the inputs of a VM backup: the previous backup result, the
 * destination vSphere id, the destination folder and resource pool ids, the destination VM name, a
 * map of datastores, and integer options and concurrency values. There is no validation;
 * references stay null and the ints stay 0 until set.
 */
package com.melrotra.dp.xsb.api.vsphere.domain;

import com.melrotra.dp.xsb.vsphereprovider.backup.VsphereBackupVmResult;

import java.util.Map;

public class VsphereVmBackupParams {

  private VsphereBackupVmResult previousBackup;
  private String destinationVsphereId;
  private String destinationVMFolderMoId;
  private String destinationResourcePoolMoId;
  private String destinationVMName;
  /**
   * The getter returns this same map object, so changes a caller makes to it are seen here.
   */
  private Map<String, String> datastores;
  /**
   * Kept as a raw int and passed along without any check of its value.
   */
  private int options;
  private int concurrent;

  public VsphereBackupVmResult getPreviousBackup() {
    return previousBackup;
  }
  public void setPreviousBackup(VsphereBackupVmResult previousBackup) {
    this.previousBackup = previousBackup;
  }
  public String getDestinationVsphereId() {
    return destinationVsphereId;
  }
  public void setDestinationVsphereId(String destinationVsphereId) {
    this.destinationVsphereId = destinationVsphereId;
  }
  public String getDestinationVMFolderMoId() {
    return destinationVMFolderMoId;
  }
  public void setDestinationVMFolderMoId(String destinationVMFolderMoId) {
    this.destinationVMFolderMoId = destinationVMFolderMoId;
  }
  public String getDestinationResourcePoolMoId() {
    return destinationResourcePoolMoId;
  }
  public void setDestinationResourcePoolMoId(String destinationResourcePoolMoId) {
    this.destinationResourcePoolMoId = destinationResourcePoolMoId;
  }
  public String getDestinationVMName() {
    return destinationVMName;
  }
  public void setDestinationVMName(String destinationVMName) {
    this.destinationVMName = destinationVMName;
  }
  public Map<String, String> getDatastores() {
    return datastores;
  }
  public void setDatastores(Map<String, String> datastores) {
    this.datastores = datastores;
  }
  public int getOptions() {
    return options;
  }
  public void setOptions(int options) {
    this.options = options;
  }
  public int getConcurrent() {
    return concurrent;
  }
  public void setConcurrent(int concurrent) {
    this.concurrent = concurrent;
  }
}
