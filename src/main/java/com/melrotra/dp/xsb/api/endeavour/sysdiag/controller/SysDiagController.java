/*
 * Serves read-only diagnostics over HTTP GET: the list of supported diagnostic ids, file system
 * status, controller time, storage usage, workload data and the apps info from EurekaAppsClient.
 * Most handlers take a value from SysDiagProvider or FileStorageMonitor, give it to an assembler
 * or resource factory with a link built from this controller class, and return it with status 200.
 * The apps-info path instead filters the client's raw response through EurekaUtility and appends a
 * self link before returning the JSON as a string. OPTIONS requests on the listed paths get a
 * fixed Allow header.
 */
package com.melrotra.dp.xsb.api.endeavour.sysdiag.controller;

import static org.springframework.hateoas.server.mvc.WebMvcLinkBuilder.linkTo;

import com.melrotra.dp.xsb.api.commons.filter.JsonFilterSet;
import com.melrotra.dp.xsb.api.commons.util.EurekaUtility;
import com.melrotra.dp.xsb.api.endeavour.sysdiag.domain.Constants;
import com.melrotra.dp.xsb.api.endeavour.sysdiag.domain.EurekaAppsClient;
import com.melrotra.dp.xsb.api.endeavour.sysdiag.domain.SysDiagProvider;
import com.melrotra.dp.xsb.api.endeavour.sysdiag.resource.FileSystemResource;
import com.melrotra.dp.xsb.api.endeavour.sysdiag.resource.FileSystemResources;
import com.melrotra.dp.xsb.api.endeavour.sysdiag.resource.SysDiagAssembler;
import com.melrotra.dp.xsb.api.endeavour.sysdiag.resource.SysDiagResource;
import com.melrotra.dp.xsb.api.endeavour.sysdiag.resource.SysDiagsAssembler;
import com.melrotra.dp.xsb.api.endeavour.sysdiag.resource.SysDiagsResource;
import com.melrotra.dp.xsb.commons.events.FileStorageStatusEvent;
import com.melrotra.dp.xsb.commons.translation.Translator;
import com.melrotra.dp.xsb.service.monitor.filestorage.FileStorageMonitor;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.Link;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
public class SysDiagController {

  private static final Logger logger = LoggerFactory.getLogger(SysDiagController.class);

  @Autowired
  private SysDiagsAssembler sysDiagsAssembler;
  
  @Autowired 
  private SysDiagAssembler sysDiagAssembler;

  @Autowired
  private SysDiagProvider sysDiagProvider;
  
  @Autowired
  private Translator translator;
  
  @Autowired
  private FileStorageMonitor fileStorageMonitor;
  
  @Autowired
  private EurekaAppsClient eappsRestClient;

  /**
   * Returns the ids from getSupportedDiags in enum order. Spring fills the parameter map with
   * every query parameter, or leaves it empty, and the map is copied into a HashMap of Object
   * values to match the assembler's argument.
   */
  @RequestMapping(method = RequestMethod.GET, value = "/")
  public HttpEntity<SysDiagsResource> getDiags(
      @RequestParam(required = false) Map<String, String> requestParams) {
    SysDiagsResource resource =
        sysDiagsAssembler.toResource(linkTo(getClass()),
            new HashMap<String, Object>(requestParams), sysDiagProvider.getSupportedDiags());
    return new ResponseEntity<SysDiagsResource>(resource, HttpStatus.OK);
  }
  
  @RequestMapping(method = RequestMethod.GET, value = "/" + Constants.FILESYSTEM_ENDPOINT)
  public HttpEntity<FileSystemResources> getFileSystemsDiags(
      @RequestParam(required = false) Map<String, String> requestParams, Locale locale) {
    // Reads the status of every monitored file storage on each request; nothing is cached here.
    List<FileStorageStatusEvent> events = fileStorageMonitor.getFileStorageStatus();
    // The link ends in the filesystem segment, and the request locale is passed with the
    // translator so the resource can localise its text.
    FileSystemResources resource = FileSystemResources.toResource(events, linkTo(getClass()).slash(Constants.FILESYSTEM_ENDPOINT), translator, locale);
    return new ResponseEntity<FileSystemResources>(resource, HttpStatus.OK);
  }
  
  @RequestMapping(method = RequestMethod.GET, value = "/" + Constants.FILESYSTEM_ENDPOINT+"/{fsName}")
  public HttpEntity<FileSystemResource> getFileSystemDiags(
      @RequestParam(required = false) Map<String, String> requestParams, @PathVariable String fsName) {
    // Looks up one storage by the path segment and, unlike the list endpoint, passes null for both
    // the link builder and the translator.
    FileSystemResource resource = FileSystemResource.toResource(fileStorageMonitor.getFileStorageStatus(fsName), null , null);
    return new ResponseEntity<FileSystemResource>(resource, HttpStatus.OK);
  }
  
  @RequestMapping(method = RequestMethod.GET, value = "/" + Constants.TIME_ENDPOINT)
  public HttpEntity<SysDiagResource> getControllerTime(
      @RequestParam(required = false) Map<String, String> requestParams) {
    // The time comes from getControllerTime, so it is the server clock at the moment of the
    // request, in milliseconds.
    SysDiagResource resource =
        sysDiagAssembler.toResource(Constants.TIME_ENDPOINT, linkTo(getClass()),
            new HashMap<String, Object>(requestParams), sysDiagProvider.getControllerTime());
    return new ResponseEntity<SysDiagResource>(resource, HttpStatus.OK);
  }
  
  @RequestMapping(method = RequestMethod.GET, value = "/" + Constants.STORAGE_ENDPOINT)
  public HttpEntity<SysDiagResource> getStorageInfo(
      @RequestParam(required = false) Map<String, String> requestParams) {
    // Storage usage covers only the two fixed mount points that SysDiagProvider checks.
    SysDiagResource resource =
        sysDiagAssembler.toResource(Constants.STORAGE_ENDPOINT, linkTo(getClass()),
            new HashMap<String, Object>(requestParams), sysDiagProvider.getStorageInfo());
    return new ResponseEntity<SysDiagResource>(resource, HttpStatus.OK);
  }
  
  @RequestMapping(method = RequestMethod.GET, value = "/" + Constants.WORKLOAD_ENDPOINT)
  public HttpEntity<SysDiagResource> getWorkloads() {
    // Takes no query parameters and passes an empty map; the workload JSON is parsed from
    // configuration on each call.
    SysDiagResource resource =
        sysDiagAssembler.toResource(Constants.WORKLOAD_ENDPOINT, linkTo(getClass()),
            new HashMap<String, Object>(), sysDiagProvider.getWorkloads());
    return new ResponseEntity<SysDiagResource>(resource, HttpStatus.OK);
  }
  
  @RequestMapping(method = RequestMethod.GET, value = "/eappsinfo")
  public HttpEntity<String> getEurekaAppsInfo(@RequestParam(value = "filter", required = false) JsonFilterSet filters,
      @RequestParam(required = false) Map<String, Object> requestParams) {
    
    // The filter parameter is optional, so filters may be null when handed on with the client's
    // response.
    final String eappsResult = processeAppsInfo(eappsRestClient.getEappsInfo(), filters);
  
    return new ResponseEntity<String>(eappsResult, HttpStatus.OK);
  }
  
  @RequestMapping(value = {"/",
      "/" + Constants.STORAGE_ENDPOINT + "/**",
      "/" + Constants.FILESYSTEM_ENDPOINT + "/**",
      "/eappsinfo",
      "/" + Constants.WORKLOAD_ENDPOINT + "/**"},
      method = RequestMethod.OPTIONS)
  public HttpEntity handleOptionsRequest() {
    HttpHeaders headers = new HttpHeaders();
    // The same Allow list is sent for every path in the mapping above.
    headers.add("Allow", "GET, HEAD, POST, PUT, OPTIONS");
    return new ResponseEntity<Object>(headers, HttpStatus.OK);
  }

  /**
   * Static, so it builds its self link from the class rather than from the request. The result is
   * the filtered JSON from EurekaUtility with a links object such as links.self = {rel: "self",
   * href: ".../eappsinfo"} added.
   */
  public static String processeAppsInfo(final String response, final JsonFilterSet filters) {
    
    final JSONObject jsonResponse = EurekaUtility.processAppsInfo(response, filters, logger);
    
    // The URI is encoded before it becomes the href string.
    final Link self = Link.of(linkTo(SysDiagController.class).slash("eappsinfo").toUriComponentsBuilder().build().encode().toUriString());
    
    final JSONObject links = new JSONObject();
    // json-lib cannot read a Link bean (its rel is a LinkRelation), so the link goes in as rel and href.
    links.put("self", JSONObject.fromObject(Map.of("rel", self.getRel().value(), "href", self.getHref())));
    
    // JSONObject.put replaces any links key that the processed response already held.
    jsonResponse.put("links", links);
    
    return jsonResponse.toString();
    
  }
  
}
