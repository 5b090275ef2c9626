/*
 * Builds license usage counts by paging through this service's catalog REST endpoints and sorting
 * each cataloged storage system or VM into a license entity. getCatalogObject resolves an endpoint
 * against the license controller's base link and fetches it over http under a short-lived admin
 * session. The paging loops follow links.nextPage.href until there is no link or a page comes back
 * empty. Storage nodes are mapped to entity names from their vendor, model and system type, and
 * recorded in per-entity maps of node id to count. updateStorageFeatureUsage then sums these into
 * a zeroed entity-to-feature usage table built from LicenseRelatedData.
 */
package com.melrotra.dp.xsb.api.endeavour.license.controller;

import com.melrotra.dp.xsb.api.endeavour.license.exception.XSBLicenseSchemaErrorException;
import com.melrotra.dp.xsb.api.endeavour.license.exception.XSBLicenseSchemaFileNotExistException;
import com.melrotra.dp.xsb.api.endeavour.license.messages.LogMessages;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.context.support.EnumResourceBundleMessageSource;
import com.melrotra.dp.xsb.restclient.util.HttpUtil;
import com.melrotra.dp.xsb.service.authentication.AuthService;
import com.melrotra.dp.xsb.service.commons.security.SecurityHelper;
import com.melrotra.dp.xsb.service.license.ECXLicenseContent;
import com.melrotra.dp.xsb.service.license.LicenseClient;
import com.melrotra.dp.xsb.service.license.LicenseRelatedData;
import com.melrotra.dp.xsb.util.license.server.LicenseServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONSerializer;
import net.sf.json.util.JSONUtils;

import org.apache.commons.io.IOUtils;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

/**
 * Spring singleton whose only fields are injected beans, so every call builds its own maps and
 * shares no per-request state.
 */
@Component
public class LicenseControllerHelper {
    /**
     * Keys read from each catalog node's properties object; MODEL_PROPERTY is also passed down as
     * the name of the property holding the model string.
     */
    private static final String MODEL_PROPERTY = "model";
    private static final String NAME_PROPERTY = "name";
    private static final String PROPERTIES = "properties";

    /**
     * Id properties: storage nodes are keyed by pk and the node count path by hostId, so repeats
     * of one id collapse into a single map entry.
     */
    private static final String PK_PROPERTY = "pk";
    private static final String HOSTID_PROPERTY = "hostId";

    private static final String CHILDREN_PROPERTY = "children";
    private static final String PRODUCTNAME_PROPERTY = "productName";
    /**
     * ioGroup holds an array whose entries each carry nodeCount; see calculateIbmIoGroupCount.
     */
    private static final String IBMIOGROUP_PROPERTY = "ioGroup";

    private static final String IBMNODECOUNT_PROPERTY = "nodeCount";
    /**
     * storageType picks the vendor when none is passed in, and systemType is required before a
     * Vendor.IBMXIV node is recorded.
     */
    private static final String STORAGETYPE_PROPERTY = "storageType";

    private static final String SYSTEMTYPE_PROPERTY = "systemType";

    private static final Logger logger = LoggerFactory.getLogger(LicenseControllerHelper.class);

    // IBMXIV is 2810, 9835, 9836, 9837, 9838
    public static final Collection<String> IBM_ENTITY_LIST = Arrays.<String> asList("storwizev3xxx", "storwizev5xxx",
            "storwizev7xxx", "ibmv9xxx", "ibmsvc", "ibmmisc");
    /**
     * Entity names summed by updateStorageFeatureUsage; the misc name is written only when its
     * count is positive, and every other name must already be a key of the usage table.
     */
    public static final Collection<String> IBMXIV_ENTITY_LIST = Arrays.<String> asList("ibmxiv9835415", "ibmxiv9837415", "ibmxiv9836415",
            "ibmxiv9838415", "ibmxiv2810114", "ibmxiv2810214", "ibmxiv2810999", "ibmxivmisc");

    /**
     * Looped over the same way as IBMXIV_ENTITY_LIST, with puremisc as its misc name.
     */
    public static final Collection<String> PURE_ENTITY_LIST = Arrays.<String> asList("purefa405", "purefa420", "purefa450",
            "purem10", "purem20", "purem50", "purem70", "puremisc");
    /**
     * Selects how _getEntityNodeInfo classifies a node; UNKNOWN marks a storageType outside the
     * handled cases, and such nodes add no count.
     */
    public static enum Vendor {
        NETAPP, IBM, IBMXIV, PURE, VSNAP, UNKNOWN
    }

    /**
     * Catalog endpoints relative to the controller base; each embeds children with their
     * properties, carries a URL-encoded filter, and is read page by page by following
     * links.nextPage.
     */
    public static final String CATALOG_NETAPP_FILEPOLICY = "catalog/netapp/filepolicy?embed=(children(properties))&filter=%5B%7B%22property%22:%22sessionId%22,%22op%22:%22%3E%22,%22value%22:0%7D%5D";
    public static final String CATALOG_VMWARE_VM = "catalog/vmware/vm?embed=(children(properties))&filter=%5B%7B%22property%22:%22sessionId%22,%22op%22:%22%3E%22,%22value%22:0%7D%5D";

    public static final String CATALOG_RECOVERY_VM = "catalog/recovery/vm?embed=(children(properties))&filter=%5B%7B%22property%22:%22sessionId%22,%22op%22:%22%3E%22,%22value%22:0%7D%5D";

    private static final String CATALOG_RECOVERY_STORAGE = "catalog/recovery/storage?embed=(children(properties))&filter=%5B%7B%22property%22:%22sessionId%22,%22op%22:%22%3E%22,%22value%22:0%7D%5D";

    /**
     * Each pattern must match the whole model string, since callers use matches(), and the named
     * group captures the digits that choose the entity. The third pattern takes exactly two digits
     * possessively, then one letter and more digits, so FA-m70O10 yields 70; the first m pattern
     * cannot match that string because it allows only digits after m.
     */
    private static final Pattern pureFA400SeriesModelPattern = Pattern.compile("FA-4(?<subModelNumber>\\d+)");
    
    // FA-m10
    private static final Pattern puremSeriesModelPattern1 = Pattern.compile("FA-m(?<subModelNumber>\\d+)");
    // //m10
    private static final Pattern puremSeriesModelPattern2 = Pattern.compile("//m(?<subModelNumber>\\d+)");
    // FA-m70O10 FA-m70O2 etc
    private static final Pattern puremSeriesModelPattern3 = Pattern.compile("FA-m(?<subModelNumber>\\d{2,2}+)[a-zA-Z]\\d+");
    
    /**
     * Opens a native admin session for each catalog request; getCatalogObject deletes it again
     * afterwards.
     */
    @Autowired
    private AuthService authService;

    @Autowired
    private LicenseClient licenseClient;

    @Autowired
    private LicenseServer licenseServer;

    @Autowired
    private SecurityHelper securityHelper;

    @Autowired
    private EnumResourceBundleMessageSource logMessageResource;

    /**
     * Performs the catalog GET requests; bodies are read as plain Object and cast to Map by the
     * callers.
     */
    @Autowired
    private RestTemplate restTemplate;

    public LicenseControllerHelper() {

    }

    public LicenseClient getLicenseClient() {
        return licenseClient;
    }

    public void setLicenseClient(final LicenseClient licenseClient) {
        this.licenseClient = licenseClient;
    }

    /**
     * Delegates to the license client on every call; nothing is cached here.
     */
    public ECXLicenseContent getLicenseContent() {
        return licenseClient.getLicense();
    }

    /**
     * Rows follow the key order of LicenseRelatedData.entityInfo, which the LinkedHashMap keeps,
     * and every feature of featureInfo starts at 0. Entities in ENTITY_LIST_LICENSE_CREATE_IGNORE
     * get no row, so a later get on such a name returns null.
     */
    public Map<String, Map<String, Integer>> initializeUsageInfo() {
        final Map<String, Map<String, Integer>> usageInfo = new LinkedHashMap<String, Map<String, Integer>>();

        final Set<String> features = LicenseRelatedData.featureInfo.keySet();

        for (final String entityName : LicenseRelatedData.entityInfo.keySet()) {
            final Map<String, Integer> featureCount = new HashMap<String, Integer>();
            for (final String feature : features) {
                featureCount.put(feature, 0);
            }

            if (LicenseRelatedData.ENTITY_LIST_LICENSE_CREATE_IGNORE.contains(entityName)) {
                continue;
            }

            usageInfo.put(entityName, featureCount);
        }

        return usageInfo;
    }

    /**
     * Unlike initializeUsageInfo, every entity gets a row, ignored ones included, so
     * get(entityName) in the classifiers finds a map for any entity key. Each row maps a node id
     * to its count.
     */
    public Map<String, Map<String, Integer>> initializeEntityNodeInfo() {
        final Map<String, Map<String, Integer>> entityNodeInfo = new LinkedHashMap<String, Map<String, Integer>>();

        for (final String entityName : LicenseRelatedData.entityInfo.keySet()) {
            entityNodeInfo.put(entityName, new HashMap<String, Integer>());
        }

        return entityNodeInfo;
    }

    /**
     * VM usage is written first, then storage counts. A misc storage entry replaces its whole row
     * with a fresh zeroed map that holds only the one feature counted here.
     */
    public Map<String, Map<String, Integer>> getLicenseUsageInfo() {
        // Stored in a map: key is entity type and the value is a Map<String, Integer> for features
        final Map<String, Map<String, Integer>> usageInfo = initializeUsageInfo();

        updateVADPVmUsage(usageInfo);
        // Updates existing usage info object
        updateStorageFeatureUsage(usageInfo);
        return usageInfo;
    }

    /**
     * 
     * @param endpoint
     * @return catalog result object
     */
    private Object getCatalogObject(final String endpoint) {
        // Absolute http or https endpoints, such as a nextPage href, are used as given; any other
        // endpoint is treated as relative to the controller link.
        String url = endpoint;
        final String endPointLower = endpoint.toLowerCase();
        if (!(endPointLower.startsWith("http://") || endPointLower.startsWith("https://"))) {
            final String controllerUrl = WebMvcLinkBuilder.linkTo(LicenseController.class).withRel("self")
                    .getHref();
            url = controllerUrl.substring(0, controllerUrl.lastIndexOf(47) + 1) + endpoint;
        }
        // Forcing an http call.
        url = HttpUtil.replaceHttpsWithHttp(url, false);
        // A new admin session is opened per call, so reading N pages logs in and out N times.
        final String sessionID = authService.loginAsNativeAdminUser().getID();
        ResponseEntity<Object> response;
        try {
            final MultiValueMap<String, String> headers = (MultiValueMap<String, String>) HttpUtil.getHeadersWithSessionId(sessionID);
            final HttpEntity<Object> request = new HttpEntity<Object>(headers);
            try {
                response = restTemplate.exchange(
                        new URI(url), HttpMethod.GET, request, Object.class);
            } catch (final URISyntaxException e) {
                // A malformed URL becomes an XSBException, and the finally block still deletes the
                // session.
                throw new XSBException("Problem in catalog API", e);
            }
        } finally {
            // Runs on success and on any exception, so a failed request leaves no session open.
            authService.deleteSession(sessionID);
        }
        // Callers cast this body to a Map holding children and links.
        return response.getBody();
    }

    /**
     * Package-private; reads schema-json.txt from the servlet context root as UTF-8 and parses it
     * into a json-simple object. Parse and read failures are logged and rethrown as
     * XSBLicenseSchemaErrorException, and a missing resource as
     * XSBLicenseSchemaFileNotExistException, both with the argument ecx.
     */
    JSONObject readSchemaFile(final HttpServletRequest request, final Locale locale) {
        final InputStream is = request.getServletContext().getResourceAsStream("schema-json.txt");
        if (is != null) {
            try {
                final String schemaJsonString = IOUtils.toString(is, "UTF-8");
                return (JSONObject) new JSONParser().parse(schemaJsonString);
            } catch (final ParseException e) {
                logger.error(logMessageResource.getMessage(locale, LogMessages.SCHEMA_JSON_ERROR));
                throw new XSBLicenseSchemaErrorException("ecx", e);
            } catch (final IOException e) {
                logger.error(logMessageResource.getMessage(locale, LogMessages.SCHEMA_JSON_ERROR));
                throw new XSBLicenseSchemaErrorException("ecx", e);
            }
        } else {
            logger.error(logMessageResource.getMessage(locale, LogMessages.SCHEMA_JSON_ERROR));
            throw new XSBLicenseSchemaFileNotExistException("ecx");
        }
    }

    /**
     * Counts distinct node ids across all entities by classifying every node at urlPath as
     * Vendor.NETAPP, keyed by hostId. Each id is a map key, so a host listed twice, even on
     * different pages, counts once per entity; e.g. rows {3xxx: {h1, h2}, 6xxx: {h3}} give 3.
     */
    public int findNumberOfCatalogNodes(final String urlPath) {
        final Map<String, Map<String, Integer>> entityNodeInfo = initializeEntityNodeInfo();

        // Cluster members are not visited, so nodes without a model add nothing.
        final boolean ignoreCluster = true;
        getEntityNodeInfo(urlPath, entityNodeInfo, HOSTID_PROPERTY, ignoreCluster, MODEL_PROPERTY, Vendor.NETAPP);

        int numEntities = 0;
        for (final String entityName : entityNodeInfo.keySet()) {
            numEntities += entityNodeInfo.get(entityName).size();
        }

        return numEntities;
    }

    /**
     * Checks if VMs have been cataloged for a given XSB install.
     * @return true if VMs were cataloged
     */
    public boolean areVMsCataloged() {

        // Only the first page is read, and any child on it is enough to answer true.
        final Map<String, Object> restApiResult = (Map<String, Object>) getCatalogObject(CATALOG_VMWARE_VM);
        final JSONArray nodeList = (JSONArray) JSONSerializer.toJSON(restApiResult.get(CHILDREN_PROPERTY));
        if (nodeList == null || nodeList.size() <= 0) {
            return false;
        }

        return true;
    }

    /**
     * Classifies every storage node in the recovery storage catalog and writes per-entity node
     * counts into usageInfo under one feature key. Each name in PURE_ENTITY_LIST and
     * IBMXIV_ENTITY_LIST, apart from the misc ones, must already have a row in usageInfo.
     */
    private void updateStorageFeatureUsage(final Map<String, Map<String, Integer>> usageInfo) {

        final Map<String, Map<String, Integer>> entityNodeInfo = initializeEntityNodeInfo();
        final boolean ignoreCluster = true;
        // A null vendor makes each node's storageType choose the vendor, and nodes are keyed by
        // pk.
        getEntityNodeInfo(CATALOG_RECOVERY_STORAGE, entityNodeInfo, PK_PROPERTY, ignoreCluster, MODEL_PROPERTY, null);
        // For every entityType in pure, XIV, put counter in usageInfo
        for (final String entityName : PURE_ENTITY_LIST) {
            // Sums the counts of the entity row whose key matches ignoring case. Nodes on this
            // path are stored with 1, so the sum is the number of distinct pks; e.g. two arrays
            // with pks a and b under one entity give 2.
            int counter = 0;
            for (final Entry<String, Map<String, Integer>> entry : entityNodeInfo.entrySet()) {
                if (entry.getKey().equalsIgnoreCase(entityName)) {
                    for (final Entry<String, Integer> entryTwo : entry.getValue().entrySet()) {
                        counter = counter + entryTwo.getValue();
                    }
                }
            }
            // Put counter for features
            if (entityName.contentEquals("puremisc")) {
                // The misc row is written only when at least one node fell into it, replacing any
                // existing row with a zeroed feature map that carries just this count.
                if (counter > 0) {
                    final Map<String, Integer> featureMap = returnEmptyFeatureMap();
                    featureMap.put("com.catalogic.feature.claw", counter);
                    usageInfo.put("puremisc", featureMap);
                }
            } else {
                // Non-misc entities are always written, even with 0, and only this feature of the
                // existing row changes.
                usageInfo.get(entityName).put("com.catalogic.feature.claw", counter);
            }

        }

        // Same summing and misc rule as above, for the names in IBMXIV_ENTITY_LIST.
        for (final String entityName : IBMXIV_ENTITY_LIST) {
            int counter = 0;
            for (final Entry<String, Map<String, Integer>> entry : entityNodeInfo.entrySet()) {
                if (entry.getKey().equalsIgnoreCase(entityName)) {
                    for (final Entry<String, Integer> entryTwo : entry.getValue().entrySet()) {
                        counter = counter + entryTwo.getValue();
                    }
                }
            }
            // Put counter for features
            if (entityName.contentEquals("ibmxivmisc")) {
                if (counter > 0) {
                    final Map<String, Integer> featureMap = returnEmptyFeatureMap();
                    featureMap.put("com.catalogic.feature.claw", counter);
                    usageInfo.put("ibmxivmisc", featureMap);
                }
            } else {
                usageInfo.get(entityName).put("com.catalogic.feature.claw", counter);
            }

        }

    }

    /**
     * Pages through the recovery VM catalog, collecting the pks of VMs whose protectionMethod
     * matches the literal checked in getVADPProtectedVMs. The set drops repeats across pages, and
     * its size is stored in the VM row looked up below, which must exist in usageInfo.
     */
    private void updateVADPVmUsage(final Map<String, Map<String, Integer>> usageInfo) {
        // Need to page through them - go through all children and collect ids
        String url = CATALOG_RECOVERY_VM;
        final Set<String> vmIds = new HashSet<String>();
        while (true) {
            final Map<String, Object> restApiResult = (Map<String, Object>) getCatalogObject(url);
            final JSONArray nodeList = (JSONArray) JSONSerializer.toJSON(restApiResult.get(CHILDREN_PROPERTY));
            getVADPProtectedVMs(nodeList, vmIds);

            // links -> nextPage -> href

            final Map<String, Object> links = (Map<String, Object>) restApiResult.get("links");
            // Paging stops when there is no nextPage link, or when the current page had no
            // children even if a link is present.
            final Map<String, Object> nextPageLink = (Map<String, Object>) links.get("nextPage");
            if (nextPageLink == null) {
                break;
            }
            if (nodeList == null || nodeList.size() == 0) {
                break;
            }
            // getCatalogObject uses an absolute href as given and resolves a relative one against
            // the controller base again.
            url = (String) nextPageLink.get("href");
        }

        // Once ids set up
        usageInfo.get("vmwarevms").put("com.catalogic.feature.claw", vmIds.size());
    }

    /**
     * Each child must have a properties object holding a protectionInfo object. The method is
     * compared ignoring case, and a null method leaves the VM out.
     */
    private void getVADPProtectedVMs(final JSONArray nodeList, final Set<String> vmIds) {
        for (int i = 0; i < nodeList.size(); i++) {
            final net.sf.json.JSONObject jsonObj = nodeList.getJSONObject(i);
            final net.sf.json.JSONObject properties = jsonObj.getJSONObject(PROPERTIES);
            final net.sf.json.JSONObject protectionInfo = properties.getJSONObject("protectionInfo");

            final String nodeId = (String) getJSONObjectValue(properties, PK_PROPERTY);
            final String protectionMethod = (String) getJSONObjectValue(protectionInfo, "protectionMethod");
            if (protectionMethod != null && protectionMethod.equalsIgnoreCase("VMWARE_CBT")) {
                vmIds.add(nodeId);
            }
        }
    }

    /**
     * Same paging loop as updateVADPVmUsage; each page goes to _getEntityNodeInfo with the same
     * arguments, and entityNodeInfo is filled in place.
     */
    private void getEntityNodeInfo(String url, final Map<String, Map<String, Integer>> entityNodeInfo,
            final String idProperty, final boolean ignoreCluster, final String model, final Vendor vendorName) {
        while (true) {

            final Map<String, Object> restApiResult = (Map<String, Object>) getCatalogObject(url);
            final JSONArray nodeList = (JSONArray) JSONSerializer.toJSON(restApiResult.get(CHILDREN_PROPERTY));
            _getEntityNodeInfo(nodeList, entityNodeInfo, idProperty, ignoreCluster, model, vendorName);

            final Map<String, Object> links = (Map<String, Object>) restApiResult.get("links");
            final Map<String, Object> nextPageLink = (Map<String, Object>) links.get("nextPage");
            if (nextPageLink == null) {
                break;
            }
            if (nodeList == null || nodeList.size() == 0) {
                break;
            }
            url = (String) nextPageLink.get("href");
        }
    }

    /**
     * vendorName is a local copy reused across the nodes of one page. When it arrives null, the
     * node's storageType chooses it, and after a PURE or UNKNOWN node that had a model it is set
     * back to null so the next node is detected again. Every entity name returned below must be a
     * key of entityNodeInfo.
     */
    private void _getEntityNodeInfo(final JSONArray nodeList, final Map<String, Map<String, Integer>> entityNodeInfo,
            final String idProperty, final boolean ignoreCluster, final String modelType, Vendor vendorName) {
        for (int i = 0; i < nodeList.size(); ++i) {
            final net.sf.json.JSONObject jsonObj = nodeList.getJSONObject(i);
            final net.sf.json.JSONObject properties = jsonObj.getJSONObject(PROPERTIES);
            if (vendorName == null) {
                logger.debug("_getEntityNodeInfo: vendorName is null");
                final String storageType = (String) getJSONObjectValue(properties, STORAGETYPE_PROPERTY);
                // Only three storage types are handled; any other is logged and becomes UNKNOWN,
                // which no recording case below handles.
                switch (storageType) {
                case "pure":
                    vendorName = Vendor.PURE;
                    break;
                case "ibmxiv":
                    vendorName = Vendor.IBMXIV;
                    break;
                case "vsnap":
                    vendorName = Vendor.VSNAP;
                    break;
                default:
                    // Set to unknown and will skip getting the model information
                    vendorName = Vendor.UNKNOWN;
                    logger.error("ERROR: License found a unsupported storage type " + storageType);
                    break;
                }
            }
            // name is read only for log messages.
            final String name = (String) getJSONObjectValue(properties, NAME_PROPERTY);
            final String model = (String) getJSONObjectValue(properties, modelType);
           
            String entityName = null;
            String systemType = null;
            // These entities depend on systemType together with model, so a node without a
            // systemType is skipped entirely.
            if (vendorName.equals(Vendor.IBMXIV)) {
                systemType = (String) getJSONObjectValue(properties, SYSTEMTYPE_PROPERTY);
                logger.debug("_getEntityNodeInfo systemType is " + systemType);
                if (systemType == null || systemType.length() == 0) {
                    logger.debug("_getEntityNodeInfo Couldn't find model for (" + name + ")");
                    continue;
                }
            }
            // Nodes with a model are recorded under their id property; put overwrites, so a
            // repeated id counts once.
            if (model != null && model.length() != 0) {
                final String nodeId = (String) getJSONObjectValue(properties, idProperty);
                switch (vendorName) {
                case NETAPP:
                    entityName = findNodeEntity(model);
                    entityNodeInfo.get(entityName).put(nodeId, 1);
                    break;
                case IBM:
                    // The stored value is the number of io groups that have nodes, not the node
                    // total; e.g. groups with nodeCount 2, 0, 2 store 2. When this is 0, or
                    // ioGroup is absent, the node is not recorded.
                    int nodeCount = 0;
                    final Object ioGroupList = getJSONArrayValue(properties, IBMIOGROUP_PROPERTY);
                    if (ioGroupList != null) {
                        nodeCount = calculateIbmIoGroupCount((JSONArray) ioGroupList);
                    }

                    entityName = findNodeEntityIBM(model);
                    if (nodeCount > 0) {
                        entityNodeInfo.get(entityName).put(nodeId, nodeCount);
                    }
                    break;
                case PURE:
                    entityName = findPureNodeEntity(model);
                    entityNodeInfo.get(entityName).put(nodeId, 1);
                    break;
                case IBMXIV:
                    // systemType is non-empty here, because the check above skipped nodes without
                    // it.
                    entityName = findIbmXivNodeEntity(systemType, model);
                    entityNodeInfo.get(entityName).put(nodeId, 1);
                    break;
                // Nodes of this type are detected but add no entry.
                case VSNAP:
                    break;
                default:
                    logger.error("ERROR: License found a unsupported vendor");
                    break;

                }
                if (vendorName.equals(Vendor.PURE) || vendorName.equals(Vendor.UNKNOWN)) {
                    logger.debug("Resetting vendorName for next iteration");
                    vendorName = null;
                }
            } else {
                logger.debug("Couldn't find model for (" + name + ")");
                // Without a top-level model the node is treated as a cluster; when ignoreCluster
                // is false, its memberNodes array is classified member by member.
                if (!ignoreCluster) {
                    JSONArray memberNodeList = null;
                    memberNodeList = (JSONArray) JSONSerializer.toJSON(getJSONObjectValue(properties, "memberNodes"));
                    getEntityNodeInfoForClusterMembers(memberNodeList, entityNodeInfo, idProperty);
                }
            }

        }
    }

    /**
     * Members are read directly, with no properties wrapper, and are always classified with
     * findNodeEntity and recorded with count 1.
     */
    private void getEntityNodeInfoForClusterMembers(final JSONArray nodeList,
            final Map<String, Map<String, Integer>> entityNodeInfo, final String idProperty) {
        for (int i = 0; i < nodeList.size(); ++i) {
            final net.sf.json.JSONObject jsonObj = nodeList.getJSONObject(i);

            final String name = (String) getJSONObjectValue(jsonObj, NAME_PROPERTY);
            final String model = (String) getJSONObjectValue(jsonObj, MODEL_PROPERTY);
            if (model != null && model.length() != 0) {
                final String nodeId = (String) getJSONObjectValue(jsonObj, idProperty);
                final String entityName = findNodeEntity(model);

                entityNodeInfo.get(entityName).put(nodeId, 1);
            } else {
                logger.debug("getEntityNodeInfoForClusterMembers: Couldn't find model for (" + name + ")");
            }
        }
    }

    /**
     * Maps a model string to a 2xxx, 3xxx, 6xxx or 8xxx entity, and needs at least three
     * characters because substring(3) runs before any check. Models with the three-letter prefix
     * use the first digit run after it: 8040 gives 3xxx, 8080 gives 8xxx, 8060 or 6250 give 6xxx.
     * A series such as 2240 matches no branch and ends as 2xxx.
     */
    private String findNodeEntity(final String model) {
        final int series = getSeries(model.substring(3));
        if (model.toUpperCase().startsWith("FAS")) {
            if (series == 8020 || series == 8040 || (series >= 3000 && series < 6000)) {
                return "netapp3xxx";
            } else if (series == 8080) {
                return "netapp8xxx";
            } else if (series == 8060 || series >= 6000) {
                return "netapp6xxx";
            }
        }

        final char c1 = model.charAt(0);
        final char c2 = model.charAt(1);
        // A leading N followed by a digit reads the number after the N: 6040 gives 3xxx, 7900
        // gives 6xxx and 5500 gives 2xxx.
        if (c1 == 'N' && c2 >= '0' && c2 <= '9') {
            final int series2 = getSeries(model.substring(1));
            if (series2 >= 6000 && series2 < 7000) {
                return "netapp3xxx";
            } else if (series2 >= 7000) {
                return "netapp6xxx";
            } else {
                return "netapp2xxx";
            }
        }

        // A c2 between '-' and '9' covers '-', '.', '/' and the digits; e.g. V3170 reads 3170 and
        // gives 3xxx, and V6030 gives 6xxx.
        if (c1 == 'V' && c2 >= '-' && c2 <= '9') {
            final int series2 = getSeries(model.substring(1));
            if (series2 >= 3000 && series2 < 6000) {
                return "netapp3xxx";
            } else if (series2 >= 6000) {
                return "netapp6xxx";
            } else {
                return "netapp2xxx";
            }
        }
        // Any model not caught above defaults to the 2xxx entity.
        return "netapp2xxx";
    }

    /**
     * One exact name, compared ignoring case, has its own entity. Otherwise every digit in the
     * model is joined into one number: a model containing 7000 gives the 7xxx entity and 840 gives
     * the 9xxx one. Digits from two places join together, so 5000 and 2 give 50002 and land in
     * misc.
     */
    private String findNodeEntityIBM(final String model) {

        if (model.equalsIgnoreCase("IBM SAN Volume Controller")) {
            return "ibmsvc";
        } else {
            final int seriesNumber = getIBMSeriesNumber(model);
            //  if model name between 7000 to 7999
            if ((seriesNumber >= 7000) && (seriesNumber <= 7999)) {
                return "storwizev7xxx";
            } //  if model name between 3000 to 3999
            else if ((seriesNumber >= 3000) && (seriesNumber <= 3999)) {
                return "storwizev3xxx";
            } //  if model name between 5000 to 5999
            else if ((seriesNumber >= 5000) && (seriesNumber <= 5999)) {
                return "storwizev5xxx";
            } //  if model name between 9000 to 9999
            else if ((seriesNumber >= 9000) && (seriesNumber <= 9999)) {
                return "ibmv9xxx";
            } else if (seriesNumber == 840) {
                return "ibmv9xxx";
            } else {
                return "ibmmisc";
            }
        }
        // XIV findIbmXivNodeEntity is done separately in logic, as part of _getEntityNodeInfo
    }

    /**
     * Tries four whole-string patterns in turn. A match of the first pattern maps only the
     * sub-numbers 05, 20 and 50; any other, e.g. 100, leaves the if chain and returns the misc
     * entity. The three m-series patterns hand their captured digits to findPureMSeriesNodeEntity.
     */
    private String findPureNodeEntity(final String model) {
        /* 
             This is FA-400 Model
             FA-405
             FA-420
             FA-450
        */
        final  Matcher pureFA400SeriesModel = pureFA400SeriesModelPattern.matcher(model);
        final  Matcher puremSeriesModel1 = puremSeriesModelPattern1.matcher(model);
        final  Matcher puremSeriesModel2 = puremSeriesModelPattern2.matcher(model);
        final  Matcher puremSeriesModel3 = puremSeriesModelPattern3.matcher(model);

        
        if (pureFA400SeriesModel.matches()) {
            logger.debug("findPureNodeEntity found FA-400 Series " + model);
            final String pure400SeriesModel = pureFA400SeriesModel.group("subModelNumber");
                if (pure400SeriesModel.contentEquals("05")) {
                    return "purefa405";
                } else if (pure400SeriesModel.contentEquals("20")) {
                    return "purefa420";
                } else if (pure400SeriesModel.contentEquals("50")) {
                    return "purefa450";
                }
        } else if (puremSeriesModel1.matches()) {
            logger.debug("findPureNodeEntity found //m Series -1  " + model);
            final String pureMSeriesModel = puremSeriesModel1.group("subModelNumber");
            return findPureMSeriesNodeEntity(pureMSeriesModel);                
        } else if (puremSeriesModel2.matches()) {
            logger.debug("findPureNodeEntity found //m Series - 2 " + model);
            final String pureMSeriesModel = puremSeriesModel2.group("subModelNumber");
            return findPureMSeriesNodeEntity(pureMSeriesModel);                
        } else if (puremSeriesModel3.matches()) {
            logger.debug("findPureNodeEntity found //m Series - 3 " + model);
            final String pureMSeriesModel = puremSeriesModel3.group("subModelNumber");
            return findPureMSeriesNodeEntity(pureMSeriesModel);                
        }
        
        logger.debug("findPureNodeEntity model is " + model);
        return "puremisc";
        
    }

    /**
     * Only 10, 20, 50 and 70 have their own entities; a value such as 100 or 07 returns misc.
     */
    private String findPureMSeriesNodeEntity(final String pureMSeriesModel) {

        if (pureMSeriesModel.contentEquals("10")) {
            return "purem10";
        } else if (pureMSeriesModel.contentEquals("20")) {
            return "purem20";
        } else if (pureMSeriesModel.contentEquals("50")) {
            return "purem50";
        } else if (pureMSeriesModel.contentEquals("70")) {
            return "purem70";
        }
        return "puremisc";
    }

    // XIV
    private String findIbmXivNodeEntity(final String systemType, final String model) {
        if (systemType.contentEquals("9835") && model.contentEquals("415")) {
            return "ibmxiv9835415";
        } else if (systemType.contentEquals("9837") && model.contentEquals("415")) {
            return "ibmxiv9837415";
        } else if (systemType.contentEquals("9836") && model.contentEquals("415")) {
            return "ibmxiv9836415";
        } else if (systemType.contentEquals("9838") && model.contentEquals("415")) {
            return "ibmxiv9838415";
        } else if (systemType.contentEquals("2810") && model.contentEquals("114")) {
            return "ibmxiv2810114";
        } else if (systemType.contentEquals("2810") && model.contentEquals("214")) {
            return "ibmxiv2810214";
        } else if (systemType.contentEquals("2810") && model.contentEquals("999")) {
            return "ibmxiv2810999";
        }
        logger.debug("findIbmXivNodeEntity systemType is " + systemType + " model is " + model);
        return "ibmxivmisc";
    }

    /**
     * Strips every non-digit and parses the rest. No digits give 0, and a digit string too large
     * for an int makes parseInt throw NumberFormatException.
     */
    private int getIBMSeriesNumber(final String model) {

        final String seriesNumber = model.replaceAll("\\D+", "");

        if (!seriesNumber.isEmpty()) {
            return Integer.parseInt(seriesNumber);
        }
        return 0;
    }

    /**
     * Returns the first run of digits in the text, e.g. 8040A-2 gives 8040, and 0 for text without
     * digits. The pattern is compiled again on each call.
     */
    private int getSeries(final String series) {
        final Pattern p = Pattern.compile("\\d+");
        final Matcher m = p.matcher(series);
        if (m.find()) {
            final String numStr = m.group();
            if (!numStr.isEmpty()) {
                return Integer.parseInt(numStr);
            }
            return 0;
        }
        return 0;
    }

    /**
     * Any exception from get is logged at info level and treated as an absent value. A JSON null
     * object is returned as Java null, and other values are returned as stored.
     */
    private Object getJSONObjectValue(final net.sf.json.JSONObject obj, final String key) {
        Object result = null;
        try {
            result = obj.get(key);
        } catch (final Exception e) {
            logger.info(key + " Object was not found", e);
        }
        if (result instanceof net.sf.json.JSONObject) {
            if (JSONUtils.isNull(result)) {
                return null;
            }
        }
        return result;
    }

    /***
     * Only returns a list if it is an array. Else returns NULL
     */
    private Object getJSONArrayValue(final net.sf.json.JSONObject obj, final String key) {
        // Failed lookups are logged only at debug level, and an explicit JSON null array is also
        // reported as null.
        Object result = null;
        try {
            result = obj.get(key);
        } catch (final Exception e) {
            logger.debug(key + " Object was not found", e);
        }

        if (!(result instanceof JSONArray)) {
            return null;
        }
        if (JSONUtils.isNull(result)) {
            return null;
        }

        return result;
    }

    /**
     * Counts the io groups whose nodeCount is positive rather than summing nodeCount; each entry
     * must carry a numeric nodeCount.
     */
    private int calculateIbmIoGroupCount(final JSONArray ioGroupList) {
        int ioGroupCounter = 0;
        int count = 0;
        for (int i = 0; i < ioGroupList.size(); ++i) {
            final net.sf.json.JSONObject jsonObj = ioGroupList.getJSONObject(i);
            count = (int) getJSONObjectValue(jsonObj, IBMNODECOUNT_PROPERTY);
            if (count > 0) {
                ++ioGroupCounter;
            }
        }

        return ioGroupCounter;
    }
    
    //set all the features as 0 in the feature map
    private Map<String, Integer> returnEmptyFeatureMap() {
        // Same zeroed shape as the rows built by initializeUsageInfo, so a misc row added later
        // still carries every feature key.
        final Set<String> features = LicenseRelatedData.featureInfo.keySet();
        final Map<String, Integer> emptyFeatureMap = new HashMap<String, Integer>();
        for (final String feature : features) {
            emptyFeatureMap.put(feature, 0);
        }
        return emptyFeatureMap;
    }
}
