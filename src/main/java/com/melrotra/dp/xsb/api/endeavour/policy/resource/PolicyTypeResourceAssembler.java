/*
 * Serves policy types from PolicyStore and turns each one into a response resource carrying an
 * RBAC path and links. The self link is the policy controller path plus "types" and the type id;
 * "up" points at the types list. A "create" link to the controller root is added only when the
 * current principal has CREATE on the type's path. Read and parse failures from the store
 * propagate as IOException or its Jackson subclasses.
 */
package com.melrotra.dp.xsb.api.endeavour.policy.resource;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.endeavour.policy.controller.PolicyController;
import com.melrotra.dp.xsb.api.endeavour.policy.domain.PolicyStore;
import com.melrotra.dp.xsb.api.endeavour.policy.rbac.Authorize;
import com.melrotra.dp.xsb.api.endeavour.policy.rbac.Path;
import com.melrotra.dp.xsb.api.endeavour.policy.rbac.Permission;

import java.io.IOException;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.stereotype.Component;

@Component
public class PolicyTypeResourceAssembler {
    @Autowired
    private Authorize     authorize;
	@Autowired
	private PolicyStore   policyStore;
    /**
     * The path segment under the policy controller where types are listed.
     */
    private static final String TYPES_LINK = "types";

    public PolicyTypeResourceAssembler() {

   }
    
	public List<PolicyTypeResource> getPolicyTypes() throws JsonParseException, JsonMappingException, IOException {
		// Returns what the store reads, unchanged; links are added only by toResource.
		return policyStore.readPolicyTypeResources();
	}
	
	public PolicyTypeResource readPolicyType(String type) throws JsonParseException, JsonMappingException, IOException {
		return policyStore.readPolicyTypeResource(type);
	}

    /**
     * Builds a fresh resource rather than changing the input. Only id, name, display name and
     * description are copied.
     */
    public PolicyTypeResource toResource(PolicyTypeResource ptype) {
		PolicyTypeResource resource = new PolicyTypeResource();
        String pTypeId = ptype.getId();
        // The RBAC path is keyed by the type's name, while the links use its id.
        String rbacPath = Path.getPolicyTypePath(ptype.getName());
        resource.setId(ptype.getId());
        resource.setName(ptype.getName());
        resource.setDisplayName(ptype.getDisplayName());
        resource.setDescription(ptype.getDescription());
        resource.setRbacPath(rbacPath);
        BaseResourceLinks links = new BaseResourceLinks();
        links.setSelf(WebMvcLinkBuilder.linkTo(PolicyController.class).slash(TYPES_LINK).slash(pTypeId).withSelfRel());
        links.setUp(WebMvcLinkBuilder.linkTo(PolicyController.class).slash(TYPES_LINK).withRel("up"));
        // The create link signals to the client that it may create policies of this type.
        if(authorize.hasPermission(rbacPath, Permission.CREATE)) {
            links.setCreate(WebMvcLinkBuilder.linkTo(PolicyController.class).withRel("create"));
        }
        resource.setLinks(links);
        return resource;
    }
}
