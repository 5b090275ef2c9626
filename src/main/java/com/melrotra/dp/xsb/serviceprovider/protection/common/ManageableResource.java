/*
 * Contract for a resource exposing a unique key and a name.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.common;

public interface ManageableResource {
  public String getUniqueKey();

  public String getName(); 
}
