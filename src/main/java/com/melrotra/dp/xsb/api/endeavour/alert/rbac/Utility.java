/*
 * Static helpers that read policies through a DAO and apply READ checks from Authorize, either
 * filtering the full list or asserting on one policy.
 */
package com.melrotra.dp.xsb.api.endeavour.alert.rbac;

import com.melrotra.dp.xsb.api.endeavour.policy.rbac.Permission;
import com.melrotra.dp.xsb.persistence.dao.EndeavourPolicyDAO;
import com.melrotra.dp.xsb.persistence.dto.EndeavourPolicyDTO;

import java.util.ArrayList;
import java.util.List;

public class Utility {

    private Utility() {

    }

    public static List<EndeavourPolicyDTO> getPolicies(Authorize authorize, EndeavourPolicyDAO dao) {
        return authorize.byPolicies(dao.listAll(), Permission.READ);
    }
    
    public static EndeavourPolicyDTO getPolicy(Authorize authorize, EndeavourPolicyDAO dao, long policyId) {
        // Reads the policy before asserting. The DTO is returned only after assertPolicy grants
        // READ for it.
        EndeavourPolicyDTO retVal = dao.read(policyId);
        authorize.assertPolicy(retVal, Permission.READ);
        return retVal;
    }

    public static List<Long> getPolicyIds(Authorize authorize, EndeavourPolicyDAO dao) {
        List<EndeavourPolicyDTO> list = getPolicies(authorize, dao);
        // An empty filtered list returns a fresh empty list right away; toLongIds would give the
        // same empty result.
        if (list.isEmpty()) {
            return new ArrayList<Long>();
        }
        return toLongIds(list);
    }

    /**
     * Keeps the input order and copies each id as it is, so duplicate ids stay in the result.
     */
    public static List<Long> toLongIds(List<EndeavourPolicyDTO> policyList) {
        List<Long> retVal = new ArrayList<Long>();
        for (EndeavourPolicyDTO dto : policyList) {
            retVal.add(dto.getId());
        }
        return retVal;
    }

}
