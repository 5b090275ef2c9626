/*
 * Answers role-based access questions about jobs and policies by turning each one into an RBAC
 * path string from Path and handing it, with the permission's string form, to AuthorizationLib. A
 * job is checked through its policy. If the job carries a non-empty service id, that id and the
 * parsed policy id build the path directly. Otherwise the policy is loaded through policyDAO, and
 * its service id and id are used. The list methods filter their input and keep the original order.
 */
package com.melrotra.dp.xsb.api.endeavour.job.rbac;

import com.melrotra.dp.xsb.api.endeavour.policy.rbac.Permission;
import com.melrotra.dp.xsb.commons.XSBNotFoundException;
import com.melrotra.dp.xsb.persistence.dao.EndeavourJobDAO;
import com.melrotra.dp.xsb.persistence.dao.EndeavourPolicyDAO;
import com.melrotra.dp.xsb.persistence.dto.EndeavourJobDTO;
import com.melrotra.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.melrotra.dp.xsb.service.commons.security.AuthorizationLib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * A helper class to check authorization using the RBAC subsystem.
 *
 */
@Component
public class Authorize {

    /*
     * This file contains a number of parallel methods:
     *
     * by*(...) return boolean whether the specified permission is present.
     *
     * assert*(...) assert that the specified permission is present, throwing an
     * exception if not.
     *
     * many of the methods are doubled, one version taking an "id" and one taking
     * an "entity."
     */
    @Autowired
    private AuthorizationLib authorizationLib;

    @Autowired
    private EndeavourPolicyDAO policyDAO;

    @Autowired
    private EndeavourJobDAO jobDAO;

    // *-*-* Job/Policy associated

    public void assertJob(long jobId, Permission permission) {
        // A job that cannot be found reaches the entity overload as null and is reported there as
        // XSBNotFoundException.
        EndeavourJobDTO jobDTO = jobDAO.read(jobId);
        assertJob(jobDTO, permission);
    }

    public boolean byJob(long jobId, Permission permission) {
        EndeavourJobDTO jobDTO = jobDAO.read(jobId);
        return byJob(jobDTO, permission);
    }

    /**
     * The job stores its policy id as a string, so Long.parseLong throws NumberFormatException if
     * that string is not numeric.
     */
    public void assertJob(EndeavourJobDTO jobDTO, Permission permission) {
        if(null==jobDTO) {
            throw new XSBNotFoundException();
        }

        // A non-empty service id serves as the policy type, so no policy read is needed. For
        // example, service "sql" with policy "42" checks root:0/policy:0/policytype:sql/policy:42.
        if(isValid(jobDTO.getServiceId())) {
            assertPolicy(jobDTO.getServiceId(), Long.parseLong(jobDTO.getPolicyId()), permission);
        }
        else {
            // Without a service id, the policy is read by id so that its own service id supplies
            // the type.
            assertPolicy(Long.parseLong(jobDTO.getPolicyId()), permission);
        }
    }

    /**
     * Resolves the policy the same way as assertJob, but returns the outcome instead of throwing
     * when permission is denied. A null job still throws not-found rather than returning false.
     */
    public boolean byJob(EndeavourJobDTO jobDTO, Permission permission) {
        if(null==jobDTO) {
            throw new XSBNotFoundException();
        }
        if(isValid(jobDTO.getServiceId())) {
            return byPolicy(jobDTO.getServiceId(), Long.parseLong(jobDTO.getPolicyId()), permission);
        }

        return byPolicy(Long.parseLong(jobDTO.getPolicyId()), permission);
    }

    /**
     * The cache lives only for this call, so answers are never reused across calls. For example,
     * three jobs sharing policy "7" cause one authorization check and two cache hits.
     */
    public List<EndeavourJobDTO> byJobs(List<EndeavourJobDTO> jobs, Permission permission) {
        List<EndeavourJobDTO> retVal = new ArrayList<>();
        Map<String, Boolean> localCache = new HashMap<>();

        for(EndeavourJobDTO dto : jobs) {
            if(byJob(dto, permission, localCache)) {
                retVal.add(dto);
            }
        }

        return retVal;
    }

    /**
     * Results are keyed by policy id string alone, not by permission, so a caller must not share
     * one map across different permissions.
     */
    public boolean byJob(EndeavourJobDTO jobDTO, Permission permission, Map<String, Boolean> localCache) {
        String policyId = jobDTO.getPolicyId();
        // containsKey is used because a cached false must count as a hit; testing get for null
        // would miss nothing, but a plain truthiness check would.
        if(localCache.containsKey(policyId)) {
            return localCache.get(policyId);
        }

        boolean retVal = byJob(jobDTO, permission);
        localCache.put(policyId, retVal);
        return retVal;
    }

    // *-*-* Policy

    public List<EndeavourPolicyDTO> byPolicies(List<EndeavourPolicyDTO> policies, Permission permission) {
        // Builds a new list of the policies the permission allows, in input order, and leaves the
        // input list unchanged.
        List<EndeavourPolicyDTO> retVal = new ArrayList<>();
        for(EndeavourPolicyDTO dto : policies) {
            if(byPolicy(dto, permission)) {
                retVal.add(dto);
            }
        }

        return retVal;
    }

    public List<String> byPolicyStrings(List<String> policyIds, Permission permission) {
        List<String> retVal = new ArrayList<>();
        for(String policyId : policyIds) {
            // Each id is parsed, and byPolicy(long) then reads its policy through the DAO, so
            // every entry costs one policy read.
            if(byPolicy( Long.parseLong( policyId ), permission)) {
                retVal.add(policyId);
            }
        }

        return retVal;
    }

    /**
     * Returns true if the user has policy permissions on all policies.
     */
    public boolean byPolicies(Permission permission) {
        return hasPermission(Path.getPolicyPath(), permission);
    }

    public boolean byPolicy(EndeavourPolicyDTO dto, Permission permission) {
        // The policy's service id acts as the policy type segment of the path.
        return byPolicy(dto.getServiceId(), dto.getId(), permission);
    }

    public boolean byPolicyType(String policyType, Permission permission) {
        return hasPermission(Path.getPolicyPath(policyType), permission);
    }

    public boolean byPolicy(String policyType, long policyId, Permission permission) {
        return hasPermission(Path.getPolicyPath(policyType, policyId), permission);
    }

    public boolean byPolicy(long policyId, Permission permission) {
        // The policy is loaded only to learn its service id, which the path needs.
        EndeavourPolicyDTO policyDTO = policyDAO.read(policyId);
        return byPolicy(policyDTO, permission);
    }

    public void assertPolicy(EndeavourPolicyDTO dto, Permission permission) {
        assertPolicy(dto.getServiceId(), dto.getId(), permission);
    }

    public void assertPolicy(long policyId, Permission permission) {
        EndeavourPolicyDTO policyDTO = policyDAO.read(policyId);
        assertPolicy(policyDTO, permission);
    }

    public void assertPolicy(Permission permission) {
        // Checks the collection-level path root:0/policy:0 that sits above every policy type.
        authorizationLib.assertPermission(Path.getPolicyPath(), permission.toString());
    }

    public void assertPolicy(String policyType, Permission permission) {
        authorizationLib.assertPermission(Path.getPolicyPath(policyType), permission.toString());
    }

    public void assertPolicy(String policyType, long policyId, Permission permission) {
        authorizationLib.assertPermission(Path.getPolicyPath(policyType, policyId), permission.toString());
    }

    public boolean hasPermission(
          String path,
          Permission permission
          ) {
        // Every boolean check in this class ends here, with the permission passed as its toString
        // form.
        return authorizationLib.hasPermission(path, permission.toString());
    }

    public boolean isValid(String value) {
        // Null and the empty string are both invalid, while a blank value such as " " counts as
        // valid.
        if(null!=value && !value.isEmpty()) {
            return true;
        }

        return false;
    }

    // *-*-* Plumbing

    public AuthorizationLib getAuthorizationLib() {
        // The accessors let these collaborators be replaced outside field injection.
        return authorizationLib;
    }

    public void setAuthorizationLib(AuthorizationLib authorizationLib) {
        this.authorizationLib = authorizationLib;
    }

    public EndeavourPolicyDAO getPolicyDAO() {
        return policyDAO;
    }

    public void setPolicyDAO(EndeavourPolicyDAO policyDAO) {
        this.policyDAO = policyDAO;
    }

    public EndeavourJobDAO getJobDAO() {
        return jobDAO;
    }

    public void setJobDAO(EndeavourJobDAO jobDAO) {
        this.jobDAO = jobDAO;
    }
}
