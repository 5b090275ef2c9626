/*
 * Holds cluster settings, all mapped by JAXB from the fields: name, users, a snapshot force-delete
 * flag, a set flag, and a CModeCredentialMap of credentials.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "cMode", propOrder = {
  "clusterName",
  "clusterUsers",
  "forceSnapshotDelete",
  "cModeSet",
  "credentials"
})
public class CMode {

  protected String clusterName;
  // A single string, not a list; any splitting into several users happens outside this class.
  protected String clusterUsers;
  protected Boolean forceSnapshotDelete;
  // Field access means the XML element takes the field name cModeSet, whatever name tools might
  // infer from the isCModeSet getter.
  protected Boolean cModeSet;
  protected CModeCredentialMap credentials;

  public String getClusterName() {
    return this.clusterName;
  }

  public void setClusterName(String value) {
    this.clusterName = value;
  }

  public String getClusterUsers() {
    return this.clusterUsers;
  }

  public void setClusterUsers(String value) {
    this.clusterUsers = value;
  }

  public Boolean isForceSnapshotDelete() {
    return this.forceSnapshotDelete;
  }

  public void setForceSnapshotDelete(Boolean value) {
    this.forceSnapshotDelete = value;
  }

  public Boolean isCModeSet() {
    return this.cModeSet;
  }

  public void setCModeSet(Boolean value) {
    this.cModeSet = value;
  }

  public CModeCredentialMap getCredentials() {
    return this.credentials;
  }

  public void setCredentials(CModeCredentialMap value) {
    this.credentials = value;
  }
}
