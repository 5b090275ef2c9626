/*
 * Describes one snapvault relationship as a provider DTO: source and destination endpoints,
 * transfer history and progress, state, role, address lists and an optional block of transfer
 * settings in NetappSnapvaultConfig. The config is an inner, non-static class, so each config
 * object belongs to an enclosing NetappSnapvault and must be created through one, as in
 * snapvault.new NetappSnapvaultConfig(). Both classes build toString by reflection over their
 * fields in multi-line style, so logs show every value without hand-written formatting.
 */
package com.melrotra.dp.xsb.netappprovider.type;

import com.melrotra.dp.xsb.commons.annotations.ECSchemaProperty;
import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class NetappSnapvault extends DTOProviderBase{

  /**
   * Marks which side of the relationship this record describes; the role field holds it and is
   * null until set.
   */
  public enum SnapVaultRole { PRIMARY, SECONDARY };

  /**
   * Non-static, so creating one needs an existing NetappSnapvault instance; a config cannot be
   * built on its own.
   */
  public class NetappSnapvaultConfig {
    private String connectionMode;
    private Integer maxTransferRate;
    private Integer triesCount;
    /**
     * Held as text rather than a Boolean, so whatever compression value is given passes through
     * unchanged.
     */
    private String  useCompression;
    /**
     * The three flags are boxed Booleans, so an unset flag is null rather than false.
     */
    private Boolean isAccessTimeChangeIgnored;
    private Boolean isOpenFileBackupAllowed;
    private Boolean isPrimaryPathUTFEncoded;

    public String getConnectionMode() {
      return connectionMode;
    }
    public void setConnectionMode(String connectionMode) {
      this.connectionMode = connectionMode;
    }

    public Integer getMaxTransferRate() {
      return maxTransferRate;
    }

    public void setMaxTransferRate(Integer maxTransferRate) {
      this.maxTransferRate = maxTransferRate;
    }

    public Integer getTriesCount() {
      return triesCount;
    }
    public void setTriesCount(Integer triesCount) {
      this.triesCount = triesCount;
    }
    public String getUseCompression() {
      return useCompression;
    }
    public void setUseCompression(String useCompression) {
      this.useCompression = useCompression;
    }
    public Boolean isAccessTimeChangeIgnored() {
      return isAccessTimeChangeIgnored;
    }
    public void setIsAccessTimeChangeIgnored(Boolean isAccessTimeChangeIgnored) {
      this.isAccessTimeChangeIgnored = isAccessTimeChangeIgnored;
    }
    public Boolean isOpenFileBackupAllowed() {
      return isOpenFileBackupAllowed;
    }
    public void setIsOpenFileBackupAllowed(Boolean isOpenFileBackupAllowed) {
      this.isOpenFileBackupAllowed = isOpenFileBackupAllowed;
    }
    public Boolean isPrimaryPathUTFEncoded() {
      return isPrimaryPathUTFEncoded;
    }
    public void setIsPrimaryPathUTFEncoded(Boolean isPrimaryPathUTFEncoded) {
      this.isPrimaryPathUTFEncoded = isPrimaryPathUTFEncoded;
    }

    /**
     * Reflection reads the declared fields at call time, so a field added later shows up in the
     * output automatically, and a null field prints as <null>.
     */
    @Override
    public String toString() {
      return ToStringBuilder.reflectionToString(this, ToStringStyle.MULTI_LINE_STYLE);
    }
  }

  private String baseSnapshot;
  private String contents;
  private String currentTransferError;
  private String currentTransferType;
  private String destinationPath;
  private String destinationSystem;
  private Integer lagTime;
  private Integer lastTransferDuration;
  private String lastTransferFromPath;
  private String lastTransferFromSystem;
  /**
   * Marked in bytes with 0 as the lowest value, so schema consumers show it as a size; for
   * example, 2048 means 2048 bytes.
   */
  @ECSchemaProperty(unit = "byte", minValue = "0")
  private Long lastTransferSize;
  private String lastTransferType;
  /**
   * Marked as a unixdate with minimum 0, so the number is treated as a timestamp.
   */
  @ECSchemaProperty(type = "unixdate", minValue = "0")
  private Long mirrorTimestamp;
  private String sourcePath;
  private String sourceSystem;
  private String state;
  private String status;
  private Long transferProgress;
  /**
   * Relationship type is free text, while which side this record describes is held separately as
   * the SnapVaultRole enum in role.
   */
  private String relationType;
  private SnapVaultRole role;
  /**
   * Source and destination address lists are stored as given arrays; setters and getters pass the
   * same array object, not a copy.
   */
  private String[] srcAddresses;
  private String[] dstAddresses;
  private String access;
  private String sourceVolume;
  private String destinationVolume;

  /**
   * Null until setConfig is called, so callers of getConfig must allow for a missing config.
   */
  private NetappSnapvaultConfig config;

  public NetappSnapvaultConfig getConfig() {
    return this.config;
  }

  public void setConfig(NetappSnapvaultConfig config) {
    this.config = config;
  }

  public String getBaseSnapshot() {
    return baseSnapshot;
  }
  public void setBaseSnapshot(String baseSnapshot) {
    this.baseSnapshot = baseSnapshot;
  }
  public String getContents() {
    return contents;
  }
  public void setContents(String contents) {
    this.contents = contents;
  }
  public String getCurrentTransferError() {
    return currentTransferError;
  }
  public void setCurrentTransferError(String currentTransferError) {
    this.currentTransferError = currentTransferError;
  }
  public String getCurrentTransferType() {
    return currentTransferType;
  }
  public void setCurrentTransferType(String currentTransferType) {
    this.currentTransferType = currentTransferType;
  }
  public String getDestinationPath() {
    return destinationPath;
  }
  public void setDestinationPath(String destinationPath) {
    this.destinationPath = destinationPath;
  }
  public String getDestinationSystem() {
    return destinationSystem;
  }
  public void setDestinationSystem(String destinationSystem) {
    this.destinationSystem = destinationSystem;
  }
  public Integer getLagTime() {
    return lagTime;
  }
  public void setLagTime(Integer lagTime) {
    this.lagTime = lagTime;
  }
  public Integer getLastTransferDuration() {
    return lastTransferDuration;
  }
  public void setLastTransferDuration(Integer lastTransferDuration) {
    this.lastTransferDuration = lastTransferDuration;
  }
  public String getLastTransferFromPath() {
    return lastTransferFromPath;
  }
  public void setLastTransferFromPath(String lastTransferFromPath) {
    this.lastTransferFromPath = lastTransferFromPath;
  }
  public String getLastTransferFromSystem() {
    return lastTransferFromSystem;
  }
  public void setLastTransferFromSystem(String lastTransferFromSystem) {
    this.lastTransferFromSystem = lastTransferFromSystem;
  }
  public Long getLastTransferSize() {
    return lastTransferSize;
  }
  public void setLastTransferSize(Long lastTransferSize) {
    this.lastTransferSize = lastTransferSize;
  }
  public String getLastTransferType() {
    return lastTransferType;
  }
  public void setLastTransferType(String lastTransferType) {
    this.lastTransferType = lastTransferType;
  }
  public Long getMirrorTimestamp() {
    return mirrorTimestamp;
  }
  public void setMirrorTimestamp(Long mirrorTimestamp) {
    this.mirrorTimestamp = mirrorTimestamp;
  }
  public String getSourcePath() {
    return sourcePath;
  }
  public void setSourcePath(String sourcePath) {
    this.sourcePath = sourcePath;
  }
  public String getSourceSystem() {
    return sourceSystem;
  }
  public void setSourceSystem(String sourceSystem) {
    this.sourceSystem = sourceSystem;
  }
  public String getState() {
    return state;
  }
  public void setState(String state) {
    this.state = state;
  }
  public String getStatus() {
    return status;
  }
  public void setStatus(String status) {
    this.status = status;
  }
  public Long getTransferProgress() {
    return transferProgress;
  }
  public void setTransferProgress(Long transferProgress) {
    this.transferProgress = transferProgress;
  }

  public SnapVaultRole getRole() {
    return role;
  }

  public void setRole(SnapVaultRole role) {
    this.role = role;
  }

  public String getRelationType() {
    return relationType;
  }

  public void setRelationType(String relationType) {
    this.relationType = relationType;
  }

  /**
   * Fields inherited from DTOProviderBase are listed too; the address arrays print element by
   * element, and config prints through its own reflective toString.
   */
  @Override
  public String toString() {
    return ToStringBuilder.reflectionToString(this, ToStringStyle.MULTI_LINE_STYLE);
  }

  public String[] getSrcAddresses() {
    return srcAddresses;
  }

  public void setSrcAddresses(String[] srcAddresses) {
    this.srcAddresses = srcAddresses;
  }

  public String[] getDstAddresses() {
    return dstAddresses;
  }

  public void setDstAddresses(String[] dstAddresses) {
    this.dstAddresses = dstAddresses;
  }

  public String getAccess() {
    return access;
  }

  public void setAccess(String access) {
    this.access = access;
  }

  public String getSourceVolume() {
    return sourceVolume;
  }

  public void setSourceVolume(String sourceVolume) {
    this.sourceVolume = sourceVolume;
  }

  public String getDestinationVolume() {
    return destinationVolume;
  }

  public void setDestinationVolume(String destinationVolume) {
    this.destinationVolume = destinationVolume;
  }

}
