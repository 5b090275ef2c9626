/*
 * Builds a per-VM log summary of profile association changes. It loads every ProfilesDiff record
 * and every storage profile, and maps profile ids to names. Each diff's metadata path is resolved
 * through a catalog query to the VM version with the highest sessionId. The diff's four change
 * lists are appended as "name(id)" lists to one buffer per VM name. All buffers are then written
 * in a single job log entry.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.common;

import com.melrotra.dp.xsb.resource.association.profile.diff.ProfilesDiff;
import com.melrotra.dp.xsb.resource.association.profile.diff.service.ProfilesDiffService;
import com.melrotra.dp.xsb.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineDTO;
import com.melrotra.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.persistence.dao.StorageProfileDAO;
import com.melrotra.dp.xsb.persistence.dto.DTOBase;
import com.melrotra.dp.xsb.persistence.dto.StorageProfileDTO;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ApiFilterUtils;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ProtectionCatalogProviderContext;
import com.melrotra.dp.xsb.serviceprovider.protection.common.messages.LogMessages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class AssosicationDiffUtils {
    @Autowired
    private ProfilesDiffService service;

    @Autowired
    StorageProfileDAO storageProfileDAO;

    private static final Logger logger = LoggerFactory.getLogger(AssosicationDiffUtils.class);

    private List<ProfilesDiff> getSLAProfileDiff() {
        return service.findAll();
    }

    public void printSLAProfileDiffs(ProtectionCatalogProviderContext protectionCatalogProvider) {
        List<ProfilesDiff> diffs = service.findAll();
        List<StorageProfileDTO> slas = storageProfileDAO.listAll();

        // Collectors.toMap throws IllegalStateException if two profiles share an id, and
        // NullPointerException if a name is null. Null profiles are dropped first.
        Map<Long, String> slaIdToName = slas.stream()
                .filter(s -> s != null)
                .collect(Collectors.toMap(DTOBase::getId, DTOBase::getName));

        Map<String, StringBuffer> vmToAssociationSummaryMap = new HashMap<>();

        diffs.stream().filter(p -> p != null).forEach(p -> {

            // The name is null when the diff has no metadata path or the catalog returns no VM;
            // such diffs are skipped and add no entry.
            String vmName = getVmsFromMetaDataPath(p.getMetadataPath(), protectionCatalogProvider) != null
                    ? getVmsFromMetaDataPath(p.getMetadataPath(), protectionCatalogProvider).getName() : null;
            if (vmName != null) {
                StringBuffer buffer = vmToAssociationSummaryMap.get(vmName);
                // The header is written only when a VM name is first seen. Later diffs for the
                // same VM append to the same buffer.
                if (buffer == null) {
                    buffer = new StringBuffer();
                    buffer.append("Vm Name :" + vmName + ", ");
                    logger.info("Vm Name :" + vmName + "path :" + p.getMetadataPath());
                }
                Long profileId = p.getId();
                // A diff with a null id still records the VM header but adds no association lists.
                if (profileId != null) {
                    pasrseSlaAssociation(p.getIncludedAdded(), slaIdToName, buffer, "IncludedAdded");
                    pasrseSlaAssociation(p.getIncludedRemoved(), slaIdToName, buffer, "IncludedRemoved");
                    pasrseSlaAssociation(p.getExcludedAdded(), slaIdToName, buffer, "ExcludeAdded");
                    pasrseSlaAssociation(p.getExcludedRemoved(), slaIdToName, buffer, "ExcludeRemove");
                }
                vmToAssociationSummaryMap.put(vmName, buffer);
            }
        });

        //print collected parse summary
        StringBuffer assocnBuff = new StringBuffer();
        // The summary has one line per VM, each ending in two spaces and a newline; HashMap
        // iteration gives no fixed VM order.
        vmToAssociationSummaryMap.entrySet().stream()
                .filter(e -> e.getKey() != null)
                .forEach(e -> assocnBuff.append(e.getValue() + "  \n"));

        LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.PRINT_ASSOCIATION_DIFF, new Object[] { assocnBuff.toString() });
    }

    /**
     * Appends "type : name(id),name(id)" for the ids known in slaIdToName, dropping unknown ids.
     * Example: ids [5, 9] with map {5: "Gold"} give "IncludedAdded : Gold(5)". Nothing is appended
     * when the list is null or no id matches.
     */
    private static void pasrseSlaAssociation(List<ProfilesDiff.ChangedProfile> profiles, Map<Long, String> slaIdToName, StringBuffer buffer, String associationType) {
        if (profiles != null) {
            List<String> vmSlaAssociation = profiles.stream()
                    .filter(p -> slaIdToName.containsKey((p.getId())))
                    .map(p -> slaIdToName.get(p.getId()) + "(" + Long.toString(p.getId()) + ")")
                    .collect(Collectors.toList());

            if (vmSlaAssociation != null && !vmSlaAssociation.isEmpty()) {
                String vmAssociatedSlas = vmSlaAssociation.stream().filter(i -> i != null).map(l -> l).collect(Collectors.joining(","));
                buffer.append(associationType + " : " + vmAssociatedSlas);
            }
        }
    }

    /**
     * Returns the single catalog VM whose metadataPath equals the given path, preferring the
     * highest sessionId. Returns null for a null path or an empty or null result.
     */
    public HypervisorVirtualMachineDTO getVmsFromMetaDataPath(String metaDataPath, ProtectionCatalogProviderContext protectionCatalogProvider) {

        if (metaDataPath == null) {
            logger.info("No vm or vm key found, parameter missing");
            return null;
        } else {
            List<ApiFilterUtils.FilterSpec> filterSpecs = null;
            filterSpecs = ApiFilterUtils.getFilterSpec("metadataPath", "=", metaDataPath);

            List<Object> sortList = new ArrayList<>();
            Map<String, Object> sort = new HashMap<>();
            // The values carry their own double quotes because the list is passed as its
            // toString() text, e.g. [{property="sessionId", direction="DESC"}], with entry order
            // following the HashMap.
            sort.put("property", "\"sessionId\"");
            sort.put("direction", "\"DESC\"");
            sortList.add(sort);

            String filterString = ApiFilterUtils.getFilterString(filterSpecs);
            List<HypervisorVirtualMachineDTO> vms = protectionCatalogProvider.query(new HypervisorVirtualMachineDTO(), filterString, sortList.toString(), 0, 1, FilterCriteria.CollectionCriteria.VERSIONONLY.name());

            if (vms == null || vms.size() == 0) {
              return null;
            }
            // The query is sorted descending by sessionId, so the first element is the newest
            // match.
            return vms.get(0);
        }
    }

}
