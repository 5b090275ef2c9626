/*
 * Answers permission questions for policies, jobs, job sessions and storage. It turns each object
 * into a resource path and asks AuthorizationLib whether a permission string is granted on that
 * path. Jobs and sessions are first resolved to a policy: a job through its stored policy id and a
 * policy read from the DAO, a session through its policy snapshot. Policy paths come from Path,
 * using the policy's service id as its type, and storage paths come from StoragePath. The
 * overloads chain from id to DTO to path, so a check by id costs the DAO reads along the way.
 */
package com.melrotra.dp.xsb.api.endeavour.alert.rbac;

import com.melrotra.dp.xsb.api.endeavour.policy.rbac.Permission;
import com.melrotra.dp.xsb.commons.XSBNotFoundException;
import com.melrotra.dp.xsb.persistence.dao.EndeavourJobDAO;
import com.melrotra.dp.xsb.persistence.dao.EndeavourPolicyDAO;
import com.melrotra.dp.xsb.persistence.dao.JobsessionDAO;
import com.melrotra.dp.xsb.persistence.dto.EndeavourJobDTO;
import com.melrotra.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.melrotra.dp.xsb.persistence.dto.JobsessionDTO;
import com.melrotra.dp.xsb.service.commons.security.AuthorizationLib;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The Authorize class contains the major authorization methods. The assert methods
 * throw when permission is missing, the others return whether it is granted.
 */
@Component
public class Authorize {

    /**
     * Makes the final allow or deny decision for each check; the three DAOs below only load the
     * records whose policy is checked.
     */
    @Autowired
    private AuthorizationLib authorizationLib;

    @Autowired
    private EndeavourPolicyDAO policyDAO;

    @Autowired
    private JobsessionDAO sessionDAO;

    @Autowired
    private EndeavourJobDAO jobDAO;

    /**
     * Uses the policy snapshot stored on the session instead of reading the current policy, so the
     * check follows the policy as recorded with that session.
     */
    public void assertJobSession(JobsessionDTO jobsessionDTO, Permission permission) {
        EndeavourPolicyDTO policyDTO = jobsessionDTO.getPolicySnapshot();
        assertPolicy(policyDTO, permission);
    }

    public boolean byJobSession(JobsessionDTO jobsessionDTO, Permission permission) {
        EndeavourPolicyDTO policyDTO = jobsessionDTO.getPolicySnapshot();
        return byPolicy(policyDTO, permission);
    }

    public void assertJobSession(long jobSessionId, Permission permission) {
        JobsessionDTO dto = sessionDAO.getJobsession(jobSessionId);
        assertJobSession(dto, permission);
    }

    public boolean byJobSession(long jobSessionId, Permission permission) {
        JobsessionDTO dto = sessionDAO.getJobsession(jobSessionId);
        return byJobSession(dto, permission);
    }

    /**
     * The permission's string form is a dotted suffix, so READ gives "storage" + ".view" =
     * "storage.view".
     */
    public String getDefaultTypePermission(StoragePermission permission) {
        return StoragePath.DEFAULT_TYPE + permission.toString();
    }

    /**
     * For example, site 3, storage "abc" and READ check "storage.view" on
     * root:0/site:0/site:3/site.all.storage:3/storage:abc.
     */
    public boolean hasStoragePermission(StoragePermission permission, long siteId, String storageId) {
        return hasStoragePermission(StoragePath.getStoragePath(siteId, storageId), getDefaultTypePermission(permission));
    }

    public boolean hasStoragePermission(String path, String permission) {
        return authorizationLib.hasPermission(path, permission.toString());
    }

    public void assertJob(long jobId, Permission permission) {
        EndeavourJobDTO jobDTO = jobDAO.read(jobId);
        assertJob(jobDTO, permission);
    }

    public boolean byJob(long jobId, Permission permission) {
        EndeavourJobDTO jobDTO = jobDAO.read(jobId);
        return byJob(jobDTO, permission);
    }

    /**
     * A missing job raises XSBNotFoundException. The job holds its policy id as a string, so a
     * non-numeric id makes Long.parseLong throw NumberFormatException before any permission check
     * runs.
     */
    public void assertJob(EndeavourJobDTO jobDTO, Permission permission) {
        if (null == jobDTO) {
            throw new XSBNotFoundException();
        }
        assertPolicy(Long.parseLong(jobDTO.getPolicyId()), permission);
    }

    /**
     * A missing job throws XSBNotFoundException here as well, instead of returning false.
     */
    public boolean byJob(EndeavourJobDTO jobDTO, Permission permission) {
        if (null == jobDTO) {
            throw new XSBNotFoundException();
        }
        return byPolicy(Long.parseLong(jobDTO.getPolicyId()), permission);
    }

    /**
     * Checks each policy on its own and keeps the allowed ones in input order; an empty input
     * gives an empty list.
     */
    public List<EndeavourPolicyDTO> byPolicies(List<EndeavourPolicyDTO> policies, Permission permission) {
        List<EndeavourPolicyDTO> retVal = new ArrayList<EndeavourPolicyDTO>();
        for (EndeavourPolicyDTO dto : policies) {
            if (byPolicy(dto, permission)) {
                retVal.add(dto);
            }
        }
        return retVal;
    }

    /**
     * Each id costs one DAO read plus one permission check, and the result keeps the caller's
     * original id strings rather than DTOs.
     */
    public List<String> byPolicyStrings(List<String> policyIds, Permission permission) {
        List<String> retVal = new ArrayList<String>();
        for (String policyId : policyIds) {
            if (byPolicy(Long.parseLong(policyId), permission)) {
                retVal.add(policyId);
            }
        }
        return retVal;
    }

    /**
     * Collection-level check on root:0/policy:0, with no policy type or id in the path.
     */
    public boolean byPolicies(Permission permission) {
        return hasPermission(Path.getPolicyPath(), permission);
    }

    public boolean byPolicy(EndeavourPolicyDTO dto, Permission permission) {
        // The service id serves as the policy type, so service "backup" with id 42 is checked on
        // root:0/policy:0/policytype:backup/policy:42.
        return byPolicy(dto.getServiceId(), dto.getId(), permission);
    }

    public boolean byPolicyType(String policyType, Permission permission) {
        return hasPermission(Path.getPolicyPath(policyType), permission);
    }

    public boolean byPolicy(String policyType, long policyId, Permission permission) {
        return hasPermission(Path.getPolicyPath(policyType, policyId), permission);
    }

    /**
     * Loads the current policy from the DAO, unlike the session checks, which use a snapshot.
     */
    public boolean byPolicy(long policyId, Permission permission) {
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

    /**
     * These assert variants cover the same three path levels as the boolean checks, but leave the
     * denial to AuthorizationLib.assertPermission.
     */
    public void assertPolicy(Permission permission) {
        authorizationLib.assertPermission(Path.getPolicyPath(), permission.toString());
    }

    public void assertPolicy(String policyType, Permission permission) {
        authorizationLib.assertPermission(Path.getPolicyPath(policyType), permission.toString());
    }

    public void assertPolicy(String policyType, long policyId, Permission permission) {
        authorizationLib.assertPermission(Path.getPolicyPath(policyType, policyId),
                permission.toString());
    }

    public boolean hasPermission(String path, Permission permission) {
        return authorizationLib.hasPermission(path, permission.toString());
    }

    public AuthorizationLib getAuthorizationLib() {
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

    public JobsessionDAO getSessionDAO() {
        return sessionDAO;
    }

    public void setSessionDAO(JobsessionDAO sessionDAO) {
        this.sessionDAO = sessionDAO;
    }

    public EndeavourJobDAO getJobDAO() {
        return jobDAO;
    }

    public void setJobDAO(EndeavourJobDAO jobDAO) {
        this.jobDAO = jobDAO;
    }

}
