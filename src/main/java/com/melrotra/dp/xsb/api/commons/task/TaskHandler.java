package com.melrotra.dp.xsb.api.commons.task;

import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.restclient.CustomRestTemplate;
import com.melrotra.dp.xsb.restclient.util.HttpUtil;

import java.net.URI;
import java.net.URISyntaxException;

import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.http.HttpEntity;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.util.UriComponents;

/**
 * Class to make creating task entries more convenient.  Builds the URI links based on
 * a HATEOAS controller.
 */
public class TaskHandler {
	/**
	 * Appended to rootUrl, not to controllerUrl, so task calls go to the server root.
	 */
	private static final String TASK_ENDPOINT = "/api/endeavour/task";
	private String rootUrl;
	private String controllerUrl;
	private Class<?> controller;
	
	/**
	 * @return root URL for this server (scheme, host and port)
	 */
	public String getRootUrl() {
		return rootUrl;
	}
	
	public void setRootUrl(String rootUrl) {
		this.rootUrl = rootUrl;
	}
	
	/**
	 * @return URL for current controller
	 */
	public String getControllerUrl() {
		return controllerUrl;
	}
	
	public void setControllerUrl(String controllerUrl) {
		this.controllerUrl = controllerUrl;
	}
	
	/**
	 * Uses a HATEOAS controller to set the controller URL and the root URL.
	 * This sets the URLs, needs to be called before using the class to build URIs.
	 */
	public void setUrls(Class<?> controller) {
		this.controller = controller;
		// Fills both URLs. Call this, or the two setters, before any create, update or build call.
		// Otherwise the hrefs start with "null".
		WebMvcLinkBuilder controllerLinkBuilder = WebMvcLinkBuilder.linkTo(controller);
		UriComponents uriComps = controllerLinkBuilder.toUriComponentsBuilder().build();
		String rootHref = uriComps.getScheme() + "://" + uriComps.getHost();
		if (uriComps.getPort() > 0) {
			rootHref += ":" + uriComps.getPort();
		}
		this.rootUrl = rootHref;		
		this.controllerUrl = controllerLinkBuilder.withSelfRel().getHref();
	}
	
	/**
	 * Posts the task and returns the id taken from the task echoed in the response body.
	 */
	public String createTask(Task task, String sessionId) {
		return createTaskRemote(task, sessionId);
	}
	
	private String createTaskRemote(Task task, String sessionId) {
		String taskRootUrl = buildTaskControllerHref();
		taskRootUrl = HttpUtil.replaceHttpsWithHttp(taskRootUrl);
		
		RestTemplate rest = new CustomRestTemplate();
		HttpEntity<Task> entity = HttpUtil.getHttpRequestWithHeaders(task, sessionId); 
		ResponseEntity<Task> response = rest.postForEntity(taskRootUrl, entity, Task.class);
		// Throws NullPointerException if the response has no body.
		return response.getBody().getId();
	}
	
	public void updateTask(Task task, String sessionId) {
		updateTaskRemote(task, sessionId);
	}
	
	private void updateTaskRemote(Task task, String sessionId) {
		// The task id becomes the last path segment. A null id gives a URL ending in "/null".
		String taskUrl = buildTaskControllerItemHref(task.getId());
		taskUrl = HttpUtil.replaceHttpsWithHttp(taskUrl);
		
		RestTemplate rest = new CustomRestTemplate();
		HttpEntity<Task> entity = HttpUtil.getHttpRequestWithHeaders(task, sessionId); 
		rest.put(taskUrl, entity);
	}

	/**
	 * Builds the URI of one task under rootUrl. A malformed href is rethrown as XSBException
	 * carrying that href.
	 */
	public URI buildTaskControllerUri(String taskId) {
		URI uri = null;
		String taskHref = buildTaskControllerItemHref(taskId);
		try {
			uri = new URI(taskHref);
		} catch (URISyntaxException e) {
			throw new XSBException(taskHref, e);
		}
		return uri;
	}

	public URI buildControllerUri(String path) {
		URI uri = null;
		// Exactly one slash is inserted, so a path that starts with "/" produces "//".
		refreshUrls();
		String href = controllerUrl + "/" + path;
		try {
			uri = new URI(href);
		} catch (URISyntaxException e) {
			throw new XSBException(href, e);
		}
		return uri;
	}

	/**
	 * Links built outside a request (as at start) have no scheme, host or base path: within a
	 * request they are built again from the request served.
	 */
	private void refreshUrls() {
		if (controller != null && RequestContextHolder.getRequestAttributes() != null) {
			setUrls(controller);
		}
	}

	private String buildTaskControllerHref() {
		refreshUrls();
		return rootUrl + TASK_ENDPOINT;
	}

	private String buildTaskControllerItemHref(String taskId) {
		return buildTaskControllerHref() + "/" + taskId;
	}



}
