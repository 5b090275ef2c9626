package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for importGlobalConfigForProfile complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "importGlobalConfigForProfile", propOrder = { "profileName", "settings" })
public class ImportGlobalConfigForProfile {

  // propOrder writes profileName before the repeated settings elements. The field names are the
  // element names.
  protected String profileName;
  protected List<String> settings;

  /**
   * Gets the value of the profileName property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getProfileName() {
    // Null until set.
    return profileName;
  }

  /**
   * Sets the value of the profileName property.
   * 
   * @param value
   *          allowed object is {@link String }
   * 
   */
  public void setProfileName(String value) {
    this.profileName = value;
  }

  /**
   * Gets the value of the settings property.
   * 
   * <p>
   * This accessor method returns a reference to the live list, not a snapshot.
   * Therefore any modification you make to the returned list will be present
   * inside the JAXB object. This is why there is not a <CODE>set</CODE> method
   * for the settings property.
   * 
   * <p>
   * For example, to add a new item, do as follows:
   * 
   * <pre>
   * getSettings().add(newItem);
   * </pre>
   * 
   * 
   * <p>
   * Objects of the following type(s) are allowed in the list {@link String }
   * 
   * 
   */
  public List<String> getSettings() {
    // Created on first call, so a null field and an empty list look the same to callers. There is
    // no setter because JAXB writes the field itself.
    if (settings == null) {
      settings = new ArrayList<String>();
    }
    return this.settings;
  }

}
