/*
 * Exposes discovery tasks over REST: list, fetch, create and delete requests go to the task
 * manager, and the statuses it returns pass through the resource assembler to gain navigation
 * links. At startup, and again on each create, the controller works out its own base URL and hands
 * it to the task handler and the task manager, so the URIs they build point at this server. A
 * create turns the validated body into a task spec, starts the task and answers 202 with the new
 * task's URI. The advice class in this package turns discovery exceptions into HTTP errors.
 */
package com.melrotra.dp.xsb.api.discovery.controller;

import com.melrotra.dp.xsb.api.commons.task.TaskHandler;
import com.melrotra.dp.xsb.api.discovery.resource.TaskCreatedResource;
import com.melrotra.dp.xsb.api.discovery.resource.TaskStatusResource;
import com.melrotra.dp.xsb.api.discovery.resource.TaskStatusResourceAssembler;
import com.melrotra.dp.xsb.api.discovery.task.DiscoveryType;
import com.melrotra.dp.xsb.api.discovery.task.TaskCreateParams;
import com.melrotra.dp.xsb.api.discovery.task.TaskManager;
import com.melrotra.dp.xsb.api.discovery.task.TaskSpec;
import com.melrotra.dp.xsb.api.discovery.task.TaskStatus;

import java.net.URI;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.validation.Validator;
import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.InitBinder;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.util.UriComponents;

@Controller
public class DiscoveryController {

  @Autowired
  private TaskManager taskManager;
  @Autowired
  private Validator validator;
  @Autowired
  private TaskStatusResourceAssembler assembler;
  @Autowired
  private TaskHandler taskHandler;

  @InitBinder
  public void initBinder(WebDataBinder binder) {
    // Request bodies marked @Valid in this controller, such as the create parameters, are checked
    // by the injected validator instead of the default one.
    binder.setValidator(validator);
  }

  @PostConstruct
  private void initialize() {
    // Registers this controller with the task handler so it can later build per-task URIs, such as
    // the Location that createTask returns.
    this.taskHandler.setUrls(DiscoveryController.class);

    WebMvcLinkBuilder controllerLinkBuilder =
        WebMvcLinkBuilder.linkTo(DiscoveryController.class);
    UriComponents uriComps =
        controllerLinkBuilder.toUriComponentsBuilder().build();

    String rootHref = uriComps.getScheme() + "://" + uriComps.getHost();
    // getPort returns -1 when no port is set, so the colon and number are added only for an
    // explicit port.
    if (uriComps.getPort() > 0) {
      rootHref = rootHref + ":" + uriComps.getPort();
    }

    this.taskManager.setRootURL(rootHref);
  }

  @RequestMapping(method = RequestMethod.GET, value = "/")
  public ResponseEntity<String> get() {
    return new ResponseEntity<String>("{\"Hello\": \"World\"}",
        HttpStatus.OK);
  }


  /** Returns the list of all discovery Tasks.
   * @return the list of Task statuses
   */
  @RequestMapping(method = RequestMethod.GET, value = "/task",
      produces = "application/json;charset=UTF-8")
  @ResponseBody
  public List<TaskStatusResource> getTasks() {
    return assembler.toResource(taskManager.getTasks());
  }

  /** Returns the status of specified Task.
   * @param id Task id
   * @param changed flag passed on to the task manager when fetching the status
   * @return the current status of specified Task
   */
  @RequestMapping(method = RequestMethod.GET, value = "/task/{id}",
      produces = "application/json;charset=UTF-8")
  @ResponseBody
  public TaskStatusResource getTask(@PathVariable String id,
      @RequestParam(required = false,  defaultValue = "false") boolean changed) {
    // When the query parameter is absent, changed defaults to false; the task links publish the
    // changed=true form under the stats relation.
    return assembler.toResource(taskManager.getTask(id, changed));
  }

  @RequestMapping(method = RequestMethod.POST, value = "/task",
      consumes = "application/json;charset=UTF-8",
      produces = "application/json;charset=UTF-8")

  @ResponseBody
  public ResponseEntity<TaskCreatedResource> createTask(
      @RequestBody @Valid TaskCreateParams createParam) {
    // The links need this server's address, which only a request gives.
    initialize();

    // Copies the request fields into a fresh task spec, one setter per field.
    TaskSpec spec = new TaskSpec();
    spec.setRange(createParam.getRange());
    // Enum.valueOf needs the exact constant name, case included, so any other text, or a null
    // type, throws before a task is created.
    spec.setType(Enum.valueOf(DiscoveryType.class, createParam.getType()));
    spec.setUser(createParam.getUser());
    spec.setPassword(createParam.getPassword());
    spec.setSnmpCommunity(createParam.getSnmpCommunity());
    spec.setSnmpVersion(createParam.getSnmpVersion());
    spec.setSnmpUser(createParam.getSnmpUser());
    spec.setAuthKey(createParam.getAuthKey());
    spec.setPrivKey(createParam.getPrivKey());
    // A missing newOnly (null) counts as false, which also avoids unboxing a null Boolean.
    spec.setNewOnly(createParam.getNewOnly() != null
        && createParam.getNewOnly());

    TaskStatus status = taskManager.createTask(spec);

    HttpHeaders headers = new HttpHeaders();
    // The same URI goes into the Location header and the body; the OPTIONS handler exposes that
    // header so browser clients can read it.
    URI location = taskHandler.buildTaskControllerUri(status.getId());
    headers.setLocation(location);

    TaskCreatedResource body = new TaskCreatedResource();
    body.setLocation(location.toString());


    // 202 Accepted together with the location tells the client to poll that URI for the task's
    // status.
    return new ResponseEntity<TaskCreatedResource>(body, headers,
        HttpStatus.ACCEPTED);
  }

  @RequestMapping(method = RequestMethod.DELETE, value = "/task/{id}",
      produces = "application/json;charset=UTF-8")
  @ResponseStatus(HttpStatus.NO_CONTENT)
  public void deleteTask(@PathVariable String id) {
    taskManager.deleteTask(id);
  }

  /**
   * Answers OPTIONS for every path with a wildcard origin, so browser preflight checks pass for
   * each endpoint.
   */
  @RequestMapping(value = "/**", method = RequestMethod.OPTIONS)
  public HttpEntity handleOptionsRequest() {
    HttpHeaders respHeaders = new HttpHeaders();
    respHeaders.add("Access", "GET, POST, OPTIONS, DELETE");
    respHeaders.add("Access-Control-Allow-Origin", "*");
    respHeaders.add("Access-Control-Expose-Headers", "Location");
    ResponseEntity response =
        new ResponseEntity<String>(respHeaders, HttpStatus.OK);
    return response;
  }


}
