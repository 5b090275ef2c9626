package com.melrotra.dp.xsb.api.discovery.resource;

/**
 * Answer to a new discovery task: the URI of its status.
 */
public class TaskCreatedResource {

  private String location;

  public String getLocation() {
    return location;
  }

  public void setLocation(String location) {
    this.location = location;
  }

}
