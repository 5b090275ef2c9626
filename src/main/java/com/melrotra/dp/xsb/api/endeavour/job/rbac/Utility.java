/*
 * Lists and loads policies through a DAO and keeps only those the caller may READ according to
 * Authorize. The id variants then turn the surviving policies into string ids.
 */
package com.melrotra.dp.xsb.api.endeavour.job.rbac;

import com.melrotra.dp.xsb.api.endeavour.policy.rbac.Permission;
import com.melrotra.dp.xsb.persistence.dao.EndeavourPolicyDAO;
import com.melrotra.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.melrotra.dp.xsb.persistence.dto.EndeavourPolicySearchCriteria;

import java.util.ArrayList;
import java.util.List;

/**
 * Methods that DAOs don't provide but which we want all policy-from-id derivers to have
 */
public class Utility {
    private Utility() {
    }

    public static List<EndeavourPolicyDTO> getPolicies(
          Authorize authorize,
          EndeavourPolicyDAO dao) {
        // The DAO returns every policy, and filtering happens afterwards, so the result can be
        // smaller than listAll.
        return authorize.byPolicies(dao.listAll(), Permission.READ);
    }

    public static EndeavourPolicyDTO getPolicy(
          Authorize authorize,
          EndeavourPolicyDAO dao,
          long policyId) {
        // The policy is read first and then asserted. If READ is denied, the assertion throws and
        // the policy is never returned.
        EndeavourPolicyDTO retVal = dao.read( policyId );
        authorize.assertPolicy(retVal, Permission.READ);
        return retVal;
    }

    public static List<String> getPolicyIds(
          Authorize authorize,
          EndeavourPolicyDAO dao) {
        List<EndeavourPolicyDTO> list = getPolicies(authorize, dao);
        // An empty filtered list gets a fresh empty list back without going through toStringIds.
        if(list.isEmpty()) {
            return new ArrayList<String>();
        }

        return toStringIds(list);
    }

    public static List<String> getPolicyIdsWithSearchCriteria(
          Authorize authorize,
          EndeavourPolicyDAO dao,
          EndeavourPolicySearchCriteria sc) {
        List<EndeavourPolicyDTO> list = getPoliciesWithSearchCriteria(authorize, dao, sc);
        if(list.isEmpty()) {
            return new ArrayList<String>();
        }

        return toStringIds(list);
    }

    public static List<EndeavourPolicyDTO> getPoliciesWithSearchCriteria(
          Authorize authorize,
          EndeavourPolicyDAO dao,
          EndeavourPolicySearchCriteria sc) {
        // The search narrows the candidates first, and the READ filter is then applied to the
        // search results.
        return authorize.byPolicies(dao.search(sc), Permission.READ);
    }

    public static List<String> toStringIds(List<EndeavourPolicyDTO> policyList) {
        List<String> retVal = new ArrayList<String>();
        for(EndeavourPolicyDTO dto : policyList) {
            // Each DTO id is turned into its decimal string, for example 42 becomes "42", keeping
            // list order.
            retVal.add(dto.getId().toString());
        }

        return retVal;
    }
}
