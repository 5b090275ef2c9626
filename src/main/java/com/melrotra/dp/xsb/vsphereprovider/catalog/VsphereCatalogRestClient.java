/*
 * Reads objects from a catalog REST service, building query paths under the "recovery/" and
 * "vmware/" roots with embedded child properties, JSON filter and sort parameters, and a page size
 * of 100. Many list methods fetch a first page through the inherited getRemote or
 * getRemoteWithHref and pass it to getAllObjects, which follows nextPage links and merges the
 * entries of every page back into the first response. Higher-level methods turn catalog nodes into
 * ObjectWithLink values by converting each node's properties and each named link, often after
 * re-fetching the node through its self link. ID-set queries go through queryCatalogWithGET or
 * queryCatalogWithPOST, and aggregate or distinct actions send hand-built JSON bodies, parsed by
 * the shared ObjectMapper, through createRemote.
 */
package com.melrotra.dp.xsb.vsphereprovider.catalog;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.utility.StringUtils;
import com.melrotra.dp.xsb.restclient.RestClient;
import com.melrotra.dp.xsb.restclient.filter.FilterWithOp;
import com.melrotra.dp.xsb.restclient.util.ResourceUtility;
import com.melrotra.dp.xsb.vsphereprovider.catalog.type.ObjectWithLink;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereClient;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereVsphere;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.hateoas.Link;

public class VsphereCatalogRestClient extends RestClient {
  private static final Logger logger = LoggerFactory.getLogger(VsphereCatalogRestClient.class);
  /**
   * Page size sent with the paged listings and ID queries and placed in the POST query body; the
   * single-entry lookups override it with 1.
   */
  private static final int VSPHEREPROVIDER_PAGE_SIZE = 100;

  /**
   * Shared static ObjectMapper used only to parse the hand-built JSON bodies of the aggregate and
   * distinct actions into trees before they are posted.
   */
  private static ObjectMapper mapper = new ObjectMapper();


  /**
   * Lists every object of the given type under the recovery root with embedded child properties;
   * the first page is fetched and getAllObjects then appends any later pages into the same
   * response.
   */
  public JsonNode getObjectsJsonNode(String clientSessionId, String type) {
	  String path = "recovery/" + type + "?embed=(children(properties))&include=(properties)" + "&pageSize=" + VSPHEREPROVIDER_PAGE_SIZE;

	  return getAllObjects(clientSessionId, getRemote(path, JsonNode.class, clientSessionId));
  }

  /**
   * Same listing as getObjectsJsonNode with an optional filter: a null or empty filter adds no
   * parameter, otherwise the raw JSON filter is URL-encoded by StringUtils.encodeURL before it is
   * appended.
   */
  public JsonNode getObjectsJsonNodeWithFilter(String clientSessionId, String type, String filters) {
	  String path = "recovery/" + type + "?embed=(children(properties))&include=(properties)" + "&pageSize=" + VSPHEREPROVIDER_PAGE_SIZE;
	  if (filters != null && !filters.isEmpty()) {
		  path += ("&filter=" + StringUtils.encodeURL(filters));
	  }

	  return getAllObjects(clientSessionId, getRemote(path, JsonNode.class, clientSessionId));
  }

  /**
   * Adds an optional sort to the filtered listing; each parameter is appended only when non-null
   * and non-empty, so passing both as null yields the plain listing path.
   */
  public JsonNode getObjectsJsonNodeWithFiltersAndSorts(String clientSessionId, String type, String filters, String sorts) {
	  String path = "recovery/" + type + "?embed=(children(properties))&include=(properties)" + "&pageSize=" + VSPHEREPROVIDER_PAGE_SIZE;
	  if (filters != null && !filters.isEmpty()) {
		  path += ("&filter=" + StringUtils.encodeURL(filters));
	  }
	  if (sorts != null && !sorts.isEmpty()) {
		  path += ("&sort=" + StringUtils.encodeURL(sorts));
	  }
	  return getAllObjects(clientSessionId, getRemote(path, JsonNode.class, clientSessionId));
  }

  /**
   * Requests a page size of 1 and does not pass the response through getAllObjects, so only the
   * first page comes back, which holds the top entry under the given filter and sort order.
   */
  public JsonNode getObjectJsonNodeWithFiltersAndSorts(String clientSessionId, String type, String filters, String sorts) {
	  String path = "recovery/" + type + "?embed=(children(properties))&include=(properties)" + "&pageSize=" + "1";
	  if (filters != null && !filters.isEmpty()) {
		  path += ("&filter=" + StringUtils.encodeURL(filters));
	  }
	  if (sorts != null && !sorts.isEmpty()) {
		  path += ("&sort=" + StringUtils.encodeURL(sorts));
	  }
	  return getRemote(path, JsonNode.class, clientSessionId);
  }

  /**
   * Same listing as getObjectsJsonNode but under the vmware root instead of recovery.
   */
  public JsonNode getObjectsJsonNodeFromCatalog(String clientSessionId, String type) {
	  String path = "vmware/" + type + "?embed=(children(properties))&include=(properties)" + "&pageSize=" + VSPHEREPROVIDER_PAGE_SIZE;

	  return getAllObjects(clientSessionId, getRemote(path, JsonNode.class, clientSessionId));
  }

  /**
   * Lists objects of the given type under the vmware root with filter and sort parameters that are
   * already percent-encoded, so they are appended verbatim and not passed through encodeURL again.
   */
  public JsonNode getVspheresJsonNodeFromCatalog(String clientSessionId, String type) {
	  FilterWithOp[] filterWithOps = new FilterWithOp[1];
	  filterWithOps[0] = new FilterWithOp("sessionId", ">", "0");

	  String filterStr = "&filter=%5B%7B%22property%22%3A%22sessionId%22%2C%22op%22%3A%22%3E%22%2C%22value%22%3A%220%22%7D%5D";
	  String sortStr =  "&sort=%5B%7B%22property%22%3A%22sessionId%22%2C%22direction%22%3A%22DESC%22%7D%5D";

	  String hrefLink = "vmware/" + type + "?embed=(children(properties))&include=(properties)" + "&pageSize=" + VSPHEREPROVIDER_PAGE_SIZE + filterStr + sortStr;
	  return getAllObjects(clientSessionId, getRemote(hrefLink, JsonNode.class, clientSessionId));
  }

  /**
   * Identical query to getVspheresJsonNodeFromCatalog except that it targets the recovery root.
   */
  public JsonNode getVspheresJsonNodeInVersion(String clientSessionId, String type) {
	  FilterWithOp[] filterWithOps = new FilterWithOp[1];
	  filterWithOps[0] = new FilterWithOp("sessionId", ">", "0");

	  String filterStr = "&filter=%5B%7B%22property%22%3A%22sessionId%22%2C%22op%22%3A%22%3E%22%2C%22value%22%3A%220%22%7D%5D";
	  String sortStr =  "&sort=%5B%7B%22property%22%3A%22sessionId%22%2C%22direction%22%3A%22DESC%22%7D%5D";

	  String hrefLink = "recovery/" + type + "?embed=(children(properties))&include=(properties)" + "&pageSize=" + VSPHEREPROVIDER_PAGE_SIZE + filterStr + sortStr;
	  return getAllObjects(clientSessionId, getRemote(hrefLink, JsonNode.class, clientSessionId));
  }

  /**
   * Fetches one object by primary key through the pk.<key> path segment, with the key URL-encoded
   * first; getAllObjects returns the response unchanged unless it carries a nextPage link.
   */
  public JsonNode getObjectJsonNode(String clientSessionId, String type, String pk) {
    String path = "recovery/" + type + "/pk." + StringUtils.encodeURL(pk) + "?pageSize=" + VSPHEREPROVIDER_PAGE_SIZE;

    return getAllObjects(clientSessionId, getRemote(path, JsonNode.class, clientSessionId));
  }

  /**
   * Primary-key lookup under the vmware root; otherwise the same as getObjectJsonNode.
   */
  public JsonNode getObjectJsonNodeFromCatalog(String clientSessionId, String type, String pk) {
    String path = "vmware/" + type + "/pk." + StringUtils.encodeURL(pk) + "?pageSize=" + VSPHEREPROVIDER_PAGE_SIZE;

    return getAllObjects(clientSessionId, getRemote(path, JsonNode.class, clientSessionId));
  }

  /**
   * Convenience overload that lists the versions of the object without restricting them to a
   * session.
   */
  public JsonNode getObjectVersionsJsonNode(String clientSessionId, String type, String pk) {
    return getObjectVersionsJsonNode(clientSessionId, type, pk, null);
  }

  /**
   * Lists versions through the /versions sub-path of the object; a non-empty versionSessionId adds
   * an encoded sessionId query parameter, and all result pages are merged by getAllObjects.
   */
  public JsonNode getObjectVersionsJsonNode(String clientSessionId, String type, String pk, String versionSessionId) {
    String path = "recovery/" + type + "/pk." + StringUtils.encodeURL(pk) + "/versions?pageSize=" + VSPHEREPROVIDER_PAGE_SIZE;
    if (versionSessionId != null && !versionSessionId.isEmpty()) {
      path += ("&sessionId=" + StringUtils.encodeURL(versionSessionId));
    }

    return getAllObjects(clientSessionId, getRemote(path, JsonNode.class, clientSessionId));
  }

  /**
   * Follows an href taken from an earlier response, merges all pages, and copies the entries under
   * children into a list; a merged node without a children field gives an empty list, because path
   * yields a missing node that iterates as nothing.
   */
  public List<JsonNode> getObjectChildrenJsonNode(String href, String clientSessionId) {
    JsonNode jsonNode = getAllObjects(clientSessionId, getRemoteWithHref(href, JsonNode.class, clientSessionId));
    List<JsonNode> children = new ArrayList<JsonNode>();
    for (JsonNode node : jsonNode.path("children")) {
      children.add(node);
    }
    return children;
  }

  /**
   * Implement a filter query to return a list of corresponding netapp snapshot nodes
   */
  public List<JsonNode> getNetapppSnapshotCopies(String clientSessionId, List<String> snapshotIds,
                                                  String propertyName) {
    // Builds a JSON filter that matches propertyName against any of the given IDs and requires
    // flags to equal 0, then posts it as a netappsnapshot query; for IDs a and b the value becomes
    // ["a","b"].
    String filter = "[{\"property\":\"" + propertyName + "\",\"op\":\"IN\",\"value\":"
    		 + createSnapshotQueryParameter(snapshotIds) + "},{\"property\":\"flags\",\"op\":\"=\",\"value\":0}]";
    return queryCatalogWithPOST(clientSessionId, "netappsnapshot", filter);
  }

  /**
   * Implement a filter query to return a list of corresponding IBM snapshot nodes
   */
  public List<JsonNode> getIbmFlashCopyCopies(String clientSessionId, List<String> ids,
                                              String propertyName) {
    // Same filter shape as the netappsnapshot query (ID list plus flags equal to 0), posted
    // against the ibmflashcopy type.
    String filter = "[{\"property\":\"" + propertyName + "\",\"op\":\"IN\",\"value\":"
    		 + createSnapshotQueryParameter(ids) + "},{\"property\":\"flags\",\"op\":\"=\",\"value\":0}]";
    return queryCatalogWithPOST(clientSessionId, "ibmflashcopy", filter);
  }

  /**
   * Implement a filter query to return a list of corresponding cloud snapshots nodes
   */
  public List<JsonNode> getCloudSnapshotCopies(String clientSessionId, List<String> ids,
                                               String propertyName) {
    // Same ID-plus-flags filter, posted against the cloudsnapshot type.
    String filter = "[{\"property\":\"" + propertyName + "\",\"op\":\"IN\",\"value\":"
    		 + createSnapshotQueryParameter(ids) + "},{\"property\":\"flags\",\"op\":\"=\",\"value\":0}]";
    return queryCatalogWithPOST(clientSessionId, "cloudsnapshot", filter);
  }

  /**
   * Implement a filter query to return a list of corresponding storage snapshot nodes
   */
  public List<JsonNode> getStorageSnapshotCopies(String clientSessionId, List<String> ids,
                                                 String propertyName) {
    // Same ID-plus-flags filter, posted against the storagesnapshot type.
    String filter = "[{\"property\":\"" + propertyName + "\",\"op\":\"IN\",\"value\":"
    		 + createSnapshotQueryParameter(ids) + "},{\"property\":\"flags\",\"op\":\"=\",\"value\":0}]";
    return queryCatalogWithPOST(clientSessionId, "storagesnapshot", filter);
  }

  /**
   * Renders the IDs as a JSON string array: a comma goes before every ID except the first, so a
   * and b give ["a","b"] and an empty list gives []. Each ID is inserted as-is between quotes.
   */
  private String createSnapshotQueryParameter(List<String> snapshotIds) {
	    StringBuilder sb = new StringBuilder();
	    sb.append("[");
	    StringBuilder sbIds = new StringBuilder();
	    for (String id : snapshotIds) {
	    	if(sbIds.length() > 0) {
	    		sbIds.append(",");
	    	}
	    	sbIds.append("\"");
	    	sbIds.append(id);
	    	sbIds.append("\"");
	    }
	    sb.append(sbIds);
	    sb.append("]");
	    return sb.toString();
  }

  /**
   * Finds the newest recovery version of one vSphere: the filter requires sessionId greater than
   * "0" and pk equal to vspherePk, the sort orders by sessionId descending, and a page size of 1
   * keeps only the first match. That single page is returned without following further pages.
   */
  private JsonNode getFirstVsphereJsonNodeInVersion(String clientSessionId, String vspherePk) {
	  String filterStr = "[{\"property\":\"sessionId\",\"op\":\">\",\"value\":\"0\"},{\"property\":\"pk\",\"op\":\"=\",\"value\":\""
	  + vspherePk + "\"" + "}]";

	  String sortStr = "[{\"property\":\"sessionId\",\"direction\":\"DESC\"}]";
	  String path = "recovery/vsphere" + "?embed=(children(properties))&include=(properties)" + "&pageSize=" + "1";
	  path += ("&filter=" + StringUtils.encodeURL(filterStr));
	  path += ("&sort=" + StringUtils.encodeURL(sortStr));
	  return getRemote(path, JsonNode.class, clientSessionId);
  }

  /**
   * Resolves the vSphere registered under the client's system ID into an ObjectWithLink carrying
   * that vSphere's links, and throws XSBException when no matching entry is found.
   */
  public ObjectWithLink getVsphereObject(VsphereClient vClient, String id) {
	  ObjectWithLink vsphereObject = new ObjectWithLink();
	  VsphereVsphere vsphereVsphere = null;

	  String systemId = vClient.getSystemId();
	  String clientSessionId = vClient.getSessionId();

	  String vsphereId = systemId;
	  // The system ID serves as the vSphere primary key for the version lookup.
	  JsonNode jsonNode = getFirstVsphereJsonNodeInVersion(clientSessionId, systemId);
      for (JsonNode node : jsonNode.path("children")) {
    	  // Although the filter already matched pk, each child is checked again case-insensitively
    	  // and non-matching children are skipped.
    	  String pk = node.path("properties").get("pk").asText();
    	  if (!pk.equalsIgnoreCase(systemId)) {
    		  continue;
    	  }
    	  String selfLinkHref = node.path("links").path("self")
    	          .get("href").asText();
    	  // The embedded child is re-fetched through its self link, so the name and links are read
    	  // from the object's own representation rather than from the embedded entry.
    	  JsonNode vsphereNode = getRemoteWithHref(selfLinkHref, JsonNode.class, clientSessionId);

	      String name = vsphereNode.path("properties").get("name").asText();
	      // vsphereVsphere stays null unless a matching child is processed, and that null is what
	      // triggers the not-found exception below; only the links end up on the returned object.
	      vsphereVsphere = new VsphereVsphere();
	      vsphereVsphere.setId(vsphereId);
	      vsphereVsphere.setName(name);

		  Map<String, Link> links = new HashMap<>();
		  JsonNode linksNode = vsphereNode.get("links");
		  Iterator<String> fn = linksNode.fieldNames();
		  while (fn.hasNext()) {
			  String fieldName = fn.next();
			  JsonNode linkNode = linksNode.get(fieldName);
		      Link link = ResourceUtility.buildResourceFromDomainObject(linkNode, Link.class);
			  links.put(fieldName, link);
		  }
		  vsphereObject.setLinks(links);

	      // Only the first child with a matching pk is used.
	      break;
      }

      if (vsphereVsphere == null) {
    	  throw new XSBException("Vsphere not found for ID " + vsphereId);
      }

	  return vsphereObject;
  }

  /**
   * Lists all objects of a type under the vmware root and converts each embedded child directly,
   * with no further request per object: properties become a Map and every link name maps to a
   * Link.
   */
  public List<ObjectWithLink> getObjectsSelfFromCatalog(VsphereClient vClient, String objType) {
	  String clientSessionId = vClient.getSessionId();
	  JsonNode objsNode = getObjectsJsonNodeFromCatalog(clientSessionId, objType);
      // getAllObjects passes a null first response through as null, and that case is reported as
      // an XSBException naming the type.
      if (objsNode == null) {
        throw new XSBException("Objects not found for type " + objType);
      }

      List<ObjectWithLink> objects = new ArrayList<ObjectWithLink>();
      for (JsonNode node : objsNode.path("children")) {

          ObjectWithLink objectWithLink = new ObjectWithLink();

          JsonNode propertiesNode = node.get("properties");
          Map<String, Object> properties = ResourceUtility.buildResourceFromDomainObject(propertiesNode, Map.class);
          objectWithLink.setProperties(properties);

          Map<String, Link> links = new HashMap<>();
          JsonNode linksNode = node.get("links");
          // fieldNames is called on the links node without a null check, so every child is
          // expected to carry a links object.
          Iterator<String> fn = linksNode.fieldNames();
          while (fn.hasNext()) {
        	  String fieldName = fn.next();
        	  JsonNode linkNode = linksNode.get(fieldName);
        	  Link link = ResourceUtility.buildResourceFromDomainObject(linkNode, Link.class);
        	  links.put(fieldName, link);
          }
          objectWithLink.setLinks(links);

          objects.add(objectWithLink);
      }

      return objects;
  }

  /**
   * Recovery-root counterpart of getObjectsSelfFromCatalog that issues one extra request per
   * child, re-fetching it by its self link and building properties and links from that response
   * instead of the embedded entry.
   */
  public List<ObjectWithLink> getObjectsSelf(VsphereClient vClient, String objType) {
	  String clientSessionId = vClient.getSessionId();
	  JsonNode objsNode = getObjectsJsonNode(clientSessionId, objType);
      if (objsNode == null) {
        throw new XSBException("Objects not found for type " + objType);
      }

      List<ObjectWithLink> objects = new ArrayList<ObjectWithLink>();
      for (JsonNode node : objsNode.path("children")) {
    	  String selfLinkHref = node.path("links").path("self")
	          .get("href").asText();
    	  JsonNode objNode = getRemoteWithHref(selfLinkHref, JsonNode.class, vClient.getSessionId());
	      ObjectWithLink objectWithLink = new ObjectWithLink();

          JsonNode propertiesNode = objNode.get("properties");
          Map<String, Object> properties = ResourceUtility.buildResourceFromDomainObject(propertiesNode, Map.class);
          objectWithLink.setProperties(properties);

	      Map<String, Link> links = new HashMap<>();
	      JsonNode linksNode = objNode.get("links");
	      Iterator<String> fn = linksNode.fieldNames();
	      while (fn.hasNext()) {
	    	  String fieldName = fn.next();
	    	  JsonNode linkNode = linksNode.get(fieldName);
	    	  Link link = ResourceUtility.buildResourceFromDomainObject(linkNode, Link.class);
	    	  links.put(fieldName, link);
	      }
	      objectWithLink.setLinks(links);

	      objects.add(objectWithLink);
      }

      return objects;
  }

  /**
   * Filtered recovery listing converted like getObjectsSelfFromCatalog, using each child's
   * embedded properties and links with no per-object request.
   */
  public List<ObjectWithLink> getObjectsSelfWithFilter(VsphereClient vClient, String objType, String filters) {
	  String clientSessionId = vClient.getSessionId();
	  JsonNode objsNode = getObjectsJsonNodeWithFilter(clientSessionId, objType, filters);
      if (objsNode == null) {
        throw new XSBException("Objects not found for type " + objType);
      }

      List<ObjectWithLink> objects = new ArrayList<ObjectWithLink>();
      for (JsonNode node : objsNode.path("children")) {

          ObjectWithLink object = new ObjectWithLink();

          JsonNode propertiesNode = node.get("properties");
          Map<String, Object> properties = ResourceUtility.buildResourceFromDomainObject(propertiesNode, Map.class);
          object.setProperties(properties);

          Map<String, Link> links = new HashMap<>();
          JsonNode linksNode = node.get("links");
          Iterator<String> fn = linksNode.fieldNames();
          while (fn.hasNext()) {
        	  String fieldName = fn.next();
        	  JsonNode linkNode = linksNode.get(fieldName);
        	  Link link = ResourceUtility.buildResourceFromDomainObject(linkNode, Link.class);
        	  links.put(fieldName, link);
          }
          object.setLinks(links);

          objects.add(object);
      }

      return objects;
  }

  /**
   * Looks up the object by type and primary key, reads the self href at the top level of that
   * response, and re-fetches it through the private getObjectSelf.
   */
  public ObjectWithLink getObjectSelf(VsphereClient vClient, String objType, String objPk) {
	  String clientSessionId = vClient.getSessionId();
	  JsonNode objNode = null;
	  objNode = getObjectJsonNode(clientSessionId, objType, objPk);
      if (objNode == null) {
        throw new XSBException("Object not found for type " + objType + ", ID " + objPk);
      }

      // The self link is read from the lookup response itself rather than from a child entry, so
      // the pk path is expected to return the object node directly.
      String selfLinkHref = objNode.path("links").path("self")
          .get("href").asText();

      return getObjectSelf(selfLinkHref, clientSessionId);
  }

  /**
   * vmware-root variant of the type-and-key lookup above.
   */
  public ObjectWithLink getObjectSelfFromCatalog(VsphereClient vClient, String objType, String objPk) {
	  String clientSessionId = vClient.getSessionId();
	  JsonNode objNode = null;
	  objNode = getObjectJsonNodeFromCatalog(clientSessionId, objType, objPk);
      if (objNode == null) {
        throw new XSBException("Object not found for type " + objType + ", ID " + objPk);
      }

      String selfLinkHref = objNode.path("links").path("self")
          .get("href").asText();

      return getObjectSelf(selfLinkHref, clientSessionId);
  }

  /**
   * Refreshes an object the caller already holds by fetching its self link; the object must carry
   * a links map with a self entry.
   */
  public ObjectWithLink getObjectSelf(VsphereClient vClient, ObjectWithLink obj) {
	  String clientSessionId = vClient.getSessionId();
      String selfLinkHref = obj.getLinks().get("self").getHref();

      return getObjectSelf(selfLinkHref, clientSessionId);
  }

  /**
   * Shared end point of the getObjectSelf overloads: one request to the self href, after which
   * each property field is converted to a plain Java value by ResourceUtility and each link field
   * to a Link keyed by its relation name.
   */
  private ObjectWithLink getObjectSelf(String selfLinkHref, String clientSessionId) {
      ObjectWithLink objectWithLink = new ObjectWithLink();

      JsonNode objSelfNode = getRemoteWithHref(selfLinkHref, JsonNode.class, clientSessionId);
      JsonNode objSelfPropsNode = objSelfNode.get("properties");
      // Unlike the list methods, properties are converted field by field here instead of
      // converting the whole node to a Map in one call.
      Map<String, Object> properties = new HashMap<>();
      Iterator<String> fn = objSelfPropsNode.fieldNames();
      while (fn.hasNext()) {
    	  String fieldName = fn.next();
    	  JsonNode objSelfPropNode = objSelfPropsNode.get(fieldName);
    	  properties.put(fieldName, ResourceUtility.buildResourceFromDomainObject(objSelfPropNode, Object.class));
      }
      objectWithLink.setProperties(properties);

      Map<String, Link> links = new HashMap<>();
      JsonNode linksNode = objSelfNode.get("links");
      Iterator<String> fn1 = linksNode.fieldNames();
      while (fn1.hasNext()) {
    	  String fieldName = fn1.next();
    	  JsonNode linkNode = linksNode.get(fieldName);
    	  Link link = ResourceUtility.buildResourceFromDomainObject(linkNode, Link.class);
    	  links.put(fieldName, link);
      }
      objectWithLink.setLinks(links);

      return objectWithLink;
  }

  /**
   * Resolves the object first, then follows its versions link and fetches each listed version by
   * its self href, so n versions cost at least n plus three requests: the pk lookup, the self
   * fetch, the versions listing and one per version.
   */
  public List<ObjectWithLink> getObjectVersionsWithLinks(VsphereClient vClient, String objType, String objPk, String versionSessionId) {
	  List<ObjectWithLink> objects = new ArrayList<ObjectWithLink>();
	  ObjectWithLink objectSelf = getObjectSelf(vClient, objType, objPk);
      String versionsLinkHref = objectSelf.getLinks().get("versions").getHref();
      // A non-empty versionSessionId is URL-encoded and appended to the versions href as a
      // sessionId query parameter.
      if (versionSessionId != null && !versionSessionId.isEmpty()) {
    	  versionsLinkHref += "?sessionId=" + StringUtils.encodeURL(versionSessionId);
      }
      JsonNode versionsNode = getRemoteWithHref(versionsLinkHref, JsonNode.class, vClient.getSessionId());
      // Version listings hold their entries under contents rather than children, and only this
      // single page is read.
      for (JsonNode node : versionsNode.path("contents")) {
    	  String versionLinkHref = node.path("links").path("self")
    	    	          .get("href").asText();
          JsonNode versionNode = getRemoteWithHref(versionLinkHref, JsonNode.class, vClient.getSessionId());
          // A version whose fetch returns null is skipped rather than failing the whole list.
          if (versionNode == null) {
        	  continue;
          }
          ObjectWithLink objectWithLink = new ObjectWithLink();

          JsonNode propertiesNode = versionNode.get("properties");
          Map<String, Object> properties = ResourceUtility.buildResourceFromDomainObject(propertiesNode, Map.class);
          objectWithLink.setProperties(properties);

          Map<String, Link> links = new HashMap<>();
          JsonNode linksNode = versionNode.get("links");
          Iterator<String> fn = linksNode.fieldNames();
          while (fn.hasNext()) {
        	  String fieldName = fn.next();
        	  JsonNode linkNode = linksNode.get(fieldName);
        	  Link link = ResourceUtility.buildResourceFromDomainObject(linkNode, Link.class);
        	  links.put(fieldName, link);
          }
          objectWithLink.setLinks(links);

          objects.add(objectWithLink);
      }

      return objects;
  }

  /**
   * Overload that lists the versions without restricting them to a session.
   */
  public List<ObjectWithLink> getObjectVersionsWithLinks(VsphereClient vClient, String objType, String objPk) {
	  return getObjectVersionsWithLinks(vClient, objType, objPk, null);
  }

  /**
   * Resolves the object by type and key, then reads the association named by assocLinkName.
   */
  public List<ObjectWithLink> getObjectAssocsWithLinks(VsphereClient vClient, String objType, String objPk, String assocLinkName) {
	  ObjectWithLink objectSelf = getObjectSelf(vClient, objType, objPk);
	  return getObjectAssocsWithLinks(vClient.getSessionId(), objectSelf, assocLinkName);
  }

  /**
   * Refreshes the given object through its self link first, so the association href comes from the
   * object's current representation.
   */
  public List<ObjectWithLink> getObjectAssocsWithLinks(VsphereClient vClient, ObjectWithLink object, String assocLinkName) {
	  ObjectWithLink objectSelf = getObjectSelf(vClient, object);
	  return getObjectAssocsWithLinks(vClient.getSessionId(), objectSelf, assocLinkName);
  }

  /**
   * Returns an empty list when the object has no link under assocLinkName; otherwise fetches that
   * href once and converts its embedded children, without following further pages.
   */
  private List<ObjectWithLink> getObjectAssocsWithLinks(String clientSessionId, ObjectWithLink objectSelf, String assocLinkName) {
	  List<ObjectWithLink> objects = new ArrayList<ObjectWithLink>();
	  Link assocLink = objectSelf.getLinks().get(assocLinkName);
	  if (assocLink == null) {
		  return objects;
	  }
	  String assocsLinkHref = objectSelf.getLinks().get(assocLinkName).getHref();

      JsonNode assocsNode = getRemoteWithHref(assocsLinkHref, JsonNode.class, clientSessionId);
      for (JsonNode node : assocsNode.path("children")) {

    	  ObjectWithLink objectWithLink = new ObjectWithLink();

          JsonNode propertiesNode = node.get("properties");
          Map<String, Object> properties = ResourceUtility.buildResourceFromDomainObject(propertiesNode, Map.class);
          objectWithLink.setProperties(properties);

          Map<String, Link> links = new HashMap<>();
          JsonNode linksNode = node.get("links");
          Iterator<String> fn = linksNode.fieldNames();
          while (fn.hasNext()) {
        	  String fieldName = fn.next();
        	  JsonNode linkNode = linksNode.get(fieldName);
        	  Link link = ResourceUtility.buildResourceFromDomainObject(linkNode, Link.class);
        	  links.put(fieldName, link);
          }
          objectWithLink.setLinks(links);

          objects.add(objectWithLink);
      }

      return objects;
  }

  /**
   * Lists objects of a type from one session that also have protectionInfo.recoveryPoint, merging
   * all pages and returning the children as a list.
   */
  public List<JsonNode> getObjectsBySession(String clientSessionId, String type, String sessionId) {
	  String filter = "[{\"property\":\"sessionId\",\"op\":\"=\",\"value\":\"" + sessionId + "\"},{\"property\":\"protectionInfo.recoveryPoint\",\"op\":\"EXISTS\",\"value\":null}]";
	  try {
	      // URLEncoder form-encodes the filter, so spaces become '+'; every Java platform supports
	      // UTF-8, so the catch branch is not reached in practice and only logs.
	      filter = URLEncoder.encode(filter, "UTF-8");
	    } catch (UnsupportedEncodingException e) {
	      logger.error("URL encoding exception");
	    }

	  String path = "recovery/" + type + "?filter=" + filter + "&embed=(children(properties))"+ "&pageSize=" + VSPHEREPROVIDER_PAGE_SIZE;
	  JsonNode res = getAllObjects(clientSessionId, getRemote(path, JsonNode.class, clientSessionId));
	  List<JsonNode> children = new ArrayList<JsonNode>();
	  for (JsonNode node : res.path("children")) {
	      children.add(node);
	  }

     return children;
  }

  /**
   * Returns an empty list without any request when ids is empty, which also keeps
   * buildQueryObjectsByIdsFilterString from seeing an empty set; otherwise the filter is sent as a
   * GET query parameter.
   */
  public List<JsonNode> queryObjectsByIdsWithGET(String clientSessionId, String type, Set<String> ids) {
	  List<JsonNode> children = new ArrayList<JsonNode>();
	  if(ids.size() !=0 ) {
		String filter = buildQueryObjectsByIdsFilterString(ids);
	    children = queryCatalogWithGET(clientSessionId, type, filter);
	  }
      return children;
  }

  /**
   * POST variant of the ID query; the filter travels in the request body, which keeps a large ID
   * set out of the URL.
   */
  public List<JsonNode> queryObjectsByIds(String clientSessionId, String type, Set<String> ids) {
	  List<JsonNode> children = new ArrayList<JsonNode>();
	  if(ids.size() !=0 ) {
		String filter = buildQueryObjectsByIdsFilterString(ids);
		children = queryCatalogWithPOST(clientSessionId, type, filter);
	  }
	  return children;
  }

  /**
   * Builds the ID filter: three FilterWithOp conditions (protectionInfo exists,
   * protectionInfo.recoveryPoint exists, sessionId greater than "0") rendered by
   * FilterWithOp.toString, plus a pk IN clause built by hand and spliced in.
   */
  private String buildQueryObjectsByIdsFilterString(Set<String> ids) {
	  List<FilterWithOp> filterWithOps = new ArrayList<FilterWithOp>();
	  filterWithOps.add(new FilterWithOp("protectionInfo", "EXISTS", null));
	  filterWithOps.add(new FilterWithOp("protectionInfo.recoveryPoint", "EXISTS", null));
      filterWithOps.add(new FilterWithOp("sessionId", ">", "0"));

      // Convert the FilterWithOp to the string, it has to be updated to reflect the IN operator
      String filter = FilterWithOp.toString(filterWithOps.toArray(new FilterWithOp[]{}));
      StringBuilder pksFilterSb = new StringBuilder(",{\"property\":\"pk\",\"op\":\"IN\",\"value\":[");
      for (String id : ids) {
    	  pksFilterSb.append('"');
    	  pksFilterSb.append(id);
    	  pksFilterSb.append('"');
    	  // Each ID is followed by a comma and the last comma is removed below; with IDs a and b
    	  // the clause becomes ,{"property":"pk","op":"IN","value":["a","b"]}.
    	  pksFilterSb.append(",");
      }
      // Drops the trailing comma; both public callers return early for an empty set, so this point
      // is only reached with at least one ID.
      pksFilterSb.deleteCharAt(pksFilterSb.length() - 1);
      pksFilterSb.append("]}");
      StringBuilder filterSb = new StringBuilder(filter);
      // The clause starts with a comma and is inserted just before the last ']' of the generated
      // string, so it becomes one more element of the outer filter array when that string ends
      // with the array's closing bracket.
      filterSb.insert(filterSb.lastIndexOf("]"), pksFilterSb.toString());
      filter = filterSb.toString();
	return filter;
  }
  /**
   * Fetches objects matching exact session and object ID pairs from pkMap in one POST query: the
   * filter requires a recovery point, a sessionId among the map's session IDs and a pkName value
   * among its object IDs, and the results are then narrowed to the pairs the map contains.
   */
  public List<JsonNode> where(String clientSessionId, String objectType, String pkName, SessionAndObjectMap pkMap) {
      // convert the map to a query string
      Set<String> pks = pkMap.getObjectIds();


      // An empty ID set returns an empty list without a request.
      if (pks.isEmpty()) {
          return new ArrayList<>();
      }

      StringBuilder filterBuilder = new StringBuilder(1024);
      filterBuilder.append("[");
      filterBuilder.append("{\"property\":\"protectionInfo.recoveryPoint\",\"op\":\"EXISTS\",\"value\":null}");
      filterBuilder.append(",{\"property\":\"sessionId\",\"op\":\"IN\",\"value\":[");

      boolean first = true;
      for (String sessionId : pkMap.getSessionIds()) {
          if (!first) {
              filterBuilder.append(",");
          }
          filterBuilder.append("\"");
          filterBuilder.append(sessionId);
          filterBuilder.append("\"");
          first = false;
      }
      filterBuilder.append("]}");
      filterBuilder.append(",{\"property\":\"");
      filterBuilder.append(pkName);
      filterBuilder.append("\",\"op\":\"IN\",\"value\":[");

      // Loop to append all the ids
      first = true;
      for (String pk : pks) {
          if (!first) {
                  filterBuilder.append(",");
          }
          filterBuilder.append("\"");
          filterBuilder.append(pk);
          filterBuilder.append("\"");
          first = false;
      }
      filterBuilder.append("]}");
      filterBuilder.append("]");

      // The query matches the cross product of sessions and IDs; for pairs (s1, a) and (s2, b) it
      // can return s1/a, s1/b, s2/a and s2/b, and the loop below keeps only s1/a and s2/b.
      List<JsonNode> result = queryCatalogWithPOST(clientSessionId, objectType, filterBuilder.toString());

      // Post process to keep only the exact session and object pairs of the map
      List<JsonNode> children = new ArrayList<>();
      for (JsonNode node : result) {
          if (pkMap.contains(node.path("properties").path("sessionId").asText(),
                  node.path("properties").path(pkName).asText())) {
              children.add(node);
          }
      }

      return children;
  }

  /**
   * Runs an aggregate action over base and version copies of the given primary keys that have a
   * recovery point and a sessionId greater than "0", grouping by pk, name and sessionId with the
   * maximum protectionInfo.protectionTime, and returns the sessionId from each result group's _id
   * in result order.
   */
  public String[] getLatestVersionIds(String clientSessionId, String type, String[] ids) {
	  String filter = "[{\"property\":\"sessionId\",\"op\":\">\",\"value\":\"0\"},{\"property\":\"protectionInfo.recoveryPoint\",\"op\":\"EXISTS\",\"value\":null},{\"property\":\"pk\",\"op\":\"IN\",\"value\":[";
		      boolean first = true;
		      for (String id : ids) {
		    	  if (first) {
		    		  first = false;
		    	  } else {
		    		  filter += ",";
		    	  }
		    	  filter += ("\"" + id + "\"");
		      }
		      // Closes the pk value array, the pk condition and the filter array; the body string
		      // below adds the final brace of the body object.
		      filter += "]}]";
		      String embed = "&embed=(children(properties))";
		      String body = "{\"op\":[{\"operation\":\"max\",\"fieldname\":\"protectionInfo.protectionTime\",\"outputname\":\"LastProtectionTime\"}],\"group\":[\"pk\",\"name\", \"sessionId\"],\"copytype\":\"baseandversion\",\"filter\":" + filter + "}";
	      String path = "recovery/" + type + "?action=aggregate" + embed;
	      JsonNode jBody = null;
		try {
			// The hand-built body is parsed into a tree so createRemote sends it as JSON; a parse
			// failure is logged and rethrown as XSBException.
			jBody = mapper.readTree(body);
		} catch (JsonProcessingException e) {
			logger.error("JsonProcessingException", e);
			throw new XSBException(e.getMessage(), e);
		} catch (IOException e) {
			logger.error("IOException", e);
			throw new XSBException(e.getMessage(), e);
		}
		JsonNode res = createRemote(jBody, path, clientSessionId);
	    // Stays an empty array when the response has no results array.
	    String[] sessionIds = new String[0];
	    JsonNode results = res.path("results");
	    if (results != null && results.isArray()) {
	    	List<String> idList = new ArrayList<String>();
	    	for (JsonNode node : results) {
	    		String sessionId = node.path("_id").path("sessionId").asText();
	    		idList.add(sessionId);
	    	}
	    	sessionIds = idList.toArray(sessionIds);
	    }

	    return sessionIds;
  }

  /**
   * Same aggregate query for a single primary key, returning the sessionId of the group with the
   * largest LastProtectionTime.
   */
  public String getLatestSessionId(String clientSessionId, String type, String id) {
	  // The filter string is left open after the pk value; the body appends }]} to close the pk
	  // condition, the filter array and the body object.
	  String filter = "[{\"property\":\"sessionId\",\"op\":\">\",\"value\":\"0\"},{\"property\":\"protectionInfo.recoveryPoint\",\"op\":\"EXISTS\",\"value\":null},{\"property\":\"pk\",\"op\":\"=\",\"value\":\"" + id + "\"";
      String embed = "&embed=(children(properties))";
      String body = "{\"op\":[{\"operation\":\"max\",\"fieldname\":\"protectionInfo.protectionTime\",\"outputname\":\"LastProtectionTime\"}],\"group\":[\"pk\",\"name\", \"sessionId\"],\"copytype\":\"baseandversion\",\"filter\":" + filter + "}]}";
      String path = "recovery/" + type + "?action=aggregate" + embed;
      JsonNode jBody = null;
	try {
		jBody = mapper.readTree(body);
	} catch (JsonProcessingException e) {
		logger.error("JsonProcessingException", e);
		throw new XSBException(e.getMessage(), e);
	} catch (IOException e) {
		logger.error("IOException", e);
		throw new XSBException(e.getMessage(), e);
	}
	  JsonNode res = createRemote(jBody, path, clientSessionId);
    String sessionId = null;
    JsonNode results = res.path("results");
    if (results != null && results.isArray()) {
    	// Starting at 0 and comparing strictly means only groups with a positive
    	// LastProtectionTime can be chosen and the first of equal maxima wins; for (s1, 100), (s2,
    	// 250), (s3, 250) the result is s2. A missing or non-numeric time reads as 0, and with no
    	// positive time the method returns null.
    	long protectionTime = 0;
    	for (JsonNode node : results) {
    		// Groups without an _id.sessionId are ignored.
    		if ((!node.isMissingNode()) &&
    				(!node.path("_id").isMissingNode()) &&
    				(!node.path("_id").path("sessionId").isMissingNode())) {
	    		long lastProtectionTime = node.path("LastProtectionTime").longValue();
	    		if (lastProtectionTime > protectionTime) {
	    			sessionId = node.path("_id").path("sessionId").asText();
	    			protectionTime = lastProtectionTime;
	    		}
    		}
    	}
    }

    return sessionId;
  }

  /**
   * Sends the filter URL-encoded as a GET query parameter under the recovery root and returns the
   * merged children of all pages.
   */
  private List<JsonNode> queryCatalogWithGET(String clientSessionId, String type, String filter) {
	  List<JsonNode> children = new ArrayList<JsonNode>();

	  filter = StringUtils.encodeURL(filter);
	  String path = "recovery/" + type + "?filter=" + filter + "&embed=(children(properties))"+ "&pageSize=" + VSPHEREPROVIDER_PAGE_SIZE;
	  JsonNode res = getAllObjects(clientSessionId, getRemote(path, JsonNode.class, clientSessionId));
	  for (JsonNode node : res.path("children")) {
	      children.add(node);
	  }

    return children;
  }

  /**
   * Posts the filter and page size to the query action of the type, then follows nextPage links
   * from that response with GETs, appending the children of each fetched page, and stops once a
   * page has no nextPage link.
   */
  private List<JsonNode> queryCatalogWithPOST(String clientSessionId, String type, String filter) {
	  List<JsonNode> children = new ArrayList<JsonNode>();
	  filter.replaceAll("\"","\\\"");

	  CatalogQueryPostRequestBody request = new CatalogQueryPostRequestBody(filter, VSPHEREPROVIDER_PAGE_SIZE);
	  String queryPath = "recovery/" + type + "?action=query";
	  
	  JsonNode queryResponseNode = postRemote(request, queryPath, clientSessionId, JsonNode.class);

	  String nextPagePath = null;
	  // get returns null when nextPage is absent, and path on a missing links node gives a missing
	  // node whose get is also null, so a response without links leaves nextPagePath null and the
	  // loop is skipped.
	  if (queryResponseNode.path("links").get("nextPage") != null) {
		  nextPagePath = queryResponseNode.path("links").path("nextPage").path("href").asText();
	  }

	while (nextPagePath != null) {
		JsonNode res = getRemoteWithHref(nextPagePath, JsonNode.class, clientSessionId);

		if (res.path("children") != null) {
			for (JsonNode node : res.path("children")) {
	          children.add(node);
			}
		}

		if (res.path("links").get("nextPage") == null) {
			break;
		}
		nextPagePath = res.path("links").path("nextPage").path("href").asText();
    }

    return children;
  }

  /**
   * Request object handed to postRemote for the query action, holding the JSON filter as a string
   * together with the page size.
   */
  public static class CatalogQueryPostRequestBody {
      private String filter;
      private Integer pageSize;

      public CatalogQueryPostRequestBody(String filter, Integer pageSize) {
          this.filter = filter;
          this.pageSize = pageSize;
      }

	public String getFilter() {
		return filter;
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}

	public Integer getPageSize() {
		return pageSize;
	}

	public void setPageSize(Integer pageSize) {
		this.pageSize = pageSize;
	}

  }

  /**
   * Merges paged results into the first page. When the first response links to a nextPage, entries
   * are gathered from the first field present among children, contents and links, and each
   * following page is fetched through its nextPage href with its entries under that field
   * appended. The field on the original node is then replaced by one array holding them all. Null
   * input returns null, and a response without a nextPage link is returned unchanged.
   */
  private JsonNode getAllObjects(String clientSessionId, JsonNode result) {
	  if (result == null) {
		  return null;
	  }
	  if (result.path("links").get("nextPage") == null) {
		  return result;
	  }

	  String childrenType = null;
	  if (!result.path("children").isMissingNode()) {
		  childrenType = "children";
	  } else if (!result.path("contents").isMissingNode()) {
		  childrenType = "contents";
	  } else if (!result.path("links").isMissingNode()) {
		  childrenType = "links";
	  } else {
		  return result;
	  }

	  List<JsonNode> children = new ArrayList<JsonNode>();
      for (JsonNode node : result.path(childrenType)) {
          children.add(node);
      }

	  String nextPagePath = result.path("links").path("nextPage")
	          .path("href").asText();
	  // asText never yields null, so this loop ends only through the break when a page has no
	  // nextPage link.
	  while (nextPagePath != null) {
        JsonNode res = getRemoteWithHref(nextPagePath, JsonNode.class, clientSessionId);
        for (JsonNode node : res.path(childrenType)) {
            children.add(node);
        }
        if (res.path("links").get("nextPage") == null) {
        	break;
        }
        nextPagePath = res.path("links").path("nextPage")
          	          .path("href").asText();
      }

	  // The first response is changed in place and returned; the cast requires it to be a JSON
	  // object node.
	  ObjectNode object = (ObjectNode) result;
	  object.remove(childrenType);
	  object.putArray(childrenType).addAll(children);
	  return result;
  }

  /**
   * Asks the distinct action for the unique pk values of a type, reusing the raw, still-encoded
   * query of href so its filters and other parameters apply unchanged; each result element is read
   * as text.
   */
  public String[] getPks(String href, String clientSessionId, String type) {
	  URI uri = URI.create(href);
	  String uriQuery = uri.getRawQuery();
      String body = "{\"propertyName\":\"pk\"}";
      String path = "recovery/" + type + "?action=distinct&" + uriQuery;
      JsonNode jBody = null;
		try {
			jBody = mapper.readTree(body);
		} catch (JsonProcessingException e) {
			logger.error("JsonProcessingException", e);
			throw new XSBException(e.getMessage(), e);
		} catch (IOException e) {
			logger.error("IOException", e);
			throw new XSBException(e.getMessage(), e);
		}
		JsonNode res = createRemote(jBody, path, clientSessionId);
	    String[] pks = new String[0];
	    JsonNode results = res.path("results");
	    // A response without a results array yields an empty array.
	    if (results != null && results.isArray()) {
	    	List<String> idList = new ArrayList<String>();
	    	for (JsonNode node : results) {
	    		String pk = node.asText();
	    		idList.add(pk);
	    	}
	    	pks = idList.toArray(pks);
	    }

	    return pks;
  }

  /**
   * Distinct pk values over the whole type, restricted by a filter that is already percent-encoded
   * and appended as-is.
   */
  public String[] getPks(String clientSessionId, String type) {
	  String filter = "&filter=%5B%7B%22property%22%3A%22sessionId%22%2C%22op%22%3A%22%3E%22%2C%22value%22%3A%220%22%7D%5D";
      String embed = "&embed=(children(properties))";
      String body = "{\"propertyName\":\"pk\"}";
      String path = "recovery/" + type + "?action=distinct" + embed + filter;
      JsonNode jBody = null;
		try {
			jBody = mapper.readTree(body);
		} catch (JsonProcessingException e) {
			logger.error("JsonProcessingException", e);
			throw new XSBException(e.getMessage(), e);
		} catch (IOException e) {
			logger.error("IOException", e);
			throw new XSBException(e.getMessage(), e);
		}
		JsonNode res = createRemote(jBody, path, clientSessionId);
	    String[] pks = new String[0];
	    JsonNode results = res.path("results");
	    if (results != null && results.isArray()) {
	    	List<String> idList = new ArrayList<String>();
	    	for (JsonNode node : results) {
	    		String pk = node.asText();
	    		idList.add(pk);
	    	}
	    	pks = idList.toArray(pks);
	    }

	    return pks;
  }

  /**
   * Unlike getObjectChildrenJsonNode, reads only the first page of the href and does not follow
   * nextPage links.
   */
  public List<JsonNode> getFirstObjectChildrenJsonNode(String href, String clientSessionId) {
	  JsonNode jsonNode = getRemoteWithHref(href, JsonNode.class, clientSessionId);
      List<JsonNode> children = new ArrayList<JsonNode>();
      for (JsonNode node : jsonNode.path("children")) {
          children.add(node);
      }

      return children;
  }
}
