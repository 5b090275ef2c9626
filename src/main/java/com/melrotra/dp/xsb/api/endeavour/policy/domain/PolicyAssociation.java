/*
 * Records a policy in the association graph through AssocLib. create makes a "policy" vertex and
 * then adds "USES" edges into it from three sources: one storageprofile vertex per entry of the
 * spec's "storageworkflow" list; the resources returned by the PolicySpec for the policy's service
 * id; and provider references found by regex in the JSON text of the spec. The regex scan runs
 * only when the service id is set and the PolicySpec step gave no resources. update calls delete
 * and then create, so the policy vertex is built again from the current spec.
 */
package com.melrotra.dp.xsb.api.endeavour.policy.domain;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.api.commons.association.AssocLib;
import com.melrotra.dp.xsb.api.commons.association.Edge;
import com.melrotra.dp.xsb.api.commons.association.Vertex;
import com.melrotra.dp.xsb.api.endeavour.policy.PolicySpec;
import com.melrotra.dp.xsb.api.endeavour.policy.PolicySpecFactory;
import com.melrotra.dp.xsb.api.endeavour.policy.messages.LogMessages;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.commons.plugin.ServiceInstanceNotRegisteredException;
import com.melrotra.dp.xsb.service.policy.domain.Policy;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class PolicyAssociation {
    /**
     * Matches a quoted JSON string holding "/api/<type>/<digits>". Group 1 is the type and group 2
     * is the numeric id. For example, "\"/api/cloud/aws/7/x\"" gives "cloud/aws" and "7". Because
     * "cloud/aws" is tried before "cloud", an AWS path is not cut short to "cloud".
     */
    static final Pattern PROVIDER_HREF_PAT = Pattern
            .compile("\".*?/api/(vsphere|cloud/aws|script|identity/user|identity/key|cloud)/(\\d+)/?.*?\"");
    private final static String SPEC_STORAGE_WORKFLOW = "storageworkflow";
    private static final Logger logger = LoggerFactory.getLogger(PolicyAssociation.class);
    private static final Locale LOCALE = XSBEnv.getLogLocale();
    /**
     * A single mapper is shared by the workflow round-trip and the spec serialization.
     */
    private ObjectMapper mapper = new ObjectMapper();

    @Autowired
    private AssocLib assocLib;

    @Autowired
    private EnumMessageSource logMessages;

    @Autowired
    private PolicySpecFactory policySpecFactory;

    public PolicyAssociation() {

    }

    public void setAssocLib(AssocLib assocLib) {
        this.assocLib = assocLib;
    }

    public void setLogMessages(EnumMessageSource logMessages) {
        this.logMessages = logMessages;
    }

    public void setPolicySpecFactory(PolicySpecFactory policySpecFactory) {
        this.policySpecFactory = policySpecFactory;
    }

    /**
     * Converts an arbitrary workflow object to a JSON tree by writing it out and reading it back.
     * It then takes "name" and "id" as text. A missing field makes get return null, so asText
     * throws a NullPointerException. The vertex type is always "storageprofile".
     */
    private Vertex buildWorkflowVertex(Object wfObj) {
        JsonNode wfNode = null;
        try {
            wfNode = mapper.readTree(mapper.writeValueAsString(wfObj));
        } catch (Exception e) {
            throw new XSBException("There has been some problem in processing workflow data, reason: ", e);
        }
        String name = wfNode.get("name").asText();
        String id = wfNode.get("id").asText();
        return new Vertex("storageprofile", id, name);
    }

    @SuppressWarnings("unchecked")
    public void create(Policy policy) {
        Map<String, Object> policySpec = policy.getSpec();
        // A policy with no spec gets no vertex at all, not even the policy vertex.
        if (policySpec == null)
            return;
        // create a vertex for policy and associate endpoints
        String policyId = policy.getId();
        String policyName = policy.getName();
        Vertex policyVertex = new Vertex("policy", policyId, policyName);
        // The policy vertex must exist before any edge can point at it.
        assocLib.createVertex(policyVertex);

        // add the storageprofile associations
        List<Map<String, Object>> workflows = (List<Map<String, Object>>) policySpec.get(SPEC_STORAGE_WORKFLOW);
        if (workflows != null) {
            for (Map<String, Object> workflow : workflows) {
                // The edge uses the vertex returned by createVertex and runs from the workflow to
                // the policy.
                Vertex workflowVertex = assocLib.createVertex(buildWorkflowVertex(workflow));
                assocLib.createEdge(new Edge(workflowVertex, policyVertex, "USES"));
            }
        }

        PolicySpec policySpecImpl = null;
        List<Vertex> resources = new ArrayList<>();
        String serviceId = policy.getServiceId();

        // Without a service id, only the workflow edges are made: the resource and provider steps
        // are skipped.
        if (serviceId == null) {
            return;
        }

        // If the service is not registered, the exception is only logged. resources stays empty,
        // so control falls through to the regex scan.
        try {
            policySpecImpl = policySpecFactory.getPolicySpec(serviceId);
            resources = policySpecImpl.getAssociatedResources(policySpec);
        } catch (ServiceInstanceNotRegisteredException e) {
            logger.info(logMessages.getMessage(LOCALE, LogMessages.PM_UNKNOWN_POLICY_SERVICEID, new Object[] { serviceId }));
        }

        for (Vertex v : resources) {
            assocLib.createVertex(v);
            assocLib.createEdge(new Edge(v, policyVertex, "USES"));
        }

        // The provider scan is a fallback, used only when the PolicySpec gave no resources.
        if (!resources.isEmpty())
            return;

        String specAsString = null;
        try {
            // The whole spec is serialized so that provider paths nested anywhere inside it can be
            // matched as text.
            specAsString = mapper.writeValueAsString(policySpec);
        } catch (Exception e) {
            throw new XSBException("There has been some problem in processing policy spec, reason: ", e);
        }

        Matcher matcher = PROVIDER_HREF_PAT.matcher(specAsString);
        // Each match adds a vertex and an edge, so a path that appears twice causes two create
        // calls. Type names are mapped as follows: "cloud/aws" to "aws", "identity/user" to
        // "identitycredential", "identity/key" to "identitykey". vsphere, script and cloud pass
        // through unchanged.
        while (matcher.find()) {
            String providerType = matcher.group(1);
            if (providerType.equals("pure")) {
                providerType = "purestorage";
            } else if (providerType.equals("cloud/aws")) {
                providerType = "aws";
            } else if (providerType.equals("identity/user")) {
                providerType = "identitycredential";
            } else if (providerType.equals("identity/key")) {
                providerType = "identitykey";
            } else if (providerType.equals("cloud")){
                providerType = "cloud";
            }
            String providerId = matcher.group(2);
            logger.info(String.format("Adding association: policy (%s:%s) => provider (%s:%s)", policyName, policyId,
                    providerType, providerId));

            // add provider -> policy association
            Vertex providerVertex = assocLib.createVertex(providerType, providerId);
            assocLib.createEdge(new Edge(providerVertex, policyVertex, "USES"));
        }
    }

    /**
     * The graph is rebuilt by removing and recreating rather than by diffing the old and new
     * specs. The order matters, because create must run on a graph without the old policy vertex.
     */
    public void update(Policy policy) {
        delete(policy);
        create(policy);
    }

    public void delete(Policy policy) {
        // Only the policy's type and id are used; the spec is not consulted.
        assocLib.deleteVertex("policy", policy.getId());
    }
}
