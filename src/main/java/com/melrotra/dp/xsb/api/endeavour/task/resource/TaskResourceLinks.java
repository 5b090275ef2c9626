/*
 * Builds the self and up links for a single task resource from the controller's base link.
 */
package com.melrotra.dp.xsb.api.endeavour.task.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.endeavour.task.controller.TaskController;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class TaskResourceLinks extends BaseResourceLinks {

    public TaskResourceLinks() {

    }

    /**
     * For id 42, self is the controller link with "/42" appended and up is the bare controller
     * link; package-private, so only classes in this package call it.
     */
    void buildLinks(String id) {

        WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(TaskController.class);
        Link self = controllerLink.slash(id).withSelfRel();
        Link up = controllerLink.withRel("up");
        setSelf(self);
        setUp(up);
    }

}
