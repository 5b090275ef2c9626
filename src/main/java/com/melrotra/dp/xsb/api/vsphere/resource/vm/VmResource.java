/*
 * Summary representation of a vSphere VM for API responses, a plain bean of fields with getters
 * and setters on top of BaseResourceSupport. The assemblers fill it from a provider VM.
 * hasCredentials is derived from registered credentials rather than read from the VM. rbacPath is
 * whatever value the caller supplies.
 */
package com.melrotra.dp.xsb.api.vsphere.resource.vm;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;

import java.util.Map;

public class VmResource extends BaseResourceSupport {

   private String id;
   private String uuid;
   private String name;
   private String guestFullName;
   private String overallStatus;
   /**
    * The accessor is named isHasCredentials, which bean and Jackson conventions expose as the
    * property "hasCredentials".
    */
   private boolean hasCredentials;
   /**
    * Defaults to false until setTemplate is called.
    */
   private boolean template;
   private String hostId;
   private String vsphereId;
   /**
    * The setter stores the given map reference, so later changes to the caller's map show through
    * this resource.
    */
   private Map<String, Object> guestInfo;
   /**
    * Constant "vm" with a getter only, so every serialized instance reports the same resource
    * type.
    */
   private final String resourceType = "vm";
   /**
    * Not computed here; it holds whatever path the assembler passes in, which may be null.
    */
   private String rbacPath;

   public String getId() {
      return id;
   }

   public void setId(String id) {
      this.id = id;
   }

   public String getUuid() {
      return uuid;
   }

   public void setUuid(String uuid) {
      this.uuid = uuid;
   }

   public String getName() {
      return name;
   }

   public void setName(String name) {
      this.name = name;
   }

   public String getGuestFullName() {
      return guestFullName;
   }

   public void setGuestFullName(String guestFullName) {
      this.guestFullName = guestFullName;
   }

   public String getOverallStatus() {
      return overallStatus;
   }

   public void setOverallStatus(String overallStatus) {
      this.overallStatus = overallStatus;
   }

   public boolean isTemplate() {
      return template;
   }

   public void setTemplate(boolean template) {
      this.template = template;
   }

   public boolean isHasCredentials() {
      return hasCredentials;
   }

   public void setHasCredentials(boolean hasCredentials) {
      this.hasCredentials = hasCredentials;
   }

   public String getHostId() {
      return hostId;
   }

   public void setHostId(String hostId) {
      this.hostId = hostId;
   }

   public String getVsphereId() {
      return vsphereId;
   }

   public void setVsphereId(String vsphereId) {
      this.vsphereId = vsphereId;
   }

   public Map<String, Object> getGuestInfo() {
      return guestInfo;
   }

   public void setGuestInfo(Map<String, Object> guestInfo) {
      this.guestInfo = guestInfo;
   }

   public String getResourceType() {
      return resourceType;
   }

   public String getRbacPath() {
      return rbacPath;
   }

   public void setRbacPath(String rbacPath) {
      this.rbacPath = rbacPath;
   }
}
