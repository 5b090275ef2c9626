/*
 * Turns a Policy into the summary PolicyResource used for listings. Matching properties are copied
 * by ResourceUtility; then the id, tenant, links, a translated subtype display name and the RBAC
 * path are set. The delete and update links appear only for non-system policies that the current
 * user may delete or update.
 */
package com.melrotra.dp.xsb.api.endeavour.policy.resource;

import com.melrotra.dp.xsb.api.commons.resource.TranslationKeys;
import com.melrotra.dp.xsb.api.commons.util.ResourceUtility;
import com.melrotra.dp.xsb.api.endeavour.policy.rbac.Authorize;
import com.melrotra.dp.xsb.api.endeavour.policy.rbac.Path;
import com.melrotra.dp.xsb.commons.translation.Translator;
import com.melrotra.dp.xsb.service.policy.domain.Policy;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class PolicyResourceAssembler {

    @Autowired
    private Authorize  authorize;
    
    @Autowired
    private Translator translator;
    
    public PolicyResource toResource(Policy policy) {
		PolicyResource resource = ResourceUtility.buildResourceFromDomainObject(policy, PolicyResource.class);
        
        resource.setPolicyId(policy.getId());
        resource.setTenantId(policy.getTenantId());
        // The links are built from the id as stored on the resource.
        String policyId = resource.getPolicyId();
        PolicyResourceLinks links = new PolicyResourceLinks(policy, authorize);
        links.buildLinks(policyId, policy.isSystemPolicy(), translator);
        // The subtype display name is looked up by a translation key derived from the resource's
        // subtype. It uses the copied value, so it must run after buildResourceFromDomainObject.
        resource.setSubTypeDisplayName(translator.translateByKey(TranslationKeys.policySubType(resource.getSubType())));
        resource.setLinks(links);
        // The path has the form type-then-id, with the service id as the type. A non-numeric id
        // makes parseLong throw.
        resource.setRbacPath(Path.getPolicyPath(policy.getServiceId(), Long.parseLong(policy.getId())));
        return resource;
    }

    public Authorize getAuthorize() {
        return authorize;
    }

    public void setAuthorize(Authorize authorize) {
        this.authorize = authorize;
    }
}
