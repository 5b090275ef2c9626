/*
 * Holds, as an immutable value, where one disk to restore lives and how big it is: host, share,
 * source and storage paths, source UUID, byte total and datastore type, all fixed at construction
 * and read only through getters.
 */
package com.melrotra.dp.xsb.vsphereprovider.type;

public class VsphereRestoreDisk {

  private final String host;

  private final String sharePath;

  private final String sourcePath;

  private final String storagePath;

  private final String sourceUuid;

  private final long totalBytes;

  private final String dsType;

  /**
   * Parameter order differs from field order: sourceUuid comes before storagePath, so positional
   * callers must pass them in that sequence.
   */
  public VsphereRestoreDisk(String host, String sharePath, String sourcePath, String sourceUuid,
      String storagePath, long totalBytes, String dsType) {
    this.host = host;
    this.sharePath = sharePath;
    this.sourcePath = sourcePath;
    this.sourceUuid = sourceUuid;
    this.storagePath = storagePath;
    this.totalBytes = totalBytes;
    this.dsType = dsType;
  }

  public String getSharePath() {
    return sharePath;
  }

  public String getSourcePath() {
    return sourcePath;
  }

  public String getSourceUuid() {
    return sourceUuid;
  }

  public String getStoragePath() {
    return storagePath;
  }

  public long getTotalBytes() {
    return totalBytes;
  }

  public String getDsType() {
    return dsType;
  }

  public String getHost() {
    return host;
  }
}
