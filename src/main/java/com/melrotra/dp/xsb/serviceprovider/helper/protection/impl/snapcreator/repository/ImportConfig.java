package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for importConfig complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "importConfig", propOrder = { "profileName", "configName", "settings" })
public class ImportConfig {

  // Element order on the wire follows propOrder: profileName, configName, then one settings
  // element per list entry.
  protected String profileName;
  protected String configName;
  protected List<String> settings;

  /**
   * Gets the value of the profileName property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getProfileName() {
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
   * Gets the value of the configName property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getConfigName() {
    return configName;
  }

  /**
   * Sets the value of the configName property.
   * 
   * @param value
   *          allowed object is {@link String }
   * 
   */
  public void setConfigName(String value) {
    this.configName = value;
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
    // Created on first access so callers never get null. There is no setter because JAXB fills the
    // field directly under field access.
    if (settings == null) {
      settings = new ArrayList<String>();
    }
    // Returns the live list. An absent settings element and an empty list both give an empty list,
    // and entries added here are marshalled.
    return this.settings;
  }

}
