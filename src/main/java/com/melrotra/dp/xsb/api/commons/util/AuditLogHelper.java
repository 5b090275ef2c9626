/*
 * Builds human-readable audit messages for HTTP requests and writes them through the session data.
 * For POST, processRequest reads the body to find a resource name and returns it; if the request
 * is a GenericRequestWrapper, it rewinds the stream so the body can be read again. processResponse
 * takes a resource name as its last argument. POST uses the name-based templates, and every other
 * method uses the entity or the context path. Any exception raised while building or writing the
 * message is logged rather than thrown. Templates are filled with MessageFormat, and whether the
 * status falls in the 2xx range picks between success and failure wording.
 */
package com.melrotra.dp.xsb.api.commons.util;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.persistence.dto.Entity;
import com.melrotra.dp.xsb.service.commons.SessionData;

import java.io.BufferedReader;
import java.text.MessageFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AuditLogHelper {

  private static final Logger logger = LoggerFactory.getLogger(AuditLogHelper.class);

  // messages not empty uri entity
  private static final String resourcePostMsg =
      "Resource {0} with name {1} was created.";
  private static final String resourcePostFailureMsg =
      "Creation of resource {0} with name {1} failed. Error code {2}.";
  private static final String resourceActionMsg =
      "{0} action was performed on {1} resource with Id {2}.";
  private static final String resourceActionFailureMsg =
      "{0} action on {1} resource with Id {2} failed. Error code {3}.";

  private static final String resourceDeleteMsg =
      "Resource {0} with Id {1} was deleted.";
  private static final String resourceDeleteFailureMsg =
      "Deletion of resource {0} with Id {1} failed. Error code {2}.";

  private static final String resourceGetMsg =
      "Resource {0} with Id {1} was requested.";
  private static final String resourceGetFailureMsg =
      "Request for resource {0} with Id {1} failed. Error code {2}.";

  private static final String resourcePutMsg =
      "Resource {0} with Id {1} was updated.";
  private static final String resourcePutFailureMsg =
      "Update of resource {0} with Id {1} failed. Error code {2}.";

  /**
   * Templates for the case with no entity take the request context path in brackets in place of
   * type and id.
   */
  private static final String emptyEntityGetMsg =
      "Resource [{0}] was requested.";
  private static final String emptyEntityGetFailureMsg =
      "Request for resource at [{0}] failed. Error code {1}.";

  private static final String emptyEntityDeleteMsg =
      "Resource [{0}] was deleted.";
  private static final String emptyEntityDeleteFailureMsg =
      "Deletion of resource at [{0}] failed. Error code {1}.";

  private static final String emptyEntityPutMsg =
      "Resource [{0}] was updated.";
  private static final String emptyEntityPutFailureMsg =
      "Update of resource at [{0}] failed. Error code {1}.";

  /**
   * Shared mapper, used here only to parse POST bodies into a JSON tree.
   */
  private static ObjectMapper mapper = new ObjectMapper();
  private static Pattern pattern = Pattern.compile("^(https|http)://\\S+/api/\\S+/\\S+/(?<resourceId>\\d+)");

  public static String processRequest(
      HttpServletRequest request,
      SessionData sessData) {

    String httpMethod = request.getMethod();
    String resourceName = null;

    // Only POST produces a name; every other method returns null.
    switch (httpMethod) {
      case "POST":
        resourceName = processHttpPost(request);
        // Reading the body consumes the stream, so a wrapper is rewound for later readers; other
        // request types are not rewound.
        if (request instanceof GenericRequestWrapper) {
          ((GenericRequestWrapper) request).resetInputStream();
        }
      break;
      case "PUT":
      break;
      case "DELETE":
      default:
      break;
    }

    return resourceName;
  }

  /**
   * POST takes the name-based path and every other method, GET included, takes the entity-based
   * path. Any exception from building or writing the message is caught and logged at info level,
   * so auditing problems do not reach the caller.
   */
  public static void processResponse(Entity entityForAudit,
      HttpServletRequest request,
      SessionData sessData,
      HttpServletResponse response,
      String resourceName) {

    String httpMethod = request.getMethod();
    boolean isEntityForAuditEmpty = false;

    switch (httpMethod) {
      case "POST":
        /*
         * For POST the audit message is built from the resource name
         * rather than from entityForAudit.
         */
        isEntityForAuditEmpty = true;
        break;
      case "PUT":
        break;
      case "DELETE":
      default:
        break;
    }

    try {
      processResponseAuditLog(
          entityForAudit,
          request,
          sessData,
          response,
          isEntityForAuditEmpty,
          resourceName);
    } catch (Exception e) {
      logger.info("processResponseAuditLog() failed with exception:",
          e);
    }

  }

  /**
   * The formatted message, held in a variable named uri, goes to writeAuditLog together with the
   * HTTP method and the client address.
   */
  public static void processResponseAuditLog(Entity entityForAudit,
      HttpServletRequest request,
      SessionData sessData,
      HttpServletResponse response,
      boolean isEntityForAuditEmpty,
      String resourceName) {

    String method = request.getMethod();
    String uri = null;

    if (isEntityForAuditEmpty) { 
      uri = getURIEmptyAuditEntityUseCase(
          request,
          response,
          resourceName);
    } else {
      uri = getURINotEmptyAuditEntityUseCase(
          request,
          response,
          entityForAudit);
    }

    sessData.writeAuditLog(
        method,
        uri,
        request.getRemoteAddr());
  }

  /**
   * Builds the POST message from the resource name. The resource type is the upper-cased last
   * segment of the context path: /api/servers gives SERVERS, while an empty context path splits to
   * one empty string and gives an empty type. A null resourceName throws NullPointerException,
   * which processResponse catches and logs.
   */
  public static String getURIEmptyAuditEntityUseCase(
      HttpServletRequest request,
      HttpServletResponse response,
      String resourceName) {

    String uri = null;
    String urlActionParameter = "";
    // Wrapping the status in parentheses makes a 404 render as Error code (404).
    String responseStatus = "(" + response.getStatus() + ")";

    String[] contextContents = request.getContextPath().split("/");

    // PUT, DELETE, GET shouldn't enter this function.
    if (request.getParameter("action") != null) {
      urlActionParameter = request.getParameter("action");
    }

    // Any status from 200 through 299 counts as success; everything else uses the failure wording.
    if (response.getStatus() >= 200 && response.getStatus() <= 299) {

      if (urlActionParameter.isEmpty()) {
        uri = MessageFormat.format(
            resourcePostMsg,
            contextContents[contextContents.length - 1].toUpperCase(),
            resourceName.toUpperCase());
      } else {
        uri = MessageFormat.format(
            resourceActionMsg, 
            urlActionParameter.toUpperCase(),
            contextContents[contextContents.length - 1].toUpperCase(), 
            resourceName.toUpperCase());
      }

    } else {

      if (urlActionParameter.isEmpty()) {
        uri = MessageFormat.format(
            resourcePostFailureMsg,
            contextContents[contextContents.length - 1].toUpperCase(), 
            resourceName.toUpperCase(),
            responseStatus);
      } else {
        uri = MessageFormat.format(
            resourceActionFailureMsg, 
            urlActionParameter.toUpperCase(), 
            contextContents[contextContents.length - 1].toUpperCase(),
            resourceName.toUpperCase(), 
            responseStatus);
      }

    }

    return uri;

  }

  /**
   * Chooses templates by status range and method, then fills them from the entity's upper-cased
   * type and id, or from the raw context path when no entity is given. A successful DELETE of type
   * server with id a1 gives Resource SERVER with Id A1 was deleted.
   */
  public static String getURINotEmptyAuditEntityUseCase(
      HttpServletRequest request,
      HttpServletResponse response,
      Entity entityForAudit) {
    String method = request.getMethod();
    String msg = null;
    String msgEmptyEntity = null;
    String uri = null;
    String responseStatus = "(" + response.getStatus() + ")";

    if (response.getStatus() >= 200 && response.getStatus() <= 299) {

      // Methods other than GET, PUT and DELETE leave both templates null, so formatting throws;
      // when called through processResponse, that exception is caught and logged.
      switch (method) {
        case "GET":
          msg = resourceGetMsg;
          msgEmptyEntity = emptyEntityGetMsg;
          break;
        case "PUT":
          msg = resourcePutMsg;
          msgEmptyEntity = emptyEntityPutMsg;
          break;
        case "DELETE":
          msg = resourceDeleteMsg;
          msgEmptyEntity = emptyEntityDeleteMsg;
          break;
        default:
          break;
      }
      // Without an entity, fall back to the context path.
      if (entityForAudit != null) {
        uri = MessageFormat.format(
            msg, 
            entityForAudit.getType().toUpperCase(),
            entityForAudit.getId().toUpperCase());
      } else {
        // The context path is inserted as it is, not upper-cased, unlike the entity fields.
        uri = MessageFormat.format(
            msgEmptyEntity, 
            request.getContextPath());
      }

    } else {

      switch (method) {
        case "GET":
          msg = resourceGetFailureMsg;
          msgEmptyEntity = emptyEntityGetFailureMsg;
          break;
        case "PUT":
          msg = resourcePutFailureMsg;
          msgEmptyEntity = emptyEntityPutFailureMsg;
          break;
        case "DELETE":
          msg = resourceDeleteFailureMsg;
          msgEmptyEntity = emptyEntityDeleteFailureMsg;
          break;
        default:
          break;
      }

      // Without an entity, fall back to the context path.
      if (entityForAudit != null) {
        uri = MessageFormat.format(
            msg,
            entityForAudit.getType().toUpperCase(), 
            entityForAudit.getId().toUpperCase(),
            responseStatus);
      } else {
        uri = MessageFormat.format(
            msgEmptyEntity,
            request.getContextPath(),
            responseStatus);
      }
    }

    return uri;

  }

  /**
   * Reads the whole body, joining lines with no separator, then tries the JSON name field, then
   * the id field, then a numeric id at the end of the request URL, and returns the first one
   * found. If none is found, it returns the unknown-resource marker.
   */
  public static String processHttpPost(
      HttpServletRequest request) {
    StringBuffer sb = new StringBuffer();
    String unknownResource = "**UNKNOWN RESOURCE**";

    String line = null;
    JsonNode jsonNode = null;

    try {
      BufferedReader reader = request.getReader();
      while ((line = reader.readLine()) != null) {
        sb.append(line);
      }
      // An empty body returns the marker at once, without parsing and without trying the URL.
      if (sb.length() <= 0) {
        return unknownResource;
      }
      // Malformed JSON makes readTree throw; the catch logs it and the method falls through to the
      // marker.
      jsonNode = mapper.readTree(sb.toString());
      JsonNode nameNode = jsonNode.get("name");
      if (nameNode == null) {
        // Try to get the resourceId another way
        JsonNode resourceId = jsonNode.get("id");
        if (resourceId == null) {
          // Extracting the id from the URL is the last resort.
          Matcher urlMatcher = pattern.matcher(request.getRequestURL());
          if (urlMatcher.matches()) {
            return urlMatcher.group("resourceId");
          }
          return unknownResource;
        }
        // asText gives a text form for non-text nodes too, so a numeric id 7 returns 7.
        return resourceId.asText();
      }

      return nameNode.asText();
    } catch (Exception e) {
      logger.info(
          "processHttpPost(): ERROR jsonNode " + 
              (jsonNode == null ? "is null" : jsonNode.toString()), e);
    }
    return unknownResource;
  }

}
