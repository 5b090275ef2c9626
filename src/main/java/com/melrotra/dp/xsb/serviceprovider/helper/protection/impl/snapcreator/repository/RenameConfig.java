package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Represents a configuration to be renamed.
 * 
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "renameConfig", propOrder =
{ "profileName", "configName", "newConfigName" })
public class RenameConfig {
   /**
    * The name of the Snap Creator profile to which the configuration to be renamed belongs.
    */
   protected String profileName;
   /**
    * The name of the configuration to rename.
    */
   protected String configName;
   /**
    * The name of the configuration to rename this configuration to.
    */
   protected String newConfigName;

   /**
    * Gets the value of the profileName property.
    * 
    * @return possible object is {@link String }
    * 
    */
   public String getProfileName() {
      // All three names are carried unchecked. Null, empty and duplicate values pass through as
      // set, and a null field is left out of the marshalled XML.
      return profileName;
   }

   /**
    * Sets the value of the profileName property.
    * 
    * @param value
    *           allowed object is {@link String }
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
    *           allowed object is {@link String }
    * 
    */
   public void setConfigName(String value) {
      this.configName = value;
   }

   /**
    * Gets the value of the newConfigName property.
    * 
    * @return possible object is {@link String }
    * 
    */
   public String getNewConfigName() {
      return newConfigName;
   }

   /**
    * Sets the value of the newConfigName property.
    * 
    * @param value
    *           allowed object is {@link String }
    * 
    */
   public void setNewConfigName(String value) {
      // Elements are written as profileName, configName, newConfigName per propOrder; renaming a
      // field without updating propOrder breaks JAXBContext creation.
      this.newConfigName = value;
   }

}
