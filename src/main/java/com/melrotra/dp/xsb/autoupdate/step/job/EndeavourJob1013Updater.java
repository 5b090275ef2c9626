/*
 * Applies two migrations to stored jobs of type "protection", each guarded by its own flag in the
 * global config. Both walk the untyped actions structure: a START action's parameters, then its
 * actionname map, then that prompt's values list, but only when the prompt is named Start with
 * promptText "SLA Policy". The first renames REPLICATION options whose value mentions Backup
 * Storage Replication to "Replicate". The second removes one legacy offload option by its exact
 * name. A failure on one job is logged, and the loop moves on to the next job.
 */
package com.melrotra.dp.xsb.autoupdate.step.job;

import com.melrotra.dp.xsb.autoupdate.step.AbstractAutoUpdateStep;
import com.melrotra.dp.xsb.persistence.dao.EndeavourJobDAO;
import com.melrotra.dp.xsb.persistence.dao.ProductConfigDAO;
import com.melrotra.dp.xsb.persistence.dto.EndeavourJobDTO;
import com.melrotra.dp.xsb.persistence.dto.GlobalConfigDTO;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class EndeavourJob1013Updater extends AbstractAutoUpdateStep {

	private static final Logger logger = LoggerFactory.getLogger(EndeavourJob1013Updater.class);

	@Autowired
	private ProductConfigDAO productConfigDAO;

	@Autowired
	private EndeavourJobDAO endeavourJobDAO;

	@Override
	public void executeStep() {

		// Each migration loads and saves the global config itself, so the second one reads the
		// flag the first has just saved.
		upgradeJobsWithActionParametersMatchingCasing();
		upgradeJobByRemovingTheLegacyOffloadFromSLAPrompt();
	}

	private void upgradeJobsWithActionParametersMatchingCasing() {
		logger.info("Checking if Endeavour jobs need to be upgraded to format backup job action parameters to proper casing...");
		GlobalConfigDTO globalConfig = productConfigDAO.getGlobalConfig();
		if (globalConfig.isJobActionParametersCasingUpdated()) {
			logger.info("Upgraded job action parameters to match new casing");
		} else {
			logger.info("Upgrading job action with new action parameter to match new casing..");
			upgradeJobDTOWithFormattedActionParameters();
			globalConfig.setJobActionParametersCasingUpdated(true);
		}
		// Saved on both branches; when the flag was already set, the config is rewritten
		// unchanged.
		productConfigDAO.updateGlobalConfig(globalConfig);

	}

	private void upgradeJobDTOWithFormattedActionParameters() {
		List<EndeavourJobDTO> jobs = endeavourJobDAO.listAll();
		for (EndeavourJobDTO job : jobs) {
			try {
				// The casts are unchecked, so an unexpected shape such as a missing values list
				// raises an exception here. The catch below handles it by skipping the rest of
				// that job only.
				if ("protection".equals(job.getType())) {
					List<Map<String, Object>> jobActions = (List<Map<String, Object>>) job.getActions();
					for (Map<String, Object> jobAction : jobActions) {
						if ("START".equals(jobAction.get("actionType"))) {

							Map<String, Object> parameters = (Map<String, Object>) jobAction.get("parameters");
							// A missing parameters or actionname entry falls back to an empty map,
							// so the name and promptText test below fails and the action is
							// skipped without throwing.
							Map<String, Object> actionName = parameters != null && parameters.containsKey("actionname")
									? (Map<String, Object>) parameters.get("actionname") : new HashMap<String, Object>();
							if ("Start".equals(actionName.get("name")) && "SLA Policy".equals(actionName.get("promptText"))) {
								List<Map<String, Object>> values = (List<Map<String, Object>>) actionName.get("values");
								for (Map<String, Object> value : values) {
									// For a REPLICATION entry with no "value", toString throws,
									// and processing of this job stops in the catch.
									if ("REPLICATION".equals(value.get("name")) && value.get("value").toString().contains("Backup Storage Replication")) {
										value.put("name", "Replicate");
									}
								}
								// The job is saved once for each matching prompt, even when no
								// entry in it was renamed.
								endeavourJobDAO.update(job);
							}
						}
					}
				}
			} catch (Exception e) {
				// Catching per job keeps one malformed job from stopping the migration of the
				// others.
				logger.error("Failed to update job action parameter for job " + job.getName(), e);
			}
		}
	}

	private void upgradeJobByRemovingTheLegacyOffloadFromSLAPrompt() {
		logger.info("Checking if Endeavour jobs still have the legacy offload option in prompt...");
		GlobalConfigDTO globalConfig = productConfigDAO.getGlobalConfig();
		if (globalConfig.isJobActionParametersLegacyOffloadRemoved()) {
			logger.info("Protection jobs action no longer have the legacy offload option");
		} else {
			logger.info("Upgrading job action to remove the legacy offload option from prompt..");
			upgradeJobByRemovingLegacyOffloadOption();
			globalConfig.setJobActionParametersLegacyOffloadRemoved(true);
		}
		productConfigDAO.updateGlobalConfig(globalConfig);

	}

	private void upgradeJobByRemovingLegacyOffloadOption() {
		List<EndeavourJobDTO> jobs = endeavourJobDAO.listAll();
		for (EndeavourJobDTO job : jobs) {
			try {
				if ("protection".equals(job.getType())) {
					List<Map<String, Object>> jobActions = (List<Map<String, Object>>) job.getActions();
					for (Map<String, Object> jobAction : jobActions) {
						if ("START".equals(jobAction.get("actionType"))) {
							Map<String, Object> actionName = null;

							Map<String, Object> parameters = (Map<String, Object>) jobAction.get("parameters");
							actionName = parameters != null && parameters.containsKey("actionname") ? (Map<String, Object>) parameters.get("actionname")
									: new HashMap<String, Object>();
							if ("Start".equals(actionName.get("name")) && "SLA Policy".equals(actionName.get("promptText"))) {
								List<Map<String, Object>> values = (List<Map<String, Object>>) actionName.get("values");
								// An explicit iterator lets the entry be removed during traversal
								// without a ConcurrentModificationException.
								Iterator<Map<String, Object>> valueItr = values.iterator();
								while (valueItr.hasNext()) {
									Map<String, Object> value = valueItr.next();
									if ("IBM Spectrum Protect Offload".equals(value.get("name"))) {
										valueItr.remove();
										// The job is saved only when an entry is removed, and
										// break stops after the first match, so at most one entry
										// per prompt is removed.
										endeavourJobDAO.update(job);
										break;
									}
								}
							}
						}
					}
				}
			} catch (Exception e) {
				logger.error("Failed to update job action parameter for job " + job.getName(), e);
			}
		}

	}
}
