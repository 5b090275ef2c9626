/*
 * Renames Office 365 jobs and policies from the "office365_" prefix to "m365_", once, guarded by a
 * flag in the global config. Jobs are renamed first, then policies; each item is renamed on its
 * DTO and then saved through its DAO. A failure on one item is logged and the loop moves on. The
 * flag is set only after both passes finish without an exception escaping.
 */
package com.melrotra.dp.xsb.autoupdate.step.job;

import com.melrotra.dp.xsb.autoupdate.step.AbstractAutoUpdateStep;
import com.melrotra.dp.xsb.persistence.dao.EndeavourJobDAO;
import com.melrotra.dp.xsb.persistence.dao.EndeavourPolicyDAO;
import com.melrotra.dp.xsb.persistence.dao.ProductConfigDAO;
import com.melrotra.dp.xsb.persistence.dto.EndeavourJobDTO;
import com.melrotra.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.melrotra.dp.xsb.persistence.dto.GlobalConfigDTO;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class EndeavourJob1019Updater extends AbstractAutoUpdateStep {
	
	private static final Logger logger = LoggerFactory.getLogger(EndeavourJob1019Updater.class);
	/**
	 * Prefixes and subtype are compared against DTO names and subtypes in isJobNameToBeUpdated and
	 * isPolicyToBeUpdated.
	 */
	private static String OLD_PREFIX_365 = "office365_";
	private static String NEW_PREFIX_365 = "m365_";
	private static String SUBTYPE_365 = "office365";

	@Autowired
	private EndeavourJobDAO endeavourJobDAO;
	@Autowired
	private EndeavourPolicyDAO endeavourPolicyDAO;
	@Autowired
	private ProductConfigDAO productConfigDAO;
	
	@Override
	protected void executeStep() {
		upgradeJobs();
	}
	
	private void upgradeJobs() {
		upgradeOffice365Jobs15902();
	}
	
	private void upgradeOffice365Jobs15902() {
		// Any exception that escapes here, such as from listing or from reading config, is logged
		// and the flag stays unset, so the rename is attempted again on the next run.
		try {
			if(isM365Updated15902()) {
				logger.info("office365 job names already updated to m365");
				return;
			}
			logger.info("Updating office365 jobs to m365");
			updateJobNames(listJobs(), OLD_PREFIX_365, NEW_PREFIX_365, SUBTYPE_365);

			logger.info("Updating office365 policies to m365");
			updatePolicies(listPolicies(), OLD_PREFIX_365, NEW_PREFIX_365, SUBTYPE_365);
			// Reached even if some single renames failed, because each loop catches per-item
			// errors; those items are not retried later.
			setM365Updated15902();
		} catch (Exception e) {
			logger.error("Failed to autoupdate office365 job.name and policy.name to m365", e);
		}
	}

    private void setM365Updated15902() {
    	GlobalConfigDTO globalConfigDto = productConfigDAO.getGlobalConfig();
    	globalConfigDto.setOffice365JobName15902Updated(true);
    	productConfigDAO.update(globalConfigDto);
    }

    private boolean isM365Updated15902() {
    	GlobalConfigDTO globalConfigDto = productConfigDAO.getGlobalConfig();
    	return globalConfigDto.isOffice365JobName15902Updated();
    } 

	private List<EndeavourJobDTO> listJobs() {
		return endeavourJobDAO.listAll();
	}

	private List<EndeavourPolicyDTO> listPolicies() {
		return endeavourPolicyDAO.listAll();
	}

	private void updateJobNames(List<EndeavourJobDTO> dtos, String oldPrefix, String newPrefix, String subType) {
		logger.info("Updating jobs name prefix: old=" + oldPrefix + " new=" + newPrefix);
		for (EndeavourJobDTO dto : dtos) {
			// Only names that start with "office365_" and whose subtype equals "office365" in any
			// case are touched, so already-renamed "m365_" entries are skipped.
			if (isJobNameToBeUpdated(dto, oldPrefix, subType)) {
				String oldname = dto.getName();
				try {
					updateEndeavourJobNamePrefix(dto, newPrefix);
					updateEndeavourJobDTO(dto);
					
					logger.info("Renamed job.name " + oldname + " to " + dto.getName()); 
				} catch (Exception e) {
					// The DTO name was already changed before the save, so this message shows the
					// new name even when the save failed.
					logger.error("Failed to rename job.name " + oldname + " to " + dto.getName(), e);
				}
			}
		}
	}

	private void updatePolicies(List<EndeavourPolicyDTO> dtos, String oldPrefix, String newPrefix, String subType) {
		logger.info("Updating policy name prefix: old=" + oldPrefix + " new=" + newPrefix);
		for (EndeavourPolicyDTO dto : dtos) {
			if (isPolicyToBeUpdated(dto, oldPrefix, subType)) {
				String oldname = dto.getName();
				try {
					updateEndeavourPolicyNamePrefix(dto, newPrefix);
					updateEndeavourPolicyDTO(dto);

					logger.info("Renamed policy.name " + oldname + " to " + dto.getName()); 
				} catch (Exception e) {
					logger.error("Failed to rename policy.name " + oldname + " to " + dto.getName(), e);
				}
			}
		}
	}
	
	private void updateEndeavourJobDTO(EndeavourJobDTO dto) {
		endeavourJobDAO.update(dto);
	}
	
	private void updateEndeavourPolicyDTO(EndeavourPolicyDTO dto) {
		endeavourPolicyDAO.update(dto);
	}

	private static void updateEndeavourJobNamePrefix(EndeavourJobDTO dto, String prefix) {
		String oldname = dto.getName();
		// Cuts at the first underscore. Any matching name starts with "office365_", so the cut
		// comes right after that prefix: "office365_daily_sla" becomes "m365_daily_sla".
		String newname = prefix + oldname.substring(oldname.indexOf("_")+1, oldname.length());
		dto.setName(newname);
	}
	
	private static void updateEndeavourPolicyNamePrefix(EndeavourPolicyDTO dto, String prefix) {
		String oldname = dto.getName();
		String newname = prefix + oldname.substring(oldname.indexOf("_")+1, oldname.length());
		dto.setName(newname);
	}

	private static boolean isJobNameToBeUpdated(EndeavourJobDTO dto, String prefix, String subType) {
		// The subtype match ignores case, so "Office365" also qualifies.
		if (dto.getName() != null && dto.getName().startsWith(prefix) &&
				dto.getSubType().equalsIgnoreCase(subType)) {
			return true;
		}
		return false;
	}
	
	private static boolean isPolicyToBeUpdated(EndeavourPolicyDTO dto, String prefix, String subType) {
		if (dto.getName() != null && dto.getName().startsWith(prefix) &&
				dto.getSubType().equalsIgnoreCase(subType)) {
			return true;
		}
		return false;
	}
}
