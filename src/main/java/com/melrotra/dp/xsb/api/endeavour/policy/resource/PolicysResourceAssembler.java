package com.melrotra.dp.xsb.api.endeavour.policy.resource;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.commons.base.CollectionResource;
import com.melrotra.dp.xsb.api.commons.util.ResourceUtility;
import com.melrotra.dp.xsb.api.endeavour.policy.controller.PolicyController;
import com.melrotra.dp.xsb.api.endeavour.policy.domain.PolicyStore;
import com.melrotra.dp.xsb.api.endeavour.policy.rbac.Authorize;
import com.melrotra.dp.xsb.service.policy.domain.Policy;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.stereotype.Component;

/**
 * Assembler for creating HATEOAS resources (instances of {@link CollectionResource} to represent a list of
 * {@link Policy} type Policys.
 */
@Component
public class PolicysResourceAssembler {
    private static final String TYPES_LINK = "types";
    /**
     * The policy resource assembler is responsible for generating a resource for each Policy domain object.
     */
    @Autowired
    private PolicyResourceAssembler policyResourceAssembler;

    /**
     * Authorize class will handle role based control access.
     */
    @Autowired
    private Authorize authorize;

    /**
     * Builds a HATEOAS resource representing the Policys. The Policys are obtained from the {@link PolicyStore}. A Json
     * HATEOAS link is provided for each item as well as a for the collection.
     *
     * @param policyStore
     *            The policy store contains the policysToFilter.
     * @param logicalDelete
     *            If true only logically deleted records are kept, else logically deleted records are removed
     * @param queryOptions
     *            Any filters to apply to the data
     * @return A HATEOAS resource represent of the policys.
     */
    public JsonNode toResource(final PolicyStore policyStore, final Boolean logicalDelete, final BaseQueryOptions queryOptions) {

        // The two filters below remove entries through the list's iterator, so this list is
        // changed in place and must support removal.
        final List<Policy> policys = policyStore.list(queryOptions);
        /* The following will remove or keep items based on logical deletion flag */
        if (!logicalDelete) {
            removeLogicalDeleted(policys);
        } else {
            keepLogicalDeletedOnly(policys);
        }

        final CollectionResource<PolicyResource> resource = buildPolicysResource(policys, queryOptions);

        // The mixin is registered on a new mapper for each call, so it affects only this
        // serialization.
        final ObjectMapper json = new ObjectMapper();
        json.addMixIn(CollectionResource.class, PolicysResourceNameMixin.class);
        return json.valueToTree(resource);
    }

    /**
     * A null flag counts as not deleted, so such policies survive here. For example, flags [true,
     * null, false] leave [null, false].
     */
    private void removeLogicalDeleted(final List<Policy> policys) {
        final Iterator<Policy> iter = policys.listIterator();
        while (iter.hasNext()) {
            final Policy policy = iter.next();
            if (policy.getLogicalDelete() != null) {
                if (policy.getLogicalDelete()) {
                    iter.remove();
                }
            }
        }
    }

    /**
     * This is the mirror of removeLogicalDeleted: only an explicit true survives, so null and
     * false are both dropped. For example, [true, null, false] leaves [true].
     */
    private void keepLogicalDeletedOnly(final List<Policy> policys) {
        final Iterator<Policy> iter = policys.listIterator();
        while (iter.hasNext()) {
            final Policy policy = iter.next();
            if (policy.getLogicalDelete() != null) {
                if (policy.getLogicalDelete()) {
                    continue;
                }
            }
            iter.remove();
        }
    }

    /**
     * Resources follow the order of the filtered list; no sorting is applied when building the
     * collection.
     */
    private CollectionResource<PolicyResource> buildPolicysResource(final List<Policy> policys, final BaseQueryOptions queryOptions) {
        final List<PolicyResource> resources = new ArrayList<PolicyResource>();

        for (final Policy policy : policys) {
            // create a resource for each Policy
            resources.add(policyResourceAssembler.toResource(policy));
        }

        // for building additional links off the collection
        final WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(PolicyController.class);

        // collection links: self and types
        final PolicyResourceLinks links = new PolicyResourceLinks();
        // Self is the controller root; the types link below is that root plus "/types", the same
        // path PolicyTypesResourceAssembler uses as its self link.
        final Link self = WebMvcLinkBuilder.linkTo(PolicyController.class).withSelfRel();
        // create types link in our self
        final Link types = controllerLink.slash(TYPES_LINK).withRel(TYPES_LINK);

        links.setSelf(self);
        links.setTypes(types);

        // map the id field to policyId
        final Properties props = new Properties();
        props.setProperty("id", "policyId");

        // build a a Collection resource and send it back
        return ResourceUtility.buildCollectionResourceNoSort(resources, links, props, queryOptions, PolicyController.class);
    }

    /**
     * @return the authorize
     */
    public Authorize getAuthorize() {
        return authorize;
    }

    /**
     * @param authorize
     *            the authorize to set
     */
    public void setAuthorize(final Authorize authorize) {
        this.authorize = authorize;
    }

    /**
     * The policy resource assembler is responsible for generating a resource for each Policy domain object.
     *
     * @return returns the PolicyResourceAssembler
     */
    public PolicyResourceAssembler getPolicyResourceAssembler() {
        return policyResourceAssembler;
    }

    /**
     * Set the policy resource assembler is responsible for generating a resource for each Policy domain object.
     *
     * @param policyResourceAssembler
     */
    public void setPolicyResourceAssembler(final PolicyResourceAssembler policyResourceAssembler) {
        this.policyResourceAssembler = policyResourceAssembler;
    }
}
