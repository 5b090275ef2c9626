/*
 * Mutable bean describing one virtual disk, extending VsphereObject with identifiers, datastore
 * references, controller placement, capacity and raw property maps. Callers fill it through
 * setters and read it back; no method here derives one field from another.
 */
package com.melrotra.dp.xsb.vsphereprovider.type;

import java.util.Map;

public class VsphereVdisk extends VsphereObject {

  private String diskType;
  private String datastoreMorVal;
  /**
   * The two capacities are independent: setting capacityInKB to 1024 does not touch
   * capacityInBytes, which stays null until its own setter is called. Both are Long and read null
   * when never set.
   */
  private Long capacityInKB;
  private Long capacityInBytes;
  private String diskObjectId;
  /**
   * These three are primitives, so an unset value reads as 0 and cannot be told apart from a real
   * zero.
   */
  private int controllerKey;
  private int key;
  private int unitNumber;
  private String vmId;
  private String datastoreId;
  /**
   * The setters store the given map references directly, so later changes to a caller's map show
   * through these getters.
   */
  private Map<String, Object> deviceInfo;
  private Map<String, Object> backing;
  private Map<String, Object> properties;
  private String vsphereId;

  public enum VDiskType {
    RDM, NON_RDM
  }

  public String getDiskType() {
    return diskType;
  }

  public void setDiskType(String diskType) {
    this.diskType = diskType;
  }

  public String getDatastoreMorVal() {
    return datastoreMorVal;
  }

  public void setDatastoreMorVal(String datastoreMorVal) {
    this.datastoreMorVal = datastoreMorVal;
  }

  public Long getCapacityInKB() {
    return capacityInKB;
  }

  public void setCapacityInKB(Long capacityInKB) {
    this.capacityInKB = capacityInKB;
  }

  public Long getCapacityInBytes() {
    return capacityInBytes;
  }

  public void setCapacityInBytes(Long capacityInBytes) {
    this.capacityInBytes = capacityInBytes;
  }

  public String getDiskObjectId() {
    return diskObjectId;
  }

  public void setDiskObjectId(String diskObjectId) {
    this.diskObjectId = diskObjectId;
  }

  public int getControllerKey() {
    return controllerKey;
  }

  public void setControllerKey(int controllerKey) {
    this.controllerKey = controllerKey;
  }

  public int getKey() {
    return key;
  }

  public void setKey(int key) {
    this.key = key;
  }

  public int getUnitNumber() {
    return unitNumber;
  }

  public void setUnitNumber(int unitNumber) {
    this.unitNumber = unitNumber;
  }

  public Map<String, Object> getDeviceInfo() {
    return deviceInfo;
  }

  public void setDeviceInfo(Map<String, Object> deviceInfo) {
    this.deviceInfo = deviceInfo;
  }

  public String getVmId() {
    return vmId;
  }

  public void setVmId(String vmId) {
    this.vmId = vmId;
  }

  public String getDatastoreId() {
    return datastoreId;
  }

  public void setDatastoreId(String datastoreId) {
    this.datastoreId = datastoreId;
  }

  public Map<String, Object> getBacking() {
    return backing;
  }

  public void setBacking(Map<String, Object> backing) {
    this.backing = backing;
  }

  public Map<String, Object> getProperties() {
    return properties;
  }

  public void setProperties(Map<String, Object> properties) {
    this.properties = properties;
  }

  public String getVsphereId() {
    return vsphereId;
  }

  public void setVsphereId(String vsphereId) {
    this.vsphereId = vsphereId;
  }
}
