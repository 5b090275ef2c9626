/*
 * Exposes tasks over HTTP by mapping GET, POST, PUT, DELETE and OPTIONS requests onto the shared
 * TaskStore and turning the results into resources through two assemblers. The single-task
 * handlers pass the Task returned by the store to TaskDetailResourceAssembler. The list handler
 * instead hands the store itself, the type and status parameters and the query options to
 * TasksResourceAssembler, which does the filtering. Location headers are built with
 * WebMvcLinkBuilder.linkTo on this class.
 */
package com.melrotra.dp.xsb.api.endeavour.task.controller;

import com.fasterxml.jackson.databind.JsonNode;
import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.commons.base.Embed;
import com.melrotra.dp.xsb.api.commons.base.Filters;
import com.melrotra.dp.xsb.api.commons.base.Sorters;
import com.melrotra.dp.xsb.api.endeavour.task.domain.Task;
import com.melrotra.dp.xsb.api.endeavour.task.domain.TaskStore;
import com.melrotra.dp.xsb.api.endeavour.task.resource.TaskDetailResource;
import com.melrotra.dp.xsb.api.endeavour.task.resource.TaskDetailResourceAssembler;
import com.melrotra.dp.xsb.api.endeavour.task.resource.TasksResourceAssembler;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

@Controller
public class TaskController {

    @Autowired
    private TaskStore taskStore;

    @Autowired
    private TasksResourceAssembler tasksResourceAssembler;

    @Autowired
    private TaskDetailResourceAssembler taskDetailResourceAssembler;

    /**
     * Because the Map parameter has no name, it receives every query parameter, including type,
     * status, filter, sort and embed, so the raw map and the typed arguments overlap.
     */
    @SuppressWarnings("unchecked") //needed for casting the requestParams Map to Map<String,Object>
    @RequestMapping(method = RequestMethod.GET, value = "/")
    public HttpEntity<JsonNode> getTasks(@RequestParam(value = "type", required = false) String type,
            @RequestParam(value = "status", required = false) String status,
            @RequestParam(value = "filter", required = false) Filters filters,
            @RequestParam(value = "sort", required = false) Sorters sort,
            @RequestParam(value = "embed", required = false) Embed embed,
            @RequestParam(required = false) Map<String, Object> requestParams
    ) {

        //build queryOptions here to embed in the link builders in the resource assembler
        BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams);

        // Filter, sort and embed arrive already converted to Filters, Sorters and Embed and are
        // stored on the options here; each may be null when absent from the query.
        queryOptions.setFilters(filters);
        queryOptions.setSorters(sort);
        queryOptions.setEmbed(embed);

        // Filtering by type and status happens inside the assembler, not the store, and the result
        // is always returned with 200, even when no task matches.
        JsonNode resource = tasksResourceAssembler.toResource(taskStore, type, status, queryOptions);
        return new ResponseEntity<JsonNode>(resource, HttpStatus.OK);
    }

    @RequestMapping(method = RequestMethod.POST, value = "/")
    public HttpEntity<TaskDetailResource> createTask(@RequestBody Task task) {
        Task taskAdded = taskStore.create(task);
        TaskDetailResource resource = taskDetailResourceAssembler.toResource(taskAdded);
        HttpHeaders headers = new HttpHeaders();
        // The Location header uses the id of the Task the store returns, not of the request body,
        // giving the controller link plus "/" plus that id; the response is 201 Created with the
        // detail resource.
        headers.setLocation(WebMvcLinkBuilder.linkTo(TaskController.class).slash(taskAdded.getId()).toUri());
        return new ResponseEntity<TaskDetailResource>(resource, headers, HttpStatus.CREATED);
    }

    @RequestMapping(method = RequestMethod.GET, value = "/{taskId}")
    public HttpEntity<TaskDetailResource> getTask(@PathVariable String taskId) {
        // This handler has no not-found branch of its own; what an unknown id yields depends on
        // TaskStore.read and the assembler.
        Task task = taskStore.read(taskId);
        TaskDetailResource resource = taskDetailResourceAssembler.toResource(task);
        return new ResponseEntity<TaskDetailResource>(resource, HttpStatus.OK);
    }

    @RequestMapping(method = RequestMethod.PUT, value = "/{taskId}")
    public HttpEntity<TaskDetailResource> updateTask(@RequestBody Task task,
            @PathVariable String taskId) {

        // Both the body and the path id go to the store, which decides how they combine; the
        // handler returns whatever it gets back, with 200.
        Task taskUpdated = taskStore.update(task, taskId);
        TaskDetailResource resource = taskDetailResourceAssembler.toResource(taskUpdated);
        return new ResponseEntity<TaskDetailResource>(resource, HttpStatus.OK);
    }

    @RequestMapping(method = RequestMethod.DELETE, value = "/{taskId}")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @ResponseBody
    public void deleteTask(@PathVariable String taskId) {
        taskStore.delete(taskId);
    }

    /**
     * Answers OPTIONS for any path below the controller, nested ones included, with a fixed Allow
     * header and an empty 200 response.
     */
    @RequestMapping(value = "/**", method = RequestMethod.OPTIONS)
    public HttpEntity handleOptionsRequest() {

        HttpHeaders headers = new HttpHeaders();
        headers.add("Allow", "GET, HEAD, POST, PUT, OPTIONS");
        return new ResponseEntity(headers, HttpStatus.OK);
    }

}
