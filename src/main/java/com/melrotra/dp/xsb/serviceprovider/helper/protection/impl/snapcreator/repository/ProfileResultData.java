/*
 * JAXB binding for a single-profile result. It extends Result with one Profile element, bound by
 * field access.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Represents a profile existing in the Snap Creator snapshot repository.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ProfileResultData", propOrder = { "profile" })
public class ProfileResultData extends Result {

   protected Profile profile;

   // Returns null when no profile element was set or unmarshalled, because no default is created.
   public Profile getProfile() {
      return this.profile;
   }

   public void setProfile(Profile value) {
      this.profile = value;
   }
   
}
