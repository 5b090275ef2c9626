/*
 * JAXB binding for a profile-list result. It extends Result with a Profiles wrapper whose repeated
 * profile elements are plain strings rather than full Profile objects.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl.snapcreator.repository;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Represents profiles existing in the Snap Creator snapshot repository.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="ProfileListResultData", propOrder="profiles" )
public class ProfileListResultData extends Result {
	
   protected Profiles profiles;

   public Profiles getProfiles() {
      return profiles;
   }

   public void setProfiles(Profiles value) {
      this.profiles = value;
   }
   
   @XmlAccessorType(XmlAccessType.FIELD)
   @XmlType(name="", propOrder={"profile"})
   public static class Profiles {
   	
   	protected List<String> profile;

   	public List<String> getProfile() {
   		// Creating the list on first access means the getter never returns null, and entries are
   		// added through this live list since no setter exists.
   		if(profile == null) {
   			profile = new ArrayList<>();
   		}
   		return this.profile;
   	}
   }

}
