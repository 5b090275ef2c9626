/*
 * Groups Command lists by phase (quiesce, unquiesce, archive, mount and unmount), each wrapped in
 * its own nested element. JAXB maps the fields directly and writes the five wrappers in propOrder
 * order, with repeated command children inside each. A wrapper field is null when its element is
 * absent, so callers check the outer getter before calling getCommand; the inner lists, by
 * contrast, are created on demand.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Every mapped field must appear in this list or JAXB rejects the class when it builds a context;
 * the list also fixes the element order on output.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "appCommand", propOrder = {
  "quiesceCommands",
  "unquiesceCommands",
  "archiveCommands",
  "mountCommands",
  "umountCommands"
})
public class AppCommand {

  // Each wrapper is an anonymous nested type, so it has no reusable XML type name and exists only
  // inside this element.
  protected AppCommand.QuiesceCommands quiesceCommands;
  protected AppCommand.UnquiesceCommands unquiesceCommands;
  protected AppCommand.ArchiveCommands archiveCommands;
  protected AppCommand.MountCommands mountCommands;
  protected AppCommand.UmountCommands umountCommands;

  public AppCommand.QuiesceCommands getQuiesceCommands() {
    return this.quiesceCommands;
  }

  public void setQuiesceCommands(AppCommand.QuiesceCommands value) {
    this.quiesceCommands = value;
  }

  public AppCommand.UnquiesceCommands getUnquiesceCommands() {
    return this.unquiesceCommands;
  }

  public void setUnquiesceCommands(AppCommand.UnquiesceCommands value) {
    this.unquiesceCommands = value;
  }

  public AppCommand.ArchiveCommands getArchiveCommands() {
    return this.archiveCommands;
  }

  public void setArchiveCommands(AppCommand.ArchiveCommands value) {
    this.archiveCommands = value;
  }

  public AppCommand.MountCommands getMountCommands() {
    return this.mountCommands;
  }

  public void setMountCommands(AppCommand.MountCommands value) {
    this.mountCommands = value;
  }

  public AppCommand.UmountCommands getUmountCommands() {
    return this.umountCommands;
  }

  public void setUmountCommands(AppCommand.UmountCommands value) {
    this.umountCommands = value;
  }

  // The five nested classes are identical apart from their element name; each holds one lazily
  // created list and has no setter.
  @XmlAccessorType(XmlAccessType.FIELD)
  @XmlType(name = "", propOrder = {
    "command"
  })
  public static class ArchiveCommands {
    protected List<Command> command;

    // Returns the live list; adding to it is how commands are attached, and the order within it is
    // the order written to XML.
    public List<Command> getCommand() {
      if ( this.command == null ) {
        this.command = new ArrayList<>();
      }
      return this.command;
    }
  }

  @XmlAccessorType(XmlAccessType.FIELD)
  @XmlType(name = "", propOrder = {
    "command"
  })
  public static class MountCommands {
    protected List<Command> command;

    public List<Command> getCommand() {
      if ( this.command == null ) {
        this.command = new ArrayList<>();
      }
      return this.command;
    }
  }

  @XmlAccessorType(XmlAccessType.FIELD)
  @XmlType(name = "", propOrder = {
    "command"
  })
  public static class QuiesceCommands {
    protected List<Command> command;

    public List<Command> getCommand() {
      if ( this.command == null ) {
        this.command = new ArrayList<>();
      }
      return this.command;
    }
  }

  @XmlAccessorType(XmlAccessType.FIELD)
  @XmlType(name = "", propOrder = {
    "command"
  })
  public static class UmountCommands {
    protected List<Command> command;

    public List<Command> getCommand() {
      if ( this.command == null ) {
        this.command = new ArrayList<>();
      }
      return this.command;
    }
  }

  @XmlAccessorType(XmlAccessType.FIELD)
  @XmlType(name = "", propOrder = {
    "command"
  })
  public static class UnquiesceCommands {
    protected List<Command> command;

    public List<Command> getCommand() {
      if ( this.command == null ) {
        this.command = new ArrayList<>();
      }
      return this.command;
    }
  }
}
