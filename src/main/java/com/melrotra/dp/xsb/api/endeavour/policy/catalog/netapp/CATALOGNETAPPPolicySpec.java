/*
 * Spring component, registered under a fixed bean name, that meets the PolicySpec contract without
 * inspecting the spec: validation passes for any input and no resources are linked.
 */
package com.melrotra.dp.xsb.api.endeavour.policy.catalog.netapp;

import com.melrotra.dp.xsb.api.commons.association.Vertex;
import com.melrotra.dp.xsb.api.endeavour.policy.PolicySpec;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.support.ResourceBundleMessageSource;
import org.springframework.stereotype.Component;

@Component("com.melrotra.dp.xsb.serviceprovider.catalog.netapp")
public class CATALOGNETAPPPolicySpec implements PolicySpec {
    @Autowired
    ResourceBundleMessageSource messageResource;

    @Override
    public boolean validateSpecJSON(Map<String, Object> spec, String subType) {
        if (spec == null) {
            return true;
        }
        return true;
    }

    @Override
    public List<Vertex> getAssociatedResources(Map<String, Object> spec) {
        return Collections.emptyList();
    }
}
