/*
 * Holds credential entries as a repeated entries element, with the list created empty on first
 * access.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "cModeCredentialMap", propOrder = {
  "entries"
})
public class CModeCredentialMap {

  // nillable lets null list items be written as entries marked xsi:nil and read back as null, so
  // loops over getEntries must allow null items.
  @XmlElement(nillable = true)
  protected List<CredentialEntry> entries;

  public List<CredentialEntry> getEntries() {
    if ( this.entries == null ) {
      this.entries = new ArrayList<>();
    }
    return this.entries;
  }
}
