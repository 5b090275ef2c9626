/*
 * Holds archive log settings, mapped field by field through JAXB: an enabled marker, a retention
 * value, a directory with a regex for matching files, and a recursive-search flag.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "archive", propOrder = {
  "archiveLogEnabled",
  "retention",
  "directory",
  "regex",
  "recursiveSearch"
})
public class Archive {

  // Stored as text, not Boolean, so callers compare string values instead of unboxing.
  protected String archiveLogEnabled;
  // Double allows a fractional retention; this class defines no units for it.
  protected Double retention;
  protected String directory;
  // Plain text; it is not compiled or checked as a pattern here.
  protected String regex;
  protected Boolean recursiveSearch;

  public String getArchiveLogEnabled() {
    return this.archiveLogEnabled;
  }

  public void setArchiveLogEnabled(String value) {
    this.archiveLogEnabled = value;
  }

  public Double getRetention() {
    return this.retention;
  }

  public void setRetention(Double value) {
    this.retention = value;
  }

  public String getDirectory() {
    return this.directory;
  }

  public void setDirectory(String value) {
    this.directory = value;
  }

  public String getRegex() {
    return this.regex;
  }

  public void setRegex(String value) {
    this.regex = value;
  }

  public Boolean isRecursiveSearch() {
    return this.recursiveSearch;
  }

  public void setRecursiveSearch(Boolean value) {
    this.recursiveSearch = value;
  }
}
