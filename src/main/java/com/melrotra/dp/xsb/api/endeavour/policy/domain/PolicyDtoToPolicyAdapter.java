/*
 * Builds a service-layer Policy from a persisted EndeavourPolicyDTO by copying its fields in the
 * constructor. The spec comes from the DTO's JSON spec string when one is present. That string is
 * parsed into a map, after the persistent store URL is optionally substituted into it. When there
 * is no spec string, the DTO's spec map is used as is. Any failure while building the spec is
 * rethrown as an XSBException.
 */
package com.melrotra.dp.xsb.api.endeavour.policy.domain;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.api.commons.util.PolicySpecUtility;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.melrotra.dp.xsb.service.policy.domain.Policy;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PolicyDtoToPolicyAdapter extends Policy {

    /**
     * The spec is set first; the remaining fields are straight copies. The id goes through
     * String.valueOf, so a null DTO id becomes the string "null".
     */
    public PolicyDtoToPolicyAdapter(EndeavourPolicyDTO policyDTO, String persistantStoreUrl,
            List<String> nonProxyTypeList) {
        setPolicySpec(policyDTO, persistantStoreUrl, nonProxyTypeList);
        setDescription(policyDTO.getComment());
        setId(String.valueOf(policyDTO.getId()));
        setName(policyDTO.getName());
        setDisplayName(policyDTO.getDisplayName());
        setCreationTime(policyDTO.getCreationTime());
        setLastUpdated(policyDTO.getLastUpdated());
        setSpecType(policyDTO.getSpecType());
        setType(policyDTO.getType());
        setApplicationType(policyDTO.getApplicationType());
        setSubType(policyDTO.getSubType());
        setServiceId(policyDTO.getServiceId());
        setSysObj(policyDTO.getSysObj());
        setScript(policyDTO.getScript());
        setVersion(policyDTO.getVersion());
        setLogicalDelete(policyDTO.isLogicalDelete());
        setCleanupOptions(policyDTO.getCleanupOptions());
        setTenantId(policyDTO.getTenantId());
        setSystemPolicy(policyDTO.isSystemPolicy());
    }

    /**
     * With an empty exclusion list, URL replacement depends only on whether persistantStoreUrl is
     * non-empty.
     */
    public PolicyDtoToPolicyAdapter(EndeavourPolicyDTO policyDTO, String persistantStoreUrl) {
        this(policyDTO, persistantStoreUrl, new ArrayList<String>());
    }

    @SuppressWarnings("unchecked")
    private void setPolicySpec(EndeavourPolicyDTO policyDTO, String persistantStoreUrl,
            List<String> nonProxyTypeList) {
        try {
            String specString = policyDTO.getSpecStr();
            // The spec string takes precedence over the spec map. The map is used only when no
            // string is stored.
            if (specString == null) {
                setSpec(policyDTO.getSpec());
            } else {
                // Replacement is done on the raw text before parsing, so URLs anywhere in the spec
                // are covered.
                if (shouldReplacePersistentUrl(policyDTO.getType(), persistantStoreUrl, nonProxyTypeList)) {
                    specString = PolicySpecUtility.searchReplacePersistentURL(specString, persistantStoreUrl);
                }
                setSpec(generateSpecFromSpecString(specString));
            }
        } catch (Exception e) {
            // Parse errors and any runtime exception from the URL utility are all wrapped here,
            // keeping the original as the cause.
            throw new XSBException(e.getLocalizedMessage(), e);
        }
    }

    private Map<String, Object> generateSpecFromSpecString(String specString)
            throws JsonParseException, JsonMappingException, IOException {
        // The anonymous TypeReference subclass keeps the generic type, so Jackson returns a
        // Map<String, Object>. Nested objects come back as maps and arrays as lists. A new
        // ObjectMapper is created on each call.
        TypeReference<Map<String, Object>> mapTypeRef = new TypeReference<Map<String, Object>>() {};
        return new ObjectMapper().readValue(specString, mapTypeRef);
    }

    /**
     * Determines whether the persistent URL in the spec string should be
     * replaced: a persistent URL must be given and the policy type must not be
     * in the list of types excluded from the replacement.
     * 
     * @param policyType
     *            type of the policy
     * @param persistentUrl
     *            persistent URL to use
     * @param nonProxyTypeList
     *            policy types excluded from URL replacement
     * @return if URL resource in spec string should replaced
     */
    private boolean shouldReplacePersistentUrl(String policyType, String persistentUrl,
            List<String> nonProxyTypeList) {
        // For example, a URL of "" returns false. A non-empty URL with the policy type in the list
        // also returns false.
        return (persistentUrl != null && !persistentUrl.isEmpty()
                && !nonProxyTypeList.contains(policyType));
    }
}
