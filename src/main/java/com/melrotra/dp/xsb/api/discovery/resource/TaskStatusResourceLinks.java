/*
 * Builds the hypermedia links for one task from the discovery controller's base URI: the task
 * collection as up, the task URI as self and as delete, and the task with changed=true as stats.
 * The changed link is kept in this class; the other three go into inherited fields.
 */
package com.melrotra.dp.xsb.api.discovery.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.discovery.controller.DiscoveryController;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class TaskStatusResourceLinks extends BaseResourceLinks {

  private Link changed;


  public void buildLinks(String id) {
    // linkTo takes the host and port from the current request when one is bound, so the links
    // match the address the client used.
    WebMvcLinkBuilder controllerLink =
        WebMvcLinkBuilder.linkTo(DiscoveryController.class);
    Link up = controllerLink.slash("task").withRel("up");
    Link self = controllerLink.slash("task").slash(id).withSelfRel();
    // Points at the task with changed=true, the optional flag that getTask reads; it is published
    // under the stats relation.
    Link changed = controllerLink.slash("task").slash(id).slash("?changed=true")
        .withRel("stats");
    Link delete = controllerLink.slash("task").slash(id).withRel("delete");

    super.setUp(up);
    super.setSelf(self);
    this.setChanged(changed);
    super.setDelete(delete);
  }


  public Link getChanged() {
    return changed;
  }


  public void setChanged(Link changed) {
    this.changed = changed;
  }


}
