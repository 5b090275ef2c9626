/*
 * Turns the full task list from a TaskStore into a collection resource. It filters tasks by type
 * and status and converts each kept task with the injected single-task assembler. It then attaches
 * self and create links to the controller and passes everything to ResourceUtility with the name
 * mix-in.
 */
package com.melrotra.dp.xsb.api.endeavour.task.resource;

import com.fasterxml.jackson.databind.JsonNode;
import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.commons.util.ResourceUtility;
import com.melrotra.dp.xsb.api.endeavour.task.controller.TaskController;
import com.melrotra.dp.xsb.api.endeavour.task.domain.Task;
import com.melrotra.dp.xsb.api.endeavour.task.domain.TaskStore;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.stereotype.Component;

@Component
public class TasksResourceAssembler {

    private TaskResourceAssembler taskResourceAssembler;

    public TasksResourceAssembler() {
    }

    /**
     * Setter injection, so toResource relies on Spring having called this first.
     */
    @Autowired
    public void setTaskResourceAssembler(TaskResourceAssembler taskResourceAssembler) {
        this.taskResourceAssembler = taskResourceAssembler;
    }

    public JsonNode toResource(TaskStore taskStore, String type, String status, BaseQueryOptions queryOptions) {

        List<Task> tasks = taskStore.listAll();
        List<TaskResource> resources = new ArrayList<>();
        
        for (Task task : tasks) {
            // Tasks with no type are always dropped, even without a type filter; otherwise a null
            // type parameter matches any type. With type "sync", a task of type "copy" is skipped.
            if (task.getType() == null || (type != null && !type.equals(task.getType()))) {
                continue;
            }
            // Status matching is exact and case-sensitive, and a null status parameter matches
            // every task.
            if (status != null && !status.equals(task.getStatus())) {
                continue;
            }
            resources.add(taskResourceAssembler.toResource(task));
        }

        BaseResourceLinks links = new BaseResourceLinks();
        // Self and create resolve to the same controller link and differ only in relation name.
        Link self = WebMvcLinkBuilder.linkTo(TaskController.class).withSelfRel();
        Link create = WebMvcLinkBuilder.linkTo(TaskController.class).withRel("create");
        links.setSelf(self);
        links.setCreate(create);
        
        return ResourceUtility.buildCollectionResource(resources, links, queryOptions, TaskController.class, TasksResourceNameMixIn.class);

    }

}
