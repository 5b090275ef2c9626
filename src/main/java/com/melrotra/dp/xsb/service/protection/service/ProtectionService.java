/*
 * Builds the SLAs that cover one kind of protected resource from stored policies, storage
 * profiles, jobs and sessions. sourced binds a ProtectionSource. findAllSlas groups the included
 * source entries of a matching resource type by the storage-profile ids in each policy's
 * workflows. It then reads each profile once, turns its sub-policies into a Specification and
 * converts every grouped entry with toResource. toResource resolves the server name through the
 * DAO chosen by the href's first path segment, and protectionTimes supplies the end times of the
 * completed sessions of the entry's policy.
 */
package com.melrotra.dp.xsb.service.protection.service;

import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.persistence.dao.EndeavourJobDAO;
import com.melrotra.dp.xsb.persistence.dao.EndeavourPolicyDAO;
import com.melrotra.dp.xsb.persistence.dao.GenericDAO;
import com.melrotra.dp.xsb.persistence.dao.HypervDAO;
import com.melrotra.dp.xsb.persistence.dao.JobsessionDAO;
import com.melrotra.dp.xsb.persistence.dao.NetappDAO;
import com.melrotra.dp.xsb.persistence.dao.StorageProfileDAO;
import com.melrotra.dp.xsb.persistence.dao.VsphereDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dto.DTOBase;
import com.melrotra.dp.xsb.persistence.dto.EndeavourJobDTO;
import com.melrotra.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.melrotra.dp.xsb.persistence.dto.JobsessionDTO;
import com.melrotra.dp.xsb.persistence.dto.StorageProfileDTO;
import com.melrotra.dp.xsb.service.protection.domain.ProtectedResource;
import com.melrotra.dp.xsb.service.protection.domain.sla.Sla;
import com.melrotra.dp.xsb.service.protection.domain.sla.Specification;
import com.melrotra.dp.xsb.service.protection.domain.sla.subpolicy.SubPolicy;
import com.melrotra.dp.xsb.service.protection.domain.source.ProtectionSource;

import java.time.Instant;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The protection data of the stores: an SLA is a storage profile (its "subpolicy" list), which a
 * protection policy names by id in its "storageworkflow" entries; the resources it protects are
 * the included entries of those policies' "source" ({"href": ".../api/netapp/{id}/volume/{volume}",
 * "resourceType": "volume", ...}); their protections are the completed sessions of the policies'
 * jobs.
 */
@Service
public class ProtectionService {

    @Autowired
    private EndeavourPolicyDAO policyDAO;
    @Autowired
    private StorageProfileDAO storageProfileDAO;
    @Autowired
    private EndeavourJobDAO jobDAO;
    @Autowired
    private JobsessionDAO jobsessionDAO;
    @Autowired
    private NetappDAO netappDAO;
    @Autowired
    private VsphereDAO vsphereDAO;
    @Autowired
    private HypervDAO hypervDAO;

    /**
     * Each call wraps the given source in a new Sourced, which reads through this service's DAOs.
     */
    public Sourced sourced(ProtectionSource source) {
        return new Sourced(source);
    }

    /** The SLAs of one kind of protected resource. */
    public class Sourced {
        private final ProtectionSource source;

        Sourced(ProtectionSource source) {
            this.source = source;
        }

        /** Each SLA that a protection policy puts resources of this kind under, in the order met. */
        @SuppressWarnings("unchecked")
        public List<Sla> findAllSlas() {
            // Insertion order keeps the SLAs in the order their ids are first met across policies
            // and workflows.
            Map<Long, List<Map<String, Object>>> resourcesBySla = new LinkedHashMap<>();
            // Keyed by object identity, so two source entries with equal contents from different
            // policies each keep their own policy.
            Map<Map<String, Object>, EndeavourPolicyDTO> policyOfResource = new IdentityHashMap<>();
            for (EndeavourPolicyDTO policy : policyDAO.listAll()) {
                Map<String, Object> spec = policy.getSpec();
                // Policies without a spec, or whose source or storageworkflow is not a list,
                // contribute nothing.
                if (spec == null || !(spec.get("source") instanceof List) || !(spec.get("storageworkflow") instanceof List)) {
                    continue;
                }
                for (Map<String, Object> workflow : (List<Map<String, Object>>) spec.get("storageworkflow")) {
                    for (Map<String, Object> resource : (List<Map<String, Object>>) spec.get("source")) {
                        // Only a Boolean false excludes an entry; a missing include, or the string
                        // "false", counts as included.
                        if (!Boolean.FALSE.equals(resource.get("include")) && source.resourceTypes().contains(resource.get("resourceType"))) {
                            // An id of 3 or "3" both give 3L, while a missing or non-numeric id
                            // throws NumberFormatException. An entry listed under two workflows is
                            // added to both SLAs.
                            resourcesBySla.computeIfAbsent(Long.valueOf(String.valueOf(workflow.get("id"))), id -> new ArrayList<>()).add(resource);
                            policyOfResource.put(resource, policy);
                        }
                    }
                }
            }
            // A single instant serves all sub-policies, so every recovery point objective in this
            // call is measured from the same moment.
            Instant now = Instant.now();
            List<Sla> slas = new ArrayList<>();
            for (Map.Entry<Long, List<Map<String, Object>>> entry : resourcesBySla.entrySet()) {
                StorageProfileDTO profile = storageProfileDAO.read(entry.getKey());
                Map<String, Object> spec = profile.getSpec();
                // The profile's option.rpo is the fallback trigger for sub-policies that have none
                // of their own.
                Object slaTrigger = spec.get("option") instanceof Map ? ((Map<String, Object>) spec.get("option")).get("rpo") : null;
                List<SubPolicy> subPolicies = new ArrayList<>();
                for (Map<String, Object> subPolicy : (List<Map<String, Object>>) spec.get("subpolicy")) {
                    subPolicies.add(new SubPolicy(subPolicy, slaTrigger, now));
                }
                Specification specification = new Specification(subPolicies);
                List<ProtectedResource> resources = new ArrayList<>();
                for (Map<String, Object> resource : entry.getValue()) {
                    // The identity map returns the policy this exact entry was read from.
                    resources.add(toResource(resource, specification, policyOfResource.get(resource)));
                }
                slas.add(new Sla(profile.getId(), profile.getName(), specification, resources));
            }
            return slas;
        }
    }

    private ProtectedResource toResource(Map<String, Object> resource, Specification specification, EndeavourPolicyDTO policy) {
        String href = String.valueOf(resource.get("href"));
        // the path below /api/: the server's API part and id, then the resource's
        String[] path = href.substring(href.indexOf("/api/") + 5).split("/");
        // The last segment, "vol1" in that example, stands in for a missing name or id.
        String last = path[path.length - 1];
        String name = resource.get("name") != null ? resource.get("name").toString() : last;
        String primaryKey = resource.get("id") != null ? resource.get("id").toString() : last;
        ProtectedResource.Type type;
        GenericDAO<Long, ? extends DTOBase> servers;
        // An unrecognised API part gives type UNKNOWN and no server lookup.
        switch (path[0]) {
            case "netapp":
                type = ProtectedResource.Type.NETAPP;
                servers = netappDAO;
                break;
            case "vsphere":
                type = ProtectedResource.Type.VMWARE;
                servers = vsphereDAO;
                break;
            case "hyperv":
                type = ProtectedResource.Type.HYPERV;
                servers = hypervDAO;
                break;
            default:
                type = ProtectedResource.Type.UNKNOWN;
                servers = null;
        }
        String serverName = null;
        // The second segment, "7" in the example above, is the server's id in the chosen DAO.
        if (servers != null && path.length > 1) {
            try {
                DTOBase server = servers.read(Long.valueOf(path[1]));
                serverName = server == null ? null : server.getName();
            } catch (XSBRecordDoesNotExistException e) {
                // the server was unregistered after the policy named it
            }
        }
        // The server name stays null when there was no lookup, when the record is gone, or when
        // the record has no name.
        return new ProtectedResource(name, primaryKey, new ProtectedResource.Server(serverName), type, specification,
                protectionTimes(policy));
    }

    /** The end times of the completed sessions of the policy's jobs. */
    private List<Instant> protectionTimes(EndeavourPolicyDTO policy) {
        // This runs once per resource, so a policy's sessions are gathered again for each of its
        // entries.
        List<Instant> times = new ArrayList<>();
        for (EndeavourJobDTO job : jobDAO.listAll()) {
            // Jobs are matched by comparing the policy id in text form with the job's policy id.
            if (!String.valueOf(policy.getId()).equals(job.getPolicyId())) {
                continue;
            }
            for (JobsessionDTO session : jobsessionDAO.getAllJobsessions(String.valueOf(job.getId()))) {
                // A session counts only if its status equals the name of COMPLETED and it has an
                // end, which is read as epoch milliseconds.
                if (XSBStatus.COMPLETED.name().equals(session.getStatus()) && session.getEnd() != null) {
                    times.add(Instant.ofEpochMilli(session.getEnd()));
                }
            }
        }
        return times;
    }
}
