/*
 * Holds one storage LUN's ten descriptive strings, filled once either from a catalog storage LUN
 * record or from separate values, and exposed only through getters. Equality and hashing use just
 * four of them (storage id, storage server id, storage type and storage volume id), so LUNs that
 * differ only in name, LUN id, serial number, path, volume type or volume name compare equal.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp;

import com.melrotra.dp.xsb.serviceprovider.recovery.common.Catalog;

public class Lun {

  private final String name;
  private final String storageId;
  private final String storageServerId;
  private final String storageType;
  private final String storageLunId;
  private final String serialNumber;
  private final String path;
  private final String storageVolumeId;
  private final String storageVolumeType;
  private final String storageVolumeName;

  /**
   * Copies each attribute through the record's getters; a null record throws NullPointerException
   * on the first call.
   */
  public Lun(Catalog.StorageLun catalogStorageLun) {
    name = catalogStorageLun.getName();
    storageId = catalogStorageLun.getStorageId();
    storageServerId = catalogStorageLun.getStorageServerId();
    storageType = catalogStorageLun.getStorageType();
    storageLunId = catalogStorageLun.getStorageLunId();
    serialNumber = catalogStorageLun.getSerialNumber();
    path = catalogStorageLun.getPath();
    storageVolumeId = catalogStorageLun.getStorageVolumeId();
    storageVolumeType = catalogStorageLun.getStorageVolumeType();
    storageVolumeName = catalogStorageLun.getStorageVolumeName();
  }

  /**
   * The parameter order differs from the field order: storageType comes before storageId, and
   * storageVolumeType before storageVolumeId, so positional callers must follow this signature.
   */
  public Lun(String name, String storageType, String storageId, String storageServerId, String storageLunId, String serialNumber, String path, String storageVolumeType,
      String storageVolumeId, String storageVolumeName) {
    this.name = name;
    this.storageId = storageId;
    this.storageServerId = storageServerId;
    this.storageType = storageType;
    this.storageLunId = storageLunId;
    this.serialNumber = serialNumber;
    this.path = path;
    this.storageVolumeId = storageVolumeId;
    this.storageVolumeType = storageVolumeType;
    this.storageVolumeName = storageVolumeName;
  }

  public String getName() {
    return name;
  }

  public String getStorageId() {
    return storageId;
  }

  public String getStorageServerId() {
    return storageServerId;
  }

  public String getStorageType() {
    return storageType;
  }

  public String getStorageLunId() {
    return storageLunId;
  }

  public String getSerialNumber() {
    return serialNumber;
  }

  public String getPath() {
    return path;
  }

  public String getStorageVolumeId() {
    return storageVolumeId;
  }

  public String getStorageVolumeType() {
    return storageVolumeType;
  }

  public String getStorageVolumeName() {
    return storageVolumeName;
  }

  @Override
  public int hashCode() {
    // Combines the same four fields that equals compares, so equal objects always get equal
    // hashes; a null field adds 0. Example: with all four null, the result goes 1, 31, 961, 29791
    // and ends at 923521.
    final int prime = 31;
    int result = 1;
    result = prime * result + ((storageId == null) ? 0 : storageId.hashCode());
    result = prime * result + ((storageServerId == null) ? 0 : storageServerId.hashCode());
    result = prime * result + ((storageType == null) ? 0 : storageType.hashCode());
    result = prime * result + ((storageVolumeId == null) ? 0 : storageVolumeId.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    // Exact class match, so an instance of a subclass never equals a plain Lun even with the same
    // four fields.
    if (getClass() != obj.getClass())
      return false;
    Lun other = (Lun) obj;
    // Each field pair matches when both are null or both are equal strings; the first mismatch
    // returns false.
    if (storageId == null) {
      if (other.storageId != null)
        return false;
    } else if (!storageId.equals(other.storageId))
      return false;
    if (storageServerId == null) {
      if (other.storageServerId != null)
        return false;
    } else if (!storageServerId.equals(other.storageServerId))
      return false;
    if (storageType == null) {
      if (other.storageType != null)
        return false;
    } else if (!storageType.equals(other.storageType))
      return false;
    if (storageVolumeId == null) {
      if (other.storageVolumeId != null)
        return false;
    } else if (!storageVolumeId.equals(other.storageVolumeId))
      return false;
    return true;
  }

}
