/*
 * Adds a maxtasks option to each stored inventory catalog policy, guarded by a flag in the global
 * config. The flag is read first. If it is unset, each matching policy's spec option map gets the
 * value, the spec is re-serialized and written back, and the flag is set and saved only after the
 * whole loop. An exception that escapes mid-loop leaves the flag unset, so the next run revisits
 * all matching policies.
 */
package com.melrotra.dp.xsb.autoupdate.step.policy;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.autoupdate.step.AbstractAutoUpdateStep;
import com.melrotra.dp.xsb.persistence.dao.EndeavourPolicyDAO;
import com.melrotra.dp.xsb.persistence.dao.ProductConfigDAO;
import com.melrotra.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.melrotra.dp.xsb.persistence.dto.GlobalConfigDTO;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class EndeavourPolicy1014Updater extends AbstractAutoUpdateStep {

    private static final Logger logger = LoggerFactory.getLogger(EndeavourPolicy1014Updater.class);

    @Autowired
    private ProductConfigDAO productConfigDAO;

    @Autowired
    private EndeavourPolicyDAO endeavourPolicyDAO;

    @Override
    public void executeStep() {
        upgradeInventoryPoliciesWithMaxTasks();
    }

    /**
     * This method updates all inventory policies to contain the 'maxtasks' property in the option section.
     * <p>
     * This method first checks the global config to see if the policies have already been updated.
     *
     */
    private void upgradeInventoryPoliciesWithMaxTasks() {
        logger.info("Checking if Endeavour inventory policies need to be upgraded to contain maxtasks...");
        GlobalConfigDTO globalConfig = productConfigDAO.getGlobalConfig();

        if (globalConfig.isInventoryMaxTasksAdded()) {
            logger.info("Endeavour inventory policies are contain the maxtask property");
        } else {

            logger.info("Adding maxtasks to Endeavour inventory policies ...");

            for (EndeavourPolicyDTO policy : endeavourPolicyDAO.listAll()) {
                // A policy matches when its name ends in "Inventory" and its service ID contains
                // ".catalog.". For example, "Storage Server Inventory" with
                // "serviceprovider.catalog.storage", as created by DefaultStoragePolicyCreator,
                // matches and gets 10.
                if (policy.getName().endsWith("Inventory") && policy.getServiceId().contains(".catalog.")) {
                    Map<String, Object> policyOptions = (Map<String, Object>) policy.getSpec().get("option");
                    // The application subtype gets 50 tasks, and every other matching subtype gets
                    // 10.
                    if (policy.getSubType().equals("application")) {
                        policyOptions.put("maxtasks", 50);
                    } else {
                        policyOptions.put("maxtasks", 10);
                    }

                    EndeavourPolicyDTO update = new EndeavourPolicyDTO();
                    // The existing spec string is the fallback: if serialization throws, that text
                    // is written back unchanged.
                    String specStr = policy.getSpecStr();
                    try {
                        specStr = new ObjectMapper().writeValueAsString(policy.getSpec());
                    } catch (JsonProcessingException e) {
                        e.printStackTrace();
                    }
                    // The update DTO is freshly built, and only its spec string is set before it
                    // goes to the DAO with the policy's ID.
                    update.updateSpecStr(specStr);
                    endeavourPolicyDAO.update(policy.getId(), update);
                }
            }
            
            // The flag is set only after every policy has been processed, so an interrupted run
            // repeats the whole pass.
            globalConfig.setInventoryMaxTasksAdded(true);
            productConfigDAO.updateGlobalConfig(globalConfig);
        }
    }
}
