/*
 * Describes an application's plugin choices, operation flags, volume validation list and
 * interpreter settings for Java, Perl and Python, all as JAXB field mappings. Every field is a
 * nullable wrapper or a string, so an absent element reads back as null rather than false or
 * empty. ValidateVolumes is the only nested structure; it wraps repeated volumeType elements in a
 * list built on first access.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Fields serialize in this order; a field added to the class has to be named here as well, or
 * building the JAXB context fails.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "application", propOrder = {
  "applicationPlugin",
  "filesystemPlugin",
  "ignoreError",
  "validateVolumes",
  "definedMount",
  "definedUmount",
  "definedRestore",
  "definedClone",
  "definedBackup",
  "autoDiscovery",
  "confPersistence",
  "javaHome",
  "jvmArgs",
  "javaClassPath",
  "perlHome",
  "perlOpts",
  "pythonHome",
  "pythonOpts"
})
public class Application {

  protected String applicationPlugin;
  protected String filesystemPlugin;
  // ignoreError and the defined, auto and persistence flags below return Boolean from their
  // is-getters; unboxing one into boolean throws NullPointerException when it is null, so use
  // Boolean.TRUE.equals when the element may be missing.
  protected Boolean ignoreError;
  // Null when the validateVolumes element is absent, and in that case a caller must create and set
  // a new ValidateVolumes before adding types.
  protected Application.ValidateVolumes validateVolumes;
  protected Boolean definedMount;
  protected Boolean definedUmount;
  protected Boolean definedRestore;
  protected Boolean definedClone;
  protected Boolean definedBackup;
  protected Boolean autoDiscovery;
  protected Boolean confPersistence;
  // Interpreter settings are kept as raw strings with no parsing or path checks here; jvmArgs,
  // perlOpts and pythonOpts each hold one string rather than a list of arguments.
  protected String javaHome;
  protected String jvmArgs;
  protected String javaClassPath;
  protected String perlHome;
  protected String perlOpts;
  protected String pythonHome;
  protected String pythonOpts;

  public String getApplicationPlugin() {
    return this.applicationPlugin;
  }

  public void setApplicationPlugin(String value) {
    this.applicationPlugin = value;
  }

  public String getFilesystemPlugin() {
    return this.filesystemPlugin;
  }

  public void setFilesystemPlugin(String value) {
    this.filesystemPlugin = value;
  }

  public Boolean isIgnoreError() {
    return this.ignoreError;
  }

  public void setIgnoreError(Boolean value) {
    this.ignoreError = value;
  }

  public Application.ValidateVolumes getValidateVolumes() {
    return this.validateVolumes;
  }

  public void setValidateVolumes(Application.ValidateVolumes value) {
    this.validateVolumes = value;
  }

  public Boolean isDefinedMount() {
    return this.definedMount;
  }

  public void setDefinedMount(Boolean value) {
    this.definedMount = value;
  }

  public Boolean isDefinedUmount() {
    return this.definedUmount;
  }

  public void setDefinedUmount(Boolean value) {
    this.definedUmount = value;
  }

  public Boolean isDefinedRestore() {
    return this.definedRestore;
  }

  public void setDefinedRestore(Boolean value) {
    this.definedRestore = value;
  }

  public Boolean isDefinedClone() {
    return this.definedClone;
  }

  public void setDefinedClone(Boolean value) {
    this.definedClone = value;
  }

  public Boolean isDefinedBackup() {
    return this.definedBackup;
  }
  
  public void setDefinedBackup(Boolean value) {
    this.definedBackup = value;
  }

  public Boolean isAutoDiscovery() {
    return this.autoDiscovery;
  }

  public void setAutoDiscovery(Boolean value) {
    this.autoDiscovery = value;
  }

  public Boolean isConfPersistence() {
    return this.confPersistence;
  }

  public void setConfPersistence(Boolean value) {
    this.confPersistence = value;
  }

  public String getJavaHome() {
    return this.javaHome;
  }

  public void setJavaHome(String value) {
    this.javaHome = value;
  }

  public String getJvmArgs() {
    return this.jvmArgs;
  }

  public void setJvmArgs(String value) {
    this.jvmArgs = value;
  }

  public String getJavaClassPath() {
    return this.javaClassPath;
  }

  public void setJavaClassPath(String value) {
    this.javaClassPath = value;
  }

  public String getPerlHome() {
    return this.perlHome;
  }

  public void setPerlHome(String value) {
    this.perlHome = value;
  }

  public String getPerlOpts() {
    return this.perlOpts;
  }

  public void setPerlOpts(String value) {
    this.perlOpts = value;
  }

  public String getPythonHome() {
    return this.pythonHome;
  }

  public void setPythonHome(String value) {
    this.pythonHome = value;
  }

  public String getPythonOpts() {
    return this.pythonOpts;
  }

  public void setPythonOpts(String value) {
    this.pythonOpts = value;
  }

  // Anonymous type, so it has no schema name of its own and appears only nested inside
  // application.
  @XmlAccessorType(XmlAccessType.FIELD)
  @XmlType(name = "", propOrder = {
    "volumeType"
  })
  public static class ValidateVolumes {
    protected List<VolumeType> volumeType;

    // Returns the live list, creating it empty on the first call when no volumeType elements were
    // read; callers add entries to it directly.
    public List<VolumeType> getVolumeType() {
      if ( this.volumeType == null ) {
        this.volumeType = new ArrayList<>();
      }
      return this.volumeType;
    }
  }
}
