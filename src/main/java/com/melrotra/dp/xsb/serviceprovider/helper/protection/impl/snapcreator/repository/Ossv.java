package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for ossv complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ossv", propOrder = { "enable", "homeDir", "filesystemSnapshot",
    "fsSnapshotCommands" })
public class Ossv {

  // Wrapper Booleans stay null when the element is absent. Unboxing the result of isEnable or
  // isFilesystemSnapshot into a boolean then throws NullPointerException.
  protected Boolean enable;
  protected String homeDir;
  protected Boolean filesystemSnapshot;
  // Serialized as a wrapper element holding the repeated command elements. A missing wrapper
  // leaves this null, while an empty wrapper gives an empty command list.
  protected Ossv.FsSnapshotCommands fsSnapshotCommands;

  /**
   * Gets the value of the enable property.
   * 
   * @return possible object is {@link Boolean }
   * 
   */
  public Boolean isEnable() {
    // Returns Boolean, not boolean, so null means the element was not sent.
    return enable;
  }

  /**
   * Sets the value of the enable property.
   * 
   * @param value
   *          allowed object is {@link Boolean }
   * 
   */
  public void setEnable(Boolean value) {
    this.enable = value;
  }

  /**
   * Gets the value of the homeDir property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getHomeDir() {
    return homeDir;
  }

  /**
   * Sets the value of the homeDir property.
   * 
   * @param value
   *          allowed object is {@link String }
   * 
   */
  public void setHomeDir(String value) {
    this.homeDir = value;
  }

  /**
   * Gets the value of the filesystemSnapshot property.
   * 
   * @return possible object is {@link Boolean }
   * 
   */
  public Boolean isFilesystemSnapshot() {
    return filesystemSnapshot;
  }

  /**
   * Sets the value of the filesystemSnapshot property.
   * 
   * @param value
   *          allowed object is {@link Boolean }
   * 
   */
  public void setFilesystemSnapshot(Boolean value) {
    this.filesystemSnapshot = value;
  }

  /**
   * Gets the value of the fsSnapshotCommands property.
   * 
   * @return possible object is {@link Ossv.FsSnapshotCommands }
   * 
   */
  public Ossv.FsSnapshotCommands getFsSnapshotCommands() {
    return fsSnapshotCommands;
  }

  /**
   * Sets the value of the fsSnapshotCommands property.
   * 
   * @param value
   *          allowed object is {@link Ossv.FsSnapshotCommands }
   * 
   */
  public void setFsSnapshotCommands(Ossv.FsSnapshotCommands value) {
    this.fsSnapshotCommands = value;
  }

  /**
   * <p>
   * Java class for anonymous complex type.
   * 
   */
  @XmlAccessorType(XmlAccessType.FIELD)
  @XmlType(name = "", propOrder = { "command" })
  public static class FsSnapshotCommands {

    // This is a nested anonymous type. It has no XML type name of its own and appears only inside
    // the fsSnapshotCommands element.
    protected List<Command> command;

    /**
     * Gets the value of the command property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a
     * snapshot. Therefore any modification you make to the returned list will
     * be present inside the JAXB object. This is why there is not a
     * <CODE>set</CODE> method for the command property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getCommand().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list {@link Command }
     * 
     * 
     */
    public List<Command> getCommand() {
      // Created on first access so callers never see null. JAXB fills the field directly, hence
      // there is no setter.
      if (command == null) {
        command = new ArrayList<Command>();
      }
      return this.command;
    }

  }

}
