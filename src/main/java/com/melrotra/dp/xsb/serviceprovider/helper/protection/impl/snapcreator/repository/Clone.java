/*
 * Holds clone settings, mapped by JAXB field by field: igroup mapping, use of secondary storage,
 * CIFS and NFS export options, reserve options and a count of volume clones. SecondaryVolumes
 * wraps repeated volume elements; the wrapper is null when absent, and its list is created on
 * first access.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "clone", propOrder = {
  "igroupMap",
  "cloneForBackup",
  "useSecondary",
  "cifsExportEnable",
  "lunReserve",
  "volReserve",
  "secondaryVolumes",
  "numVolClones",
  "nfsExportHost",
  "nfsExportAccess",
  "nfsExportPersistent"
})
public class Clone {

  protected String igroupMap;
  // The Boolean flags here are nullable wrappers; an is-getter that returns null means the element
  // was absent, and unboxing it throws NullPointerException.
  protected Boolean cloneForBackup;
  protected Boolean useSecondary;
  protected Boolean cifsExportEnable;
  protected Boolean lunReserve;
  // VolumeReserve and NfsExportAccess are types from this same package, mapped as nested content
  // at the positions propOrder gives them.
  protected VolumeReserve volReserve;
  protected Clone.SecondaryVolumes secondaryVolumes;
  // Integer so that an absent count stays null rather than 0; no range check is applied.
  protected Integer numVolClones;
  // Kept as one raw string; no parsing or validation happens here.
  protected String nfsExportHost;
  protected NfsExportAccess nfsExportAccess;
  protected Boolean nfsExportPersistent;

  public String getIgroupMap() {
    return this.igroupMap;
  }

  public void setIgroupMap(String value) {
    this.igroupMap = value;
  }

  public Boolean isCloneForBackup() {
    return this.cloneForBackup;
  }

  public void setCloneForBackup(Boolean value) {
    this.cloneForBackup = value;
  }

  public Boolean isUseSecondary() {
    return this.useSecondary;
  }

  public void setUseSecondary(Boolean value) {
    this.useSecondary = value;
  }

  public Boolean isCifsExportEnable() {
    return this.cifsExportEnable;
  }

  public void setCifsExportEnable(Boolean value) {
    this.cifsExportEnable = value;
  }

  public Boolean isLunReserve() {
    return this.lunReserve;
  }

  public void setLunReserve(Boolean value) {
    this.lunReserve = value;
  }

  public VolumeReserve getVolReserve() {
    return this.volReserve;
  }

  public void setVolReserve(VolumeReserve value) {
    this.volReserve = value;
  }

  public Clone.SecondaryVolumes getSecondaryVolumes() {
    return this.secondaryVolumes;
  }

  public void setSecondaryVolumes(Clone.SecondaryVolumes value) {
    this.secondaryVolumes = value;
  }

  public Integer getNumVolClones() {
    return this.numVolClones;
  }

  public void setNumVolClones(Integer value) {
    this.numVolClones = value;
  }

  public String getNfsExportHost() {
    return this.nfsExportHost;
  }

  public void setNfsExportHost(String value) {
    this.nfsExportHost = value;
  }

  public NfsExportAccess getNfsExportAccess() {
    return this.nfsExportAccess;
  }

  public void setNfsExportAccess(NfsExportAccess value) {
    this.nfsExportAccess = value;
  }

  public Boolean isNfsExportPersistent() {
    return this.nfsExportPersistent;
  }

  public void setNfsExportPersistent(Boolean value) {
    this.nfsExportPersistent = value;
  }

  @XmlAccessorType(XmlAccessType.FIELD)
  @XmlType(name = "", propOrder = {
    "volume"
  })
  public static class SecondaryVolumes {
    protected List<Volume> volume;

    // Returns the live list; callers attach Volume objects by adding to it, and after reading XML
    // with no volume children it starts empty.
    public List<Volume> getVolume() {
      if ( this.volume == null ) {
        this.volume = new ArrayList<>();
      }
      return this.volume;
    }
  }
}
