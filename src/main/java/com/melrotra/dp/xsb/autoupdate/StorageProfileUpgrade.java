/*
 * Runs storage profile (SLA policy) upgrades in a fixed order. Most stages are guarded by their
 * own global config flag. First, ids are added to subpolicies. Next, VMCOPY subpolicy types are
 * renamed to BACKUP. Then an alert is posted over REST for each profile whose retention uses
 * numsnapshots. Last, demo profiles are linked to their destination resources in the association
 * graph. Each guarded stage reads the global config afresh and saves it whether or not the stage
 * did any work. The association stage has no flag and runs on every execution.
 */
package com.melrotra.dp.xsb.autoupdate;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.api.commons.association.AssocLib;
import com.melrotra.dp.xsb.api.commons.association.Edge;
import com.melrotra.dp.xsb.api.commons.association.Vertex;
import com.melrotra.dp.xsb.autoupdate.step.AbstractAutoUpdateStep;
import com.melrotra.dp.xsb.commons.SessionIdentifier;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.persistence.dao.ProductConfigDAO;
import com.melrotra.dp.xsb.persistence.dao.StorageProfileDAO;
import com.melrotra.dp.xsb.persistence.dto.GlobalConfigDTO;
import com.melrotra.dp.xsb.persistence.dto.StorageProfileDTO;
import com.melrotra.dp.xsb.restclient.CustomRestTemplate;
import com.melrotra.dp.xsb.restclient.util.HttpUtil;
import com.melrotra.dp.xsb.service.authentication.AuthService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;

@Component
public class StorageProfileUpgrade extends AbstractAutoUpdateStep {

    @Autowired
    StorageProfileDAO storageProfileDAO;
    @Autowired
    private ProductConfigDAO productConfigDAO;
    @Autowired
    private AuthService authService;

    @Autowired
    private AssocLib assocLib;

    private static final String RETENTION_NUMSNAPSHOTS = "numsnapshots";
    private static final String RETENTION = "retention";
    /**
     * Shared mapper that turns spec maps into JsonNode trees for the numsnapshots scan and builds
     * the alert body.
     */
    private static ObjectMapper mapper = new ObjectMapper();



    private static final Logger logger = LoggerFactory.getLogger(StorageProfileUpgrade.class);

    @Override
    public void executeStep() {
        logger.info("Checking if subpolicy id upgrade is required...");
        GlobalConfigDTO globalConfig = productConfigDAO.getGlobalConfig();

        if (globalConfig.subPolicyIdAdded()) {
            logger.info("Subpolicy ids are already added.");
        } else {
            logger.info("Adding id for subpolicies...");
            storageProfileDAO.addIdForSubPolicies();
            globalConfig.setSubPolicyIdAdded(true);
        }
        // Saved even when the flag was already set. The later stages re-read the global config, so
        // they see this saved state.
        productConfigDAO.updateGlobalConfig(globalConfig);
        upgradeStorageProfilesWithSubPolicyType();

        updateUnsupportedOptionsForStorageProfile();

        // Not guarded by any flag, so demo profile associations are created again on every run of
        // the step.
        createAssociationToDemoSite();
    }

    private void upgradeStorageProfilesWithSubPolicyType() {
        logger.info("Checking if Endeavour jobs need to be upgraded to new subPolicyType...");
        GlobalConfigDTO globalConfig = productConfigDAO.getGlobalConfig();

        if (globalConfig.isStorageProfileSubPolicyTypeUpgradeDone()) {
            logger.info("Storage Profile are already upgraded to contain new subPolicyType BACKUP");
        } else {
            upgradeSubPolicyTypeForStorageProfile();
            globalConfig.setStorageProfileSubPolicyTypeUpgradeDone(true);
        }
        productConfigDAO.updateGlobalConfig(globalConfig);

    }

    private void upgradeSubPolicyTypeForStorageProfile() {
        List<StorageProfileDTO> profiles = storageProfileDAO.listAll();
        List<Map<String, Object>> subPolicies;
        boolean shouldUpgrade = false;

        for (StorageProfileDTO dto : profiles) {
            // Reset for each profile, so only profiles with at least one renamed subpolicy are
            // written back.
            shouldUpgrade = false;
            try {
                if (dto.getSpec() != null && dto.getSpec().containsKey("subpolicy")) {
                    // A spec whose subpolicy value is not a list of maps throws inside the try.
                    // The catch ignores it, so that profile is left unchanged and the loop moves
                    // on.
                    subPolicies = (List<Map<String, Object>>) dto.getSpec().get("subpolicy");
                    for (Map<String, Object> subPolicy : subPolicies) {
                        // Null subpolicy entries are skipped. For example, types [VMCOPY,
                        // REPLICATION] become [BACKUP, REPLICATION] and the profile is updated.
                        if (subPolicy != null && "VMCOPY".equals(subPolicy.get("type"))) {
                            subPolicy.put("type", "BACKUP");
                            logger.info("subPolicyType for storageprofile id/name " + dto.getId() + "/" + dto.getName() + " has been set to " + "BACKUP");
                            shouldUpgrade = true;
                        }
                    }
                }
                if (shouldUpgrade) {
                    storageProfileDAO.update(dto);
                }
                // Logged for every profile that gets here without an exception, including those
                // that needed no change.
                logger.info("Storageprofile id/name " + dto.getId() + "/" + dto.getName() + " has been upgarded");
            } catch (Exception e) {

            }

        }
    }

    private void updateUnsupportedOptionsForStorageProfile() {
        logger.info("Checking if Storage Profile need to alert for unsupported options(numsnapshots)...");
        GlobalConfigDTO globalConfig = productConfigDAO.getGlobalConfig();


        if (globalConfig.isStorageProfileAlertedUnsupportedNumsnapshots()) {
            logger.info("Storage Profile are already alerted which include unsupported options(numsnapshots)");
        } else {
            // Every profile is scanned while the flag is unset. Setting the flag afterwards means
            // no profile is alerted twice across runs.
            List<StorageProfileDTO> profiles = storageProfileDAO.listAll();
            for (StorageProfileDTO dto : profiles) {
                alertUnsupportedOptions(dto);
            }
            globalConfig.setStorageProfileAlertedUnsupportedNumsnapshots(true);
        }
        productConfigDAO.updateGlobalConfig(globalConfig);
    }


    /**
     * Check the storage profile for the "numsnapshots" retention option and if found, send an alert
     *
     * @param storageProfile
     */
    private void alertUnsupportedOptions(StorageProfileDTO storageProfile) {
        // Becomes true at the first retention object found with a non-null numsnapshots value; at
        // most one alert is sent per profile.
        boolean result = false;
        StringBuilder sb = new StringBuilder();
        Map<String, Object> spec = storageProfile.getSpec();

        logger.info("Checking storage profile: " + storageProfile.getName());
        if (spec != null) {
            try {
                JsonNode specNode = mapper.convertValue(spec, JsonNode.class);
                //find unsupported  options
                List<JsonNode> retentionNodes = specNode.findValues(RETENTION);
                // find retention nodes that have numsnapshots
                for (JsonNode node : retentionNodes) {
                    // A numsnapshots that is JSON null, or a retention value that is not an
                    // object, does not count as a match.
                    if (node.hasNonNull(RETENTION_NUMSNAPSHOTS)) {
                        result = true;
                        sb.append(RETENTION_NUMSNAPSHOTS);
                        break;
                    }
                }
            } catch (Exception e) {
                // On a conversion failure, result stays false and no alert is sent for this
                // profile.
                logger.error("Failed to convert spec: " + e.getMessage());
            }
        }

        if (result) {
            JsonNode alertJson = constructAlert(storageProfile);
            logger.info("Sending alert for storage profile: " + storageProfile.getName());
            String href = "http://localhost:8082/api/endeavour/alert/message";
            // The response is ignored; a failed post is only logged inside executeRequest.
            executeRequest(href, HttpMethod.POST, alertJson, String.class);
        }
    }

    /**
     * Construct a JSON alert object for the storage profile
     *
     * @param storageProfile
     * @return
     */
    private JsonNode constructAlert(StorageProfileDTO storageProfile) {
        Map<String, String> alert = new HashMap<>();

        alert.put("name", "STORAGEPROFILE_UNSUPPORTED_OPTIONS");
        // message and initialMessage carry the same text, which names the profile id and name and
        // the unsupported option.
        String message = "SLA Policy id/name " + storageProfile.getId() + "/" + storageProfile.getName()
                + ": Retention option \"numsnapshots\" is no longer supported.";


        alert.put("message", message);
        alert.put("initialMessage", message);
        alert.put("type", "WARN");
        alert.put("dataSource", "StorageProfile");

        return mapper.convertValue(alert, JsonNode.class);

    }

    /**
     * Execute a request for the given URL
     *
     * @param href
     * @param method
     * @param alert
     * @param responseType
     * @param <T>
     * @return
     */
    private <T> ResponseEntity<T> executeRequest(String href, HttpMethod method, JsonNode alert, Class<T> responseType) {
        ResponseEntity<T> result = null;
        // Each request opens a native admin session whose id goes into the request headers. The
        // finally block deletes that session whether or not the exchange succeeded.
        SessionIdentifier sessionId = authService.loginAsNativeAdminUser();
        try {
            HttpEntity<JsonNode> request = HttpUtil.getHttpRequestWithHeaders(alert, sessionId.getID());
            CustomRestTemplate template = new CustomRestTemplate();
            result = template.exchange(href, method, request, responseType);
        } catch (Exception e) {
            logger.error("Failed to send alert: " + e.getMessage());
            // do not interrupt the upgrade progress; don't propragate exceptions;

        } finally {
            // delete the session
            authService.deleteSession(sessionId);
        }

        // Null when the exchange threw, since the catch logs and does not rethrow.
        return result;
    }

    private void createAssociationToDemoSite() {
        try {
            List<StorageProfileDTO> profiles = storageProfileDAO.listAll();
            for (StorageProfileDTO dto : profiles) {
                // Only profiles whose spec has demo set to true get associations. Any exception
                // here, such as from a null spec or an XSBException from createAssociations, lands
                // in the outer catch and ends the pass for all remaining profiles.
                if (dto.getSpec().get("demo") != null) {
                    if ((Boolean) dto.getSpec().get("demo")) {
                        this.createAssociations(dto);
                    }
                }
            }
        } catch (Exception e) {
            logger.error("Failed to create associate for Demo SLA Policy: " + e.getMessage());
        }

    }

    private void createAssociations(StorageProfileDTO profile) {
        Map<String, Object> spec = profile.getSpec();
        if (spec == null)
            return;
        ObjectMapper mapper = new ObjectMapper();
        String jsonSpec = "";
        JsonNode specNode = null;
        try {
            // The spec is turned into a JSON string and parsed back into a tree. A failure is
            // wrapped in XSBException and propagates to the caller's catch.
            jsonSpec = mapper.writeValueAsString(spec);
            specNode = mapper.readTree(jsonSpec);
        } catch (Exception e) {
            throw new XSBException("There has been some problem in processing spec, reason: ", e);
        }
        JsonNode subpolicies = specNode.get("subpolicy");
        if (subpolicies == null)
            return;

        List<Vertex> providerVertices = new ArrayList<>();

        Iterator<JsonNode> iter = subpolicies.elements();
        while (iter.hasNext()) {
            JsonNode subpolicy = iter.next();
            // path returns a missing node instead of null, so subpolicies without
            // spec.destination.target are skipped without error.
            JsonNode target = subpolicy.path("spec").path("destination").path("target");
            if (target.isMissingNode())
                continue;
            String type = target.get("resourceType").asText();
            String id = target.get("id").asText();
            String href = target.get("href").asText();
            // Targets whose href contains "/api/cloud/" become vertices of type "cloud" whatever
            // their resourceType. All others use resourceType, and every such vertex gets the name
            // "Unknown".
            if(href.contains("/api/cloud/")) {
                providerVertices.add(assocLib.createVertex(new Vertex("cloud", id, "Unknown")));
            } else {
                providerVertices.add(assocLib.createVertex(new Vertex(type, id, "Unknown")));
            }
        }

        // With no destination targets, no storageprofile vertex or edge is created.
        if (providerVertices.isEmpty())
            return;

        // The profile vertex is keyed by the profile id as a string. Each provider vertex is
        // joined to it by a USES edge, built with the provider first and the profile second.
        Vertex workflowVertex = new Vertex("storageprofile", String.valueOf(profile.getId()), profile.getName());
        assocLib.createVertex(workflowVertex);
        for (Vertex v : providerVertices) {
            assocLib.createEdge(new Edge(v, workflowVertex, "USES"));
        }
    }

}
