/*
 * Turns a Policy into a PolicyDetailResource. Matching properties are copied by ResourceUtility;
 * then the id, tenant, RBAC path and links are set. Links come from PolicyResourceLinks, which
 * checks the current user's permissions through Authorize.
 */
package com.melrotra.dp.xsb.api.endeavour.policy.resource;

import com.melrotra.dp.xsb.api.commons.util.ResourceUtility;
import com.melrotra.dp.xsb.api.endeavour.policy.rbac.Authorize;
import com.melrotra.dp.xsb.api.endeavour.policy.rbac.Path;
import com.melrotra.dp.xsb.commons.translation.Translator;
import com.melrotra.dp.xsb.service.policy.domain.Policy;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class PolicyDetailResourceAssembler {

    @Autowired
    private Authorize     authorize;

    @Autowired
    private Translator    translator;

    public PolicyDetailResource toResource(Policy policyDetail) {
		// Copies the matching properties; the fields set below fill in what that copy does not.
		PolicyDetailResource resource = ResourceUtility.buildResourceFromDomainObject(policyDetail, PolicyDetailResource.class);
        
        resource.setPolicyId(policyDetail.getId());
        resource.setTenantId(policyDetail.getTenantId()); 
        // The id is read back from the resource, so the links use the same value as policyId.
        String policyId = resource.getPolicyId();
        PolicyResourceLinks links = new PolicyResourceLinks(policyDetail, authorize);
        // System policies pass noDelete as true, so they get neither a delete link nor an update
        // link.
        links.buildLinks(policyId, policyDetail.isSystemPolicy(), translator);
        // Uses the service id as the type. Long.parseLong throws a NumberFormatException for a
        // non-numeric policy id.
        resource.setRbacPath(Path.getPolicyPath(policyDetail.getServiceId(), Long.parseLong(policyDetail.getId())));
        resource.setLinks(links);
        return resource;
    }

    public Authorize getAuthorize() {
        return authorize;
    }

    public void setAuthorize(Authorize authorize) {
        this.authorize = authorize;
    }

}
