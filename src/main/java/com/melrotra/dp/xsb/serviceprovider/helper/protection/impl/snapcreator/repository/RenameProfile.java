package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Represents a profile to be renamed.
 * 
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "renameProfile", propOrder =
{ "profileName", "newProfileName" })
public class RenameProfile {
   /**
    * The name of the Snap Creator profile to rename.
    */
   protected String profileName;
   /**
    * The name of the Snap Creator profile to rename this profile to.
    */
   protected String newProfileName;

   /**
    * Gets the value of the profileName property.
    * 
    * @return possible object is {@link String }
    * 
    */
   public String getProfileName() {
      // Both names pass through unchecked. A null value drops its element from the marshalled XML,
      // and equal old and new names are not rejected here.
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
    * Gets the value of the newProfileName property.
    * 
    * @return possible object is {@link String }
    * 
    */
   public String getNewProfileName() {
      return newProfileName;
   }

   /**
    * Sets the value of the newProfileName property.
    * 
    * @param value
    *           allowed object is {@link String }
    * 
    */
   public void setNewProfileName(String value) {
      // propOrder puts profileName before newProfileName in the XML regardless of the order the
      // setters are called.
      this.newProfileName = value;
   }

}
