/*
 * Describes one snapshot as a provider DTO, adding volume, block usage, identity, ownership and
 * cluster-only error data to what DTOProviderBase holds. Constructors set the name, and optionally
 * the host and volume; every other value is set one by one afterwards. Several fields carry
 * @ECSchemaProperty metadata such as prompt text, a unixdate type or a minimum. All values are
 * boxed, so a field that was never set reads as null.
 */
package com.melrotra.dp.xsb.netappprovider.type;

import com.melrotra.dp.xsb.commons.annotations.ECSchemaProperty;
import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;

/**
 * The inherited setName and setHost are what the constructors use to store name and host.
 */
public class NetappSnapshot extends DTOProviderBase {

  private String volume;
  /**
   * Declared as a unixdate with 0 as its lowest allowed value, so schema consumers treat the
   * number as a timestamp rather than a count.
   */
  @ECSchemaProperty(promptText = "Creation Time", type = "unixdate", minValue = "0")
  private Long createUTC;
  private Boolean isBusy;
  private Boolean containsLunClones;
  private String dependency;
  private Long deltaSize;
  /**
   * Percentages are Integer with no declared range, unlike the cumulative block total, which is a
   * Long.
   */
  @ECSchemaProperty(promptText = "Percentage of Total Blocks")
  private Integer pctTotalBlks;
  @ECSchemaProperty(promptText = "Percentage of Used Blocks")
  private Integer pctUsedBlks;
  @ECSchemaProperty(promptText = "Cumulative Percentage of Total Blocks")
  private Integer cumlPctTotalBlks;
  @ECSchemaProperty(promptText = "Cumulative Percentage of Used Blocks")
  private Integer cumlPctUsedBlks;
  @ECSchemaProperty(promptText = "Cumultaive Total Blocks")
  private Long cumlTotal;
  private String  instanceUUID;
  private String  versionUUID;
  private Boolean isSevenMode;
  /**
   * Owner is a list of names held as an array; the getter returns that same array, not a copy.
   */
  private String[] owner;
  private String state;
  private Long total;
  private String volumeProvenanceUuid;
  private String owningVfiler;
  private Long volumeSizeTotal;
  @ECSchemaProperty(promptText = "Snapmirror Label")
  private String snapMirrorLabel;

  //clst only
  private Boolean isConstituentSnapshotClst;
  private String vserver;
  /**
   * Each entry names a volume-level failure with its number, name, reason and vserver; the array
   * is null until set.
   */
  private NetappSnapshotVolumeError[] volumeErrorsClst;

  //clst only
  public static class NetappSnapshotVolumeError {
    /**
     * Boxed, so an error reported without a number keeps errno null.
     */
    private Integer errno;
    private String name;
    private String reason;
    private String vserver;

    public Integer getErrno() {
      return errno;
    }
    public void setErrno(Integer errno) {
      this.errno = errno;
    }

    public String getName() {
      return name;
    }
    public void setName(String name) {
      this.name = name;
    }

    public String getReason() {
      return reason;
    }
    public void setReason(String reason) {
      this.reason = reason;
    }

    public String getVserver() {
      return vserver;
    }
    public void setVserver(String vserver) {
      this.vserver = vserver;
    }
  }


  /**
   * Sets no fields of its own; name, host and everything else stay unset until the setters are
   * called.
   */
  public NetappSnapshot() {
    super();
  }

  /**
   * Name and host go through the inherited setters and the volume is assigned directly; for
   * example, new NetappSnapshot(n, h, v) gives getVolume() equal to v.
   */
  public NetappSnapshot(String name, String host, String volume) {
    super();
    this.setName(name);
    this.setHost(host);
    this.volume = volume;
  }

  public String getVolume() {
    return volume;
  }

  public Long getCreateUTC() {
    return this.createUTC;
  }

  /**
   * Paired with setIsBusy rather than setBusy; isSevenMode and isConstituentSnapshotClst follow
   * the same is/setIs naming.
   */
  public Boolean isBusy() {
    return this.isBusy;
  }

  public Boolean getContainsLunClones() {
    return this.containsLunClones;
  }

  public String getDependency() {
    return this.dependency;
  }

  public Long getDeltaSize() {
    return this.deltaSize;
  }

  public Integer getPctTotalBlks() {
    return this.pctTotalBlks;
  }

  public Integer getPctUsedBlks() {
    return this.pctUsedBlks;
  }

  public Integer getCumlPctTotalBlks() {
    return this.cumlPctTotalBlks;
  }

  public Integer getCumlPctUsedBlks() {
    return this.cumlPctUsedBlks;
  }

  public Long getCumlTotal() {
    return this.cumlTotal;
  }

  public String getInstanceUUID() {
    return this.instanceUUID;
  }

  public String getVersionUUID() {
    return this.versionUUID;
  }

  public Boolean isSevenMode() {
    return this.isSevenMode;
  }

  public Boolean isConstituentSnapshotClst() {
    return this.isConstituentSnapshotClst;
  }

  public String[] getOwner() {
    return this.owner;
  }

  public String getState() {
    return this.state;
  }

  public Long getTotal() {
    return this.total;
  }

  public String getVolumeProvenanceUuid() {
    return this.volumeProvenanceUuid;
  }

  public String getVserver() {
    return this.vserver;
  }

  public NetappSnapshotVolumeError[] getVolumeErrorsClst() {
    return this.volumeErrorsClst;
  }

  public String getOwningVfiler() {
    return this.owningVfiler;
  }

  public Long getVolumeSizeTotal() {
    return this.volumeSizeTotal;
  }

  public String getSnapMirrorLabel() {
    return this.snapMirrorLabel;
  }

  public void setVolume(String volume) {
    this.volume = volume;
  }

  public void setCreateUTC(Long createUTC) {
    this.createUTC = createUTC;
  }

  public void setIsBusy(Boolean isBusy) {
    this.isBusy = isBusy;
  }

  public void setContainsLunClones(Boolean containsLunClones) {
    this.containsLunClones = containsLunClones;
  }

  public void setDependency(String dependency) {
    this.dependency = dependency;
  }

  public void setDeltaSize(Long deltaSize) {
    this.deltaSize = deltaSize;
  }

  public void setPctTotalBlks(Integer pctTotalBlks) {
    this.pctTotalBlks = pctTotalBlks;
  }

  public void setPctUsedBlks(Integer pctUsedBlks) {
    this.pctUsedBlks = pctUsedBlks;
  }

  public void setCumlPctTotalBlks(Integer cumlPctTotalBlks) {
    this.cumlPctTotalBlks = cumlPctTotalBlks;
  }

  public void setCumlPctUsedBlks(Integer cumlPctUsedBlks) {
    this.cumlPctUsedBlks = cumlPctUsedBlks;
  }

  public void setCumlTotal(Long cumlTotal) {
    this.cumlTotal = cumlTotal;
  }

  /**
   * Sets only the name; Java still runs the base no-arg constructor first, so host and volume stay
   * unset.
   */
  public NetappSnapshot(String name) {
    this.setName(name);
  }
  
  public void setInstanceUUID(String instanceUUID) {
    this.instanceUUID = instanceUUID;
  }

  public void setVersionUUID(String versionUUID) {
    this.versionUUID = versionUUID;
  }

  public void setIsSevenMode(Boolean isSevenMode) {
    this.isSevenMode = isSevenMode;
  }

  /**
   * Cluster-only flag; it stays null for records where it was never set.
   */
  public void setIsConstituentSnapshotClst(Boolean isConstituentSnapshotClst) {
    this.isConstituentSnapshotClst = isConstituentSnapshotClst;
  }

  public void setOwner(String[] owner) {
    this.owner = owner;
  }

  public void setState(String state) {
    this.state = state;
  }

  public void setTotal(Long total) {
    this.total = total;
  }

  public void setVolumeProvenanceUuid(String volumeProvenanceUuid) {
    this.volumeProvenanceUuid = volumeProvenanceUuid;
  }

  public void setVserver(String vserver) {
    this.vserver = vserver;
  }

  /**
   * Stores the caller's array as given, without copying.
   */
  public void setVolumeErrorsClst(NetappSnapshotVolumeError[] volumeErrorsClst) {
    this.volumeErrorsClst = volumeErrorsClst;
  }

  public void setOwningVfiler(String owningVfiler) {
    this.owningVfiler = owningVfiler;
  }

  public void setVolumeSizeTotal(Long volumeSizeTotal) {
    this.volumeSizeTotal = volumeSizeTotal;
  }

  public void setSnapMirrorLabel(String snapMirrorLabel) {
    this.snapMirrorLabel = snapMirrorLabel;
  }

}
