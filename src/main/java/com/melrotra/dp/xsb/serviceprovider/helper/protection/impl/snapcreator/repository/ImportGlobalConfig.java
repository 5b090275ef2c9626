package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for importGlobalConfig complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "importGlobalConfig", propOrder = { "settings" })
public class ImportGlobalConfig {

  // Each entry becomes its own "settings" element. An empty list writes none.
  protected List<String> settings;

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
    // Lazily created so the getter never returns null, whether or not any settings element was
    // read.
    if (settings == null) {
      settings = new ArrayList<String>();
    }
    return this.settings;
  }

}
