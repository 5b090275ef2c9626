/*
 * Runs a one-shot series of data upgrades over the job, job session, policy, constant, log-message
 * and preference stores when the auto-update step executes. Most job upgrades are guarded by a
 * boolean in the global config. Each one reads the config, runs its pass only while the flag is
 * false, then sets the flag and writes the config back, so a rerun skips finished work. Policy
 * display names, log messages and preferences are re-read from files under repository/usr on every
 * run and upserted. Preference display names are looked up in the stored messages, so the message
 * step has to run before the preference step.
 */
package com.melrotra.dp.xsb.autoupdate.step.job;

import com.melrotra.dp.xsb.service.jobcatalogbridge.JobSessionUpdater;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.autoupdate.step.AbstractAutoUpdateStep;
import com.melrotra.dp.xsb.commons.utility.HostUtils;
import com.melrotra.dp.xsb.persistence.dao.ConstantDAO;
import com.melrotra.dp.xsb.persistence.dao.EndeavourJobDAO;
import com.melrotra.dp.xsb.persistence.dao.EndeavourPolicyDAO;
import com.melrotra.dp.xsb.persistence.dao.JobsessionDAO;
import com.melrotra.dp.xsb.persistence.dao.LogMessageDAO;
import com.melrotra.dp.xsb.persistence.dao.PreferenceDAO;
import com.melrotra.dp.xsb.persistence.dao.ProductConfigDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dto.ConstantDTO;
import com.melrotra.dp.xsb.persistence.dto.ConstantName;
import com.melrotra.dp.xsb.persistence.dto.ConstantType;
import com.melrotra.dp.xsb.persistence.dto.EndeavourJobDTO;
import com.melrotra.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.melrotra.dp.xsb.persistence.dto.GlobalConfigDTO;
import com.melrotra.dp.xsb.persistence.dto.JobsessionDTO;
import com.melrotra.dp.xsb.persistence.dto.LogMessageDTO;
import com.melrotra.dp.xsb.persistence.dto.LogMessageLangType;
import com.melrotra.dp.xsb.persistence.dto.LogMessageQueryCriteria;
import com.melrotra.dp.xsb.persistence.dto.PolicyType;
import com.melrotra.dp.xsb.persistence.dto.PreferenceDTO;
import com.melrotra.dp.xsb.persistence.dto.PreferenceInfo;
import com.melrotra.dp.xsb.persistence.dto.PreferenceOptionValue;
import com.melrotra.dp.xsb.persistence.dto.PreferenceValue;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Spring component whose executeStep runs every upgrade in a fixed order; the DAOs below are
 * filled by field autowiring, so the class only works when the container builds it.
 */
@Component
public class EndeavourJobUpdater extends AbstractAutoUpdateStep {

	/**
	 * Shared by all steps; most per-record failures are reported here or swallowed rather than
	 * thrown.
	 */
	private static final Logger logger = LoggerFactory
			.getLogger(EndeavourJobUpdater.class);

	/**
	 * Name key of the preference that holds the server address offered to users; both address
	 * refresh methods read and rewrite only this record.
	 */
	private static final String PREF_GENERAL_SPPSERVERIP_KEY = "pref.general.sppserverip";

	/**
	 * Fallback category and subtype keys given to a new preference whose JSON entry names none.
	 */
	private static final String PREF_CATEGORY_GENERAL = "pref.category.general";
	private static final String PREF_SUBTYPE_MISC = "pref.subtype.misc";

	/**
	 * Message-name prefixes used as match patterns for collecting type and unit messages; an
	 * asterisk is appended to form the pattern.
	 */
	private static final String PREF_TYPE = "pref.type.";
	private static final String PREF_UNIT = "pref.unit";
	/**
	 * Field names passed to the DAOs to build indexes on the log-message and preference stores.
	 */
	private static final String INDEX_MESSAGEID = "messageId";
	private static final String INDEX_NAME = "name";
	private static final String INDEX_NAMEKEY = "nameKey";
	private static final String INDEX_CATEGORY = "category";
	private static final String INDEX_TYPE = "type";
	private static final String INDEX_SUBTYPE = "subtype";
	private static final String INDEX_UIOPTION = "uiOption";
	
	/**
	 * Type keys checked by processPrefValue: the first four get default-value clamping, the list
	 * key gets option display names. They are compared with the key found through the type map,
	 * not with the raw type text from the JSON.
	 */
	private static final String PREF_TYPE_INTEGER = "pref.type.integer";
	private static final String PREF_TYPE_LONG = "pref.type.long";
	private static final String PREF_TYPE_FLOAT = "pref.type.float";
	private static final String PREF_TYPE_DOUBLE = "pref.type.double";
	private static final String PREF_TYPE_LIST = "pref.type.list";
	/**
	 * Category written onto every log message whose name is a preference name key.
	 */
	private static final String PREFERENCE = "preference";
	
	/**
	 * Brackets around a message id at the start of a property value; only ids that begin with the
	 * prefix below are cut out of the text.
	 */
	private static final String LEFT_BRACKET = "<";
	private static final String RIGHT_BRACKET = ">"; 
	private static final String MESSAGEID_PREFIX = "<CTG";

	@Autowired
	private ProductConfigDAO productConfigDAO;
	@Autowired
	private EndeavourJobDAO endeavourJobDAO;
	@Autowired
	private JobsessionDAO jobsessionDAO;
	@Autowired
	private JobSessionUpdater jobSessionUpdater;
	@Autowired
	private ConstantDAO constantDAO;
	@Autowired
	private LogMessageDAO logMessageDAO;
	@Autowired
	private PreferenceDAO preferenceDAO;

	@Autowired
	private EndeavourPolicyDAO endeavourPolicyDAO;

	/**
	 * Set by updatePreferencesFromFile when any preference file fails to parse, and reset at the
	 * start of upgradePreferences. While it is true, stale preferences are not deleted, so one
	 * broken file cannot cause the removal of the preferences it would have listed.
	 */
	private boolean preferenceFileUnreadable;

	/**
	 * Order matters: service ids are shortened before the display-name pass matches them against
	 * policy type names, and log messages are loaded before preferences look up their display
	 * texts. Per-record failures are caught inside each step, but an exception from a DAO list
	 * call or a config read escapes and stops the remaining steps.
	 */
	@Override
	public void executeStep() {

		// Check and update Endeavour jobs with serviceId
		upgradeJobsWithServiceId();

		// Check and update Endeavour job names
		upgradeJobNamesRemovingDefault();

		// Check and update Endeavour jobs auto generated job name
		upgradeJobsWithAutoGeneratedJobDisplayName();
		
		// Check and update Endeavour jobs HasCatalog Flag information
		upgradeJobsWithHasCatalog();

		// Check and update Endeavour jobs HasCatalog Flag and retention information
		upgradeJobsWithHasCatalogFlagAndRetention();
		
		// Update self-defined policy display names
		upgradePolicyTypes();
		
		// Update catalog log messages 
		upgradeLogMessages();
		
		// Update preferences
		upgradePreferences();
		
		// Update SppServerIp, using the host name on docker
		if (HostUtils.isDockerDeployment()) {
			// On a container deployment, the address choices come from one host name instead of
			// from scanning network interfaces.
			upgradeSppServerHost();
		} else {
			upgradeSppServerIp();
		}
		
		// Check and set SPP System Job Flag information
		checkAndSetSystemJobFlag();

	}

	/**
	 * Two flags guard two separate passes, so a run that finished the job pass but not the
	 * snapshot pass resumes only the snapshot pass; the config is written once after both.
	 */
	private void upgradeJobsWithServiceId() {

		logger.info("Checking if Endeavour jobs need to be upgraded to contain service id...");

		// Get status from ConfigDB
		GlobalConfigDTO globalConfig = productConfigDAO
				.getGlobalConfig();

		if (globalConfig.isSPPJobServiceIdTrim()) {
			logger.info("Endeavour jobs' serviceIds are already upgraded to match new serviceId format");
		} else {
			trimServiceIdForJobs();
			// The flag is set even though failed saves inside the pass were swallowed, so records
			// whose save failed are not retried on a later run.
			globalConfig.setSPPJobServiceIdTrim(true);
		}
		if (globalConfig.isSPPPolicySnapshotServiceIdTrim()) {
			logger.info("Policy snapshots' serviceIds under job session has already been upgraded to match new serviceId format");
		} else {
			upgradeServiceForPolicySnapshotInJobSession(); 
			globalConfig.setSPPPolicySnapshotServiceIdTrim(true);
		}

		// Update status in ConfigDB
		productConfigDAO.updateGlobalConfig(globalConfig);

	}

	/**
	 * Rewrites the service id on every job and every job session. For jobs, when the package
	 * prefix occurs anywhere in the id, as many leading characters as the prefix has are dropped:
	 * com.melrotra.dp.xsb.foo becomes foo. Session ids go through trimServiceId instead. Every
	 * record is saved, even when its id was empty or unchanged, and a failed save is ignored so
	 * one bad record does not stop the loop.
	 */
	private void trimServiceIdForJobs() {
		List<EndeavourJobDTO> listAll = endeavourJobDAO.listAll();
		for (EndeavourJobDTO job : listAll) {
			String serviceId = job.getServiceId();
			if (serviceId != null && !serviceId.trim().isEmpty()) {
				if (serviceId.indexOf("com.melrotra.dp.xsb.") > -1)
					serviceId = serviceId.substring("com.melrotra.dp.xsb."
							.length());
				else if (serviceId.indexOf("com.melrotra.dp.xsb.") > -1)
					serviceId = serviceId.substring("com.melrotra.dp.xsb."
							.length());
				job.setServiceId(serviceId);
				logger.info("serviceId for job id/name " + job.getId() + "/"
						+ job.getName() + " has been set to " + serviceId);
			}
			try {
				endeavourJobDAO.update(job);
			} catch (Exception e) {
				// Will not handle exception
			}
		}
		// Sessions carry their own copy of the service id, so they are rewritten separately from
		// the jobs.
		List<JobsessionDTO> sessions = jobsessionDAO.listAll();
		for (JobsessionDTO session : sessions) {
			String serviceId = session.getServiceId();
			if (serviceId != null && !serviceId.trim().isEmpty()) {
				serviceId = trimServiceId(serviceId);
				session.setServiceId(serviceId);
				logger.info("serviceId for jobsession id/name "
						+ session.getId() + "/" + session.getName()
						+ " has been set to " + serviceId);
			}
			try {
				jobsessionDAO.update(session);
			} catch (Exception e) {
				// Will not handle exception
			}
		}
	}

	/**
	 * Trims whitespace and strips a leading package prefix: " com.melrotra.dp.xsb.foo " gives foo.
	 * An id without the prefix is only trimmed. Null becomes the empty string, so callers can call
	 * equalsIgnoreCase on the result without a null check.
	 */
	private String trimServiceId(String serviceId) {
		if (serviceId != null) {
			serviceId = serviceId.trim();
			if (serviceId.startsWith("com.melrotra.dp.xsb.")) {
				serviceId = serviceId.substring("com.melrotra.dp.xsb."
						.length());
			} else if (serviceId.startsWith("com.melrotra.dp.xsb.")) {
				serviceId = serviceId.substring("com.melrotra.dp.xsb."
						.length());
			}

		} else {
			serviceId = "";
		}

		return serviceId;
	}

	/**
	 * Shortens the service id stored inside each session's policy snapshot the same way job ids
	 * are shortened. Sessions with no snapshot, or with no service id in it, are neither changed
	 * nor saved.
	 */
	private void upgradeServiceForPolicySnapshotInJobSession() {
		List<JobsessionDTO> sessions = jobsessionDAO.listAll();
		for (JobsessionDTO session : sessions) {
			if (session.getPolicySnapshot() == null || session.getPolicySnapshot().getServiceId() == null) {
				// Do nothing for this case
			} else {
				String serviceId = session.getPolicySnapshot().getServiceId();
				if (serviceId.indexOf("com.melrotra.dp.xsb.") > -1)
					serviceId = serviceId.substring("com.melrotra.dp.xsb."
							.length());
				else if (serviceId.indexOf("com.melrotra.dp.xsb.") > -1)
					serviceId = serviceId.substring("com.melrotra.dp.xsb."
							.length());
				session.getPolicySnapshot().setServiceId(serviceId);
				logger.info("serviceId for jobsession id/name "
						+ session.getId() + "/" + session.getName()
						+ " has been set to " + serviceId);
				try {
					jobsessionDAO.update(session);
				} catch (Exception e) {
					// Will not handle exception
				}
			}

		}
	}

	/**
	 * Guarded by its own flag. The same setDisplayNameForJobs pass also runs under a second flag
	 * in upgradeJobsWithAutoGeneratedJobDisplayName, so when both flags are unset it runs twice in
	 * one executeStep.
	 */
	private void upgradeJobNamesRemovingDefault() {

		logger.info("Checking if Endeavour jobs have display name without default...");

		// Get status from ConfigDB
		GlobalConfigDTO globalConfig = productConfigDAO
				.getGlobalConfig();

		if (globalConfig.jobsRemovedFromDisplayNameDefault()) {
			logger.info("Endeavour jobs are already been updated to display name without default");
		} else {
			setDisplayNameForJobs();
			globalConfig.setJobsRemovedFromDisplayNameDefault(true);
		}

		// Update status in ConfigDB
		productConfigDAO.updateGlobalConfig(globalConfig);

	}

	/**
	 * Matches each job's trimmed service id against the policy type names, ignoring case. On a
	 * match it copies that type's display name into the job's display, policy and job names, and
	 * into the display and job names of all its sessions. Only jobs of type catalog are changed.
	 * If the JSON file is missing nothing happens. If it fails to parse, the list stays empty, no
	 * name matches and no job is touched.
	 */
	private void setDisplayNameForJobs() {

		logger.info("Updating Endeavour job display name to remove default");

		// Relative path, so it resolves against the process working directory.
		String policyTypesJsonPath = "repository/usr/com.melrotra.dp.xsb.api.endeavour.policy.policytype.json";
		File f = new java.io.File(policyTypesJsonPath);

		if (f.exists()) {
			PolicyType policyTypeFromJson[] = new PolicyType[0];
			List<PolicyType> policyTypes = new ArrayList<PolicyType>();
			ObjectMapper mapper = new ObjectMapper();
			try {
				policyTypeFromJson = mapper.readValue(f, PolicyType[].class);
				for (PolicyType policyType : policyTypeFromJson) {
					policyTypes.add(policyType);
				}
			} catch (JsonParseException e) {
				e.printStackTrace();

			} catch (JsonMappingException e) {

				e.printStackTrace();
			} catch (IOException e) {

				e.printStackTrace();
			}

			List<EndeavourJobDTO> jobList = endeavourJobDAO.listAll();
			for (EndeavourJobDTO job : jobList) {
				if (job.getServiceId() != null) {
					String serviceId = job.getServiceId();
					serviceId = trimServiceId(serviceId);
					String displayName = "";
					for (PolicyType policyType : policyTypes) {
						// The first matching type wins. A type whose display name is null or empty
						// leaves the job unchanged because of the check below.
						if (serviceId.equalsIgnoreCase(policyType.getName())) {
							displayName = policyType.getDisplayName();
							break;
						}
					}
					if (displayName != null && !displayName.isEmpty()) {
						// update job
						try {
							// A fresh DTO carries only the three names set through the update
							// calls and is written by job id.
							EndeavourJobDTO update = new EndeavourJobDTO();
							// A job with no type throws here and is skipped by the catch below,
							// like any other failed update.
							if (job.getType().equals("catalog")) {
								update.updateDisplayName(displayName);
								update.updatePolicyName(displayName);
								update.updateJobName(displayName);
								endeavourJobDAO.update(job.getId(), update);

								// update jobsessions
								JobsessionDTO jobsession = new JobsessionDTO();
								jobsession.updateDisplayName(displayName);
								jobsession.updateJobName(displayName);
								// Sessions are selected by the job id string, so every session of
								// the job gets the new names.
								jobsessionDAO.updateJobsession(
										job.getId().toString(), jobsession);

								logger.info("displayName for job id/name "
										+ job.getId() + "/" + job.getName()
										+ " has been set to " + displayName);
							}
						} catch (Exception e) {
							// Will not handle exception
						}
					}
				}

			}
		}

	}

	/**
	 * Same display-name pass as upgradeJobNamesRemovingDefault, recorded under a separate flag.
	 */
	private void upgradeJobsWithAutoGeneratedJobDisplayName() {

		logger.info("Checking if Endeavour auto generated jobs need to update display name...");

		// Get status from ConfigDB
		GlobalConfigDTO globalConfig = productConfigDAO
				.getGlobalConfig();

		if (globalConfig.jobsUpgradedWithAutoGeneratedJobDisplayName()) {
			logger.info("Endeavour auto generated jobs are already updated the display name");
		} else {
			setDisplayNameForJobs();
			globalConfig.setJobsUpgradedWithAutoGeneratedJobDisplayName(true);
		}

		// Update status in ConfigDB
		productConfigDAO.updateGlobalConfig(globalConfig);

	}
	
	private void upgradeJobsWithHasCatalog() {
		logger.info("Checking if jobs need to be upgraded to contain HasCatalog flag information...");

		// Get status from ConfigDB
		GlobalConfigDTO globalConfig = productConfigDAO
				.getGlobalConfig();

		if (globalConfig.jobsUpgradedWithHasCatalog()) {
			logger.info("Endeavour jobs are already upgraded to contain HasCatalog flag information");
		} else {
			setHasCatalogForJobs();
			globalConfig.setJobsUpgradedWithHasCatalog(true);
		}

		// Update status in ConfigDB
		productConfigDAO.updateGlobalConfig(globalConfig);
	}
	
	/**
	 * Sets the HasCatalog flag to false on every session of every job, looking the sessions up per
	 * job id. A failed session update is logged and the loop continues.
	 */
	private void setHasCatalogForJobs() {
		logger.info("Upgrading job sessions HasCatalog flag");
		
		List<EndeavourJobDTO> jobList = endeavourJobDAO.listAll();
		for (EndeavourJobDTO job : jobList) {
			List<JobsessionDTO> sessionList = jobsessionDAO.getAllJobsessions(job.getId().toString());
			for (JobsessionDTO session :sessionList) {
				try {
					JobsessionDTO upd = new JobsessionDTO();
					upd.updateHasCatalog(false);
					jobsessionDAO.updateJobsession(session.getSessionId(), 0L, upd);
				}catch (Exception e) {
					logger.info("Fail to update HasCatalog flag for job session " + session.getSessionId());
				}
			}
		}
	}
	
	/**
	 * Only the flag handling lives here; the work is done by the session updater.
	 */
	private void upgradeJobsWithHasCatalogFlagAndRetention() {
		logger.info("Checking if job sessions need to be upgraded to retentoin information...");

		// Get status from ConfigDB
		GlobalConfigDTO globalConfig = productConfigDAO
				.getGlobalConfig();

		if (globalConfig.jobsUpgradedWithHasCatalogFlagAndRetention()) {
			logger.info("Job sessions are already upgraded to retention information");
		} else {
			setHasCatalogFlagAndRetentionForJobs();
			globalConfig.setJobsUpgradedWithHasCatalogFlagAndRetention(true);
		}

		// Update status in ConfigDB
		productConfigDAO.updateGlobalConfig(globalConfig);
	}
	
	/**
	 * Whatever the session updater throws is not caught here, so it leaves executeStep before the
	 * flag is set, and the pass runs again next time.
	 */
	private void setHasCatalogFlagAndRetentionForJobs() {
		logger.info("Upgrading job sessions retention information");
		jobSessionUpdater.updateJobSessionCatalogInfo();
	}
	
	/**
	 * Upserts one JOB/DISPLAYNAME constant per entry in the policy type file on every run, so
	 * edits to the file reach the constants at the next upgrade. A missing file or a parse failure
	 * writes no constant.
	 */
	private void upgradePolicyTypes() {
		
		logger.info("Updating policy types...");
		
		String policyTypesJsonPath = "repository/usr/com.melrotra.dp.xsb.api.endeavour.policy.policytype.json";
		File f = new java.io.File(policyTypesJsonPath);

		if (f.exists()) {
			
			PolicyType policyTypeFromJson[] = new PolicyType[0];
			List<PolicyType> policyTypes = new ArrayList<PolicyType>();
			ObjectMapper mapper = new ObjectMapper();
			try {
				policyTypeFromJson = mapper.readValue(f, PolicyType[].class);
				for (PolicyType policyType : policyTypeFromJson) {
					policyTypes.add(policyType);
				}
			} catch (JsonParseException e) {
				e.printStackTrace();

			} catch (JsonMappingException e) {

				e.printStackTrace();
			} catch (IOException e) {

				e.printStackTrace();
			}
			
			for (PolicyType policyType : policyTypes) {
				insertJobDisplayNameConstant(policyType.getId(), policyType.getName(), policyType.getDisplayName(), policyType.getDescription());
			}
		}				
	}
	
	/**
	 * The policy type id must parse as a long, because it becomes the constant's id. The existing
	 * constant's UUID is read first and copied onto the new DTO, so the upsert carries the same
	 * UUID. When the read fails, uuid stays null. A non-numeric id fails both Long.valueOf calls,
	 * and only the second failure is logged.
	 */
	private void insertJobDisplayNameConstant(String id, String name, String value, String description) {
		String uuid = null;
		
		try {
			ConstantDTO dto = constantDAO.read(Long.valueOf(id));
			uuid = dto.getUUID();
		} catch (Exception e) {
			//no such constant
		}
		
		try {
			ConstantDTO dto = new ConstantDTO();
			dto.setUUID(uuid);
			dto.setId(Long.valueOf(id));
			dto.setType(ConstantType.JOB.toString());
			dto.setName(ConstantName.DISPLAYNAME.toString());
			dto.setConstantName(name);
			dto.setValue(value);
			dto.setComment(description);
			constantDAO.upsert(dto);
		} catch (Exception e) {
			logger.info("Fail to update job display name for " + name);
			e.printStackTrace();
		}
	}
	
	/**
	 * Loads every .properties file in repository/usr/messages whose name has at least two
	 * underscores, taking the language and country from the last two underscore-separated parts.
	 * For messages_en_us.properties, the country is the text between the last underscore and the
	 * last dot, us. The language is the part after the last underscore of messages_en, en. The
	 * file is then handed on as en_us.
	 */
	private void upgradeLogMessages() {
		String srcDir = "repository/usr/messages";
		String validfile = ".properties";
		File src = new java.io.File(srcDir);
		if (src.exists() && src.isDirectory()) {
			String files[] = src.list();
			for (String file : files) {
				// With fewer than two underscores, the name part before the last underscore would
				// contain none, and substring(-1) below would throw.
				if (file.endsWith(validfile) && countUnderscore(file) >= 2) {
					//get country
					String country = file.substring(file.lastIndexOf("_"), file.lastIndexOf("."));
					if (country != null) {
						country = country.replace("_", "");
					}
					
					//get language
					String sub = file.substring(0, file.lastIndexOf("_"));
					String lang = sub.substring(sub.lastIndexOf("_"));
					if (lang != null) {
						lang = lang.replace("_", "");
					}					
					updateLogMessagesFromFile(srcDir + "/" + file, file, lang + "_" + country);
				}
			}	
		}
	}
	
	/**
	 * Counts underscore characters; used only to require both a language and a country part in the
	 * file name.
	 */
	private int countUnderscore(String s) {
		int count = 0;
		char c = '_';
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) == c)
				count++;
		}
		
		return count;
	}
	/**
	 * Reads one properties file as UTF-8 and upserts one log message per non-blank key for the
	 * given language. Language types that are not LogMessageLangType constants are skipped after a
	 * debug log. A key ending in _DETAIL or _detail fills the detail text of its base key, and any
	 * other key fills the message text.
	 */
	private void updateLogMessagesFromFile(String filePath, String fileName, String langType) {
		InputStream input = null;
		boolean supportedLangType = true;
		boolean isDetail = false;
		String detailUC = "_DETAIL";
		String detailLC = "_detail";
		Properties prop = new Properties();

		// Uppercasing turns en_us into EN_US to match the enum constant names. A null langType
		// makes valueOf throw below and is treated as unsupported.
		if (langType != null) {
			//make sure it is capitalized
			langType = langType.toUpperCase();
		}

		// check languageType
		try {
			LogMessageLangType.valueOf(langType);
		} catch (Exception e) {
			logger.debug("Language type " + langType + " not supported");
			supportedLangType = false;
		}

		if (!supportedLangType)
			return;

		logger.info("Updating messages from file: " + fileName);
		try {
			// Indexes are ensured per language before any write. The name index is unique, so each
			// key has at most one record per language.
			logMessageDAO.ensureUniqueIndex(langType, INDEX_NAME);
			
			logMessageDAO.ensureIndex(langType, INDEX_MESSAGEID);
			logMessageDAO.ensureIndex(langType, INDEX_CATEGORY);
			input = new FileInputStream(filePath);
			prop.load(new InputStreamReader(input, "UTF-8"));
	
			// Properties iteration order is unspecified, so a key and its _DETAIL key can come in
			// either order. Because each line merges with the stored record, both texts end up on
			// the one record either way.
			for (Enumeration<?> e = prop.propertyNames(); e.hasMoreElements();) {
				String name = (String) e.nextElement();
				String value = prop.getProperty(name);
	
				if (name != null && name.trim().length() > 0 && value != null && value.trim().length() > 0) {
					name = name.trim(); // trim name
	
					String key = null;
					String messageId = null;
					isDetail = false;
					
					// The uppercase suffix is checked first: job.start_DETAIL gives the key
					// job.start with isDetail set.
					if (name.endsWith(detailUC)) {
						key = name.substring(0, name.lastIndexOf(detailUC));
						
						isDetail = true;
					} else if (name.endsWith(detailLC)) {
						key = name.substring(0, name.lastIndexOf(detailLC));
	
						isDetail = true;
					} else {
						key = name;
						
					}
					LogMessageDTO dto = null;
					if (key != null) {
						try {
							// A failed read leaves dto null, so the message is built from this
							// line alone.
							dto = logMessageDAO.readByName(langType, key);		
						} catch (Exception ex) {
							//skip
							logger.info(ex.toString());
						}
					}
					
					//deal with message id
					value = value.trim();
					// The value must start with a left bracket and be longer than 8 characters,
					// and its first right bracket must sit at least 6 positions later; the
					// bracketed part must also begin with the prefix. For "<CTGX0001> Done",
					// indRight is 9, messageId becomes CTGX0001, and the stored text becomes Done
					// after trimming. With no right bracket, indRight is -1, the difference is
					// negative, and the value is kept whole.
					int indLeft = value.indexOf(LEFT_BRACKET);
					if (value.indexOf(LEFT_BRACKET) == 0 && value.length() > 8) {
						int indRight = value.indexOf(RIGHT_BRACKET);
						if (indRight - indLeft >= 6) {
							String subStr = value.substring(indLeft, indRight + 1);		
							subStr = subStr.trim();
							if (subStr.startsWith(MESSAGEID_PREFIX)) {
								//remove <CTGxxx> from message
								int left = subStr.indexOf(LEFT_BRACKET);
								int right = subStr.indexOf(RIGHT_BRACKET);
								messageId = subStr.substring(left+1, right);
								
								value = value.substring(indRight +1);
							}
						}
					}
	
					// nameKey must be not null
					if (key != null) {
						try {
							// create Log message DTO
							LogMessageDTO msg = new LogMessageDTO();
	
							// Values already stored for this key are carried over first. This line
							// then overwrites only the detail or the message it supplies, and a
							// newly found message id replaces the stored one.
							msg.setName(key);
							if (dto != null) {
								if (dto.getMessageId() != null)
									msg.setMessageId(dto.getMessageId());
								if (dto.getMessage() != null)
									msg.setMessage(dto.getMessage());
								if (dto.getDetail() != null)
									msg.setDetail(dto.getDetail());
							}
							
							if (isDetail) 
								msg.setDetail(value.trim());
							else 
								msg.setMessage(value.trim());
							
							if (messageId != null)
								msg.setMessageId(messageId.trim());
							
							// Per-message failures are logged and skipped. An IOException while
							// opening or loading ends this file, and the stream is closed in the
							// finally block.
							msg.setLangType(LogMessageLangType.valueOf(langType));
							logMessageDAO.upsert(msg);
						} catch (Exception ex) {
							//skip
							logger.info(ex.toString());
						}
					}
				}
			}
		
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}	
	
	/**
	 * Loads every .json file in repository/usr/preferences, relative to the working directory, and
	 * then deletes each stored preference whose nameKey appeared in none of them. When any file
	 * fails to parse, nothing is deleted.
	 */
	private void upgradePreferences() {
		// Reset on each run, so a parse failure from an earlier run does not block deletions now.
		preferenceFileUnreadable = false;
		String srcDir = "repository/usr/preferences";
		String validfile = ".json";
		// count totals the valid preference entries across all files and num counts the .json
		// files; both only feed the closing log line.
		Long count = 0L;
		Integer num = 0;
		
		// Reverse lookups from EN_US message text to message name for types and units, filled
		// before any file is read.
		Map<String,String> typeMap = new HashMap<String, String>();
		Map<String,String> unitMap = new HashMap<String, String>();
		getMessageNames(PREF_TYPE, typeMap);
		getMessageNames(PREF_UNIT, unitMap);
		
		File src = new java.io.File(srcDir);
		if (src.exists() && src.isDirectory()) {
			// add index for preference 
			preferenceDAO.ensureUniqueIndex(INDEX_NAMEKEY);
			preferenceDAO.ensureIndex(INDEX_NAME);
			preferenceDAO.ensureIndex(INDEX_CATEGORY);
			preferenceDAO.ensureIndex(INDEX_TYPE);
			preferenceDAO.ensureIndex(INDEX_SUBTYPE);
			preferenceDAO.ensureIndex(INDEX_UIOPTION);
			
			String files[] = src.list();
			//cache previous preference in memory
			Map<String, PreferenceDTO> existDTOs = new HashMap<String, PreferenceDTO>();
			if (files.length > 0) {
				List<PreferenceDTO> dtos = preferenceDAO.listAll();
				if (dtos != null) {
					for (PreferenceDTO dto : dtos) {
						existDTOs.put(dto.getNameKey(), dto);
					}
				}
			}
			for (String file : files) {
				if (file.endsWith(validfile)) {
					num++;
					count = updatePreferencesFromFile(srcDir + "/" + file, file, count, existDTOs, typeMap, unitMap);				
				}
			}	
			
			//delete removed preferences
			if (existDTOs.size() > 0 && !preferenceFileUnreadable) {
				for (PreferenceDTO dto : existDTOs.values()) {
					preferenceDAO.deleteByNameKey(dto.getNameKey());
				}
			}
		}
		logger.info("Total " + num + " preference files, " + count +" preferences.");
	}
	
	/**
	 * Fills xMap with message text mapped to message name, for EN_US messages whose names match
	 * the prefix pattern. For example, a message pref.type.integer with text Integer yields
	 * Integer to pref.type.integer. Names already seen are skipped. When two names share a text,
	 * the later one stays in the map. A failed query, or a message with null text, stops the
	 * filling and keeps what was added so far.
	 */
	private void getMessageNames(String prefix, Map<String,String> xMap) {
		if (prefix == null)
			return;
		
		List<String> names = new ArrayList<String>();
		LogMessageQueryCriteria crit = new LogMessageQueryCriteria();
		crit.setMatchesPattern(prefix + "*");
		
		try {
			crit.setLangType(LogMessageLangType.EN_US.name());
			List<LogMessageDTO> messages = logMessageDAO.queryLogMessages(crit);
			for (LogMessageDTO message : messages) {
				if (!names.contains(message.getName())) {
					names.add(message.getName());
					xMap.put(message.getMessage().trim(), message.getName().trim());
				}
			}
		} catch(Exception e) {
			// ignore, the map stays as filled so far
		}
	
	}
	
	/**
	 * Parses one file as an array of PreferenceInfo, adds or updates one preference per valid
	 * entry, and returns count plus the number of valid entries. An entry lacking a name, type or
	 * default value is skipped, but its name is still removed from existDTOs, so the stored record
	 * is kept rather than deleted. A parse failure sets preferenceFileUnreadable and nothing from
	 * the file is processed.
	 */
	private Long updatePreferencesFromFile(String filePath, String fileName, Long count, Map<String, PreferenceDTO> existDTOs,
			Map<String,String> typeMap, Map<String,String> unitMap) {
		logger.info("Updating preferences from file: " + fileName);
		
		//for now, we only support en-us
		String langType = LogMessageLangType.EN_US.name();
		
		File f = new File(filePath);
		PreferenceInfo[] prefArray = null;
		
		long counter = count;
		if (f.exists()) {
			ObjectMapper mapper = new ObjectMapper();
			try {
				prefArray = mapper.readValue(f, PreferenceInfo[].class);
			} catch (JsonParseException e) {
				preferenceFileUnreadable = true;
				logger.info("Failed to read preferences from file " + fileName + ": " + e.toString());
			} catch (JsonMappingException e) {
				preferenceFileUnreadable = true;
				logger.info("Failed to read preferences from file " + fileName + ": " + e.toString());
			} catch (IOException e) {
				preferenceFileUnreadable = true;
				logger.info("Failed to read preferences from file " + fileName + ": " + e.toString());			
			}
			if (prefArray != null) {
				// compute name
				String name = null;
				for (PreferenceInfo p: prefArray) {
					//make sure it is valid
					if (p.getName() == null || p.getType() == null || p.getDefaultValue() == null) {
						logger.info("Invalid preference informatoin: name=" + p.getName() + ",type=" + p.getType() + ",defaultValue=" + p.getDefaultValue());
						if (p.getName() != null)
							existDTOs.remove(p.getName().trim());
						continue;
					}
					counter++;
					
					name = p.getName().trim();

					String nameKey = name;
					
					PreferenceDTO pref = null;
					boolean existing = false;
					// The entry's trimmed name is its name key. Finding it in existDTOs chooses
					// update over add, and removing it marks the preference as still defined. A
					// second entry with the same name, in this file or a later one, finds nothing
					// and takes the add path.
					pref = existDTOs.get(nameKey);
					if (pref == null)
						pref = new PreferenceDTO();
					else {
						existing = true;
						existDTOs.remove(nameKey);
						
						// Ensures handleExistingPreference can write into the value object of
						// older records that had none.
						if (pref.getValue() == null)
							pref.setValue(new PreferenceValue());
					}
					
					if (existing) {
						handleExistingPreference(pref, p, langType, nameKey, typeMap, unitMap);
						//persist
						try {
							logger.info("Update prefrerence " + pref.getNameKey() 
										+ " with default value: " + pref.getValue().getDefaultValue().toString());
							preferenceDAO.update(pref);
						} catch (Exception ex) {
							logger.error("Failed to update " + pref.getNameKey() + ": " + ex.toString());
						}
					} else {
						handleNewPreference(pref, p, langType, nameKey, typeMap, unitMap);
						//persist
						try {
							logger.info("Add prefrerence " + pref.getNameKey() 
										+ " with default value: " + pref.getValue().getDefaultValue().toString());
							preferenceDAO.add(pref);
						} catch (Exception ex) {
							logger.error("Failed to update " + pref.getNameKey() + ": " + ex.toString());
						}
					}
					
					try {
						// Tags the preference's name message with the preference category, whether
						// or not the save above succeeded.
						logMessageDAO.setMessageCategory(langType, pref.getNameKey(), PREFERENCE);
					} catch (Exception ex) {
						logger.info("Failed to update message category to preference:" + ex.toString());
					}
				}
			}
		}
		
		return counter;
			
	}
	
	/**
	 * Refreshes a stored preference from its JSON entry while keeping a value that may have been
	 * chosen: the stored value is replaced only when it is null. Other fields absent from the JSON
	 * keep their stored values, except isArray, which falls back to false. Display texts are
	 * looked up again, so edited messages take effect.
	 */
	private void handleExistingPreference(PreferenceDTO pref, PreferenceInfo p,
			String langType, String nameKey, 
			Map<String,String> typeMap, Map<String,String> unitMap) {
		PreferenceValue prefValue = pref.getValue();
		
		String typeKey = null;
		
		// compute UI option
		if (p.isUiOption() != null)
			pref.setUiOption(p.isUiOption());
		
		// Name is already set, we only care about Message to display
		setPrefName(pref, langType, nameKey);
		
		// compute category
		if (p.getCategory() != null)
			setPrefCategory(pref, langType, p.getCategory());
		
		// compute subtype
		if (p.getSubtype() != null)
			setPrefSubtype(pref, langType, p.getSubtype());
		
		// format: optional
		if (p.getFormat() != null)
			setPrefFormat(pref.getValue(), langType, p.getFormat());
		
		// type
		if (p.getType() != null) {
			typeKey = setPrefType(pref, langType, p.getType(), typeMap);
		}
		
		// unit: optional
		if (p.getUnit() != null) {
			setPrefUnit(pref.getValue(), p.getUnit(), unitMap);
		}
		
		// array: optional
		if (p.isArray() != null) {
			prefValue.setIsArray(p.isArray());
		} else 
			prefValue.setIsArray(false);

		// value: may not be set during upgrade
		if (p.getValue() != null) {
			if (prefValue.getValue() == null) {//value is not set
				prefValue.setValue(p.getValue());
			}
		}
		// defaultValue: required 
		if (p.getDefaultValue() != null)
			prefValue.setDefaultValue(p.getDefaultValue());
		
		// required: required
		if (p.isRequired() != null) {
			prefValue.setRequired(p.isRequired());
		}
		
		// readonly: required
		if (p.isReadOnly() != null) {
			prefValue.setReadOnly(p.isReadOnly());
		}
		
		// Min value: optional
		if (p.getMinimum() != null)
			prefValue.setMinimum(p.getMinimum());
		
		// max value: optional
		if (p.getMaximum() != null)
			prefValue.setMaximum(p.getMaximum());

		// version: required
		if (p.getVersion() != null)
			pref.setVersion(p.getVersion());		
		
		//process integer, double, float, long and list
		processPrefValue(prefValue, p, langType, typeKey);						
	}	
	
	/**
	 * Builds a new preference from the JSON entry. The id is cleared, category and subtype default
	 * to general and misc (also written back into p), and required and readOnly default to false.
	 * Value, minimum and maximum are copied even when null.
	 */
	private void handleNewPreference(PreferenceDTO pref, PreferenceInfo p,
			String langType, String nameKey, 
			Map<String,String> typeMap, Map<String,String> unitMap) {
		PreferenceValue prefValue = pref.getValue();
		
		String typeKey = null;
		pref.setId(null); // reset
		
		// compute UI option
		if (p.isUiOption() != null)
			pref.setUiOption(p.isUiOption());
		
		// Key: required
		pref.setNameKey(nameKey);

		// Name: required
		setPrefName(pref, langType, nameKey);
		
		// compute category
		if (p.getCategory() == null)
			p.setCategory(PREF_CATEGORY_GENERAL);
		setPrefCategory(pref, langType, p.getCategory());
		
		// compute subtype: required
		if (p.getSubtype() == null)
			p.setSubtype(PREF_SUBTYPE_MISC);
		setPrefSubtype(pref, langType, p.getSubtype());
		
		// format: optional
		if (p.getFormat() != null)
			setPrefFormat(pref.getValue(), langType, p.getFormat());
		
		// type: required
		if (p.getType() != null)
			typeKey = setPrefType(pref, langType, p.getType(), typeMap);
		
		// unit: optional
		if (p.getUnit() != null)
			setPrefUnit(pref.getValue(), p.getUnit(), unitMap);
		
		// array: required
		if (p.isArray() != null)
			prefValue.setIsArray(p.isArray());
		else 
			prefValue.setIsArray(false);
		
		// value: required
		prefValue.setValue(p.getValue());
		
		// defaultValue: required 
		prefValue.setDefaultValue(p.getDefaultValue());
		
		// required: required
		if (p.isRequired() != null)
			prefValue.setRequired(p.isRequired());
		else
			prefValue.setRequired(false);
		
		// readonly: required
		if (p.isReadOnly() != null)
			prefValue.setReadOnly(p.isReadOnly());
		else
			prefValue.setReadOnly(false);
		
		// Min value: optional
		prefValue.setMinimum(p.getMinimum());
		
		// max value: optional
		prefValue.setMaximum(p.getMaximum());
		
		// version: required
		pref.setVersion(p.getVersion());	
		
		//process integer, double, float, long and list
		processPrefValue(prefValue, p, langType, typeKey);						
	}
	
	/**
	 * For number types, clamps the default value into the minimum-to-maximum range by parsing
	 * their string forms as doubles, and stores the original minimum or maximum object when the
	 * default is out of range. For example, a default of 150 with a maximum of 100 becomes 100,
	 * and a default of 0 with a minimum of 1 becomes 1. Both checks use the original default, so
	 * when min exceeds max and the default lies outside both, the max check runs last and wins.
	 */
	private void processPrefValue(PreferenceValue prefValue, PreferenceInfo p,
			String langType, String typeKey) {
		String defStr = null;
		String minStr = null;
		String maxStr = null;
		
		//get default, min and max values
		Object defaultValue = prefValue.getDefaultValue();
		if (defaultValue != null)
			defStr = defaultValue.toString();
		
		//min value
		Object minValue = prefValue.getMinimum();
		if (minValue != null)
			minStr = minValue.toString();
		
		//max value
		Object maxValue = prefValue.getMaximum();
		if (maxValue != null)
			maxStr = maxValue.toString();
		
		if (typeKey != null) {
			if (typeKey.compareToIgnoreCase(PREF_TYPE_INTEGER) == 0 
					|| typeKey.compareToIgnoreCase(PREF_TYPE_LONG) == 0 
					|| typeKey.compareToIgnoreCase(PREF_TYPE_FLOAT) == 0 
					|| typeKey.compareToIgnoreCase(PREF_TYPE_DOUBLE) == 0) {
				Double minVal;
				if (minStr != null) {
					// Non-numeric text for the minimum, maximum or default makes Double.valueOf
					// throw NumberFormatException, which this method does not catch.
					minVal = Double.valueOf(minStr);
					if (defStr != null) {
						Double defVal = Double.valueOf(defStr);
						if (defVal < minVal) {  //use minimum value
							prefValue.setDefaultValue(minValue);
						}
					}
				}
				
				Double maxVal;
				if (maxStr != null) {
					maxVal = Double.valueOf(maxStr);
					if (defStr != null) {
						Double defVal = Double.valueOf(defStr);
						if (defVal > maxVal) {  //use maximum value
							prefValue.setDefaultValue(maxValue);
						}
					}
				}						
			} else if (typeKey.equalsIgnoreCase(PREF_TYPE_LIST)) {
				//deal with value types, first list option
				List<PreferenceOptionValue> values = p.getValues();
				if (values != null) {
					List<PreferenceOptionValue> options = new ArrayList<PreferenceOptionValue>();
					
					// iterate the list
					for (PreferenceOptionValue value : values) {					
						// The option's display name is the message named pref.option plus the
						// option, if present; otherwise the message for the value's name key;
						// otherwise the option text itself.
						PreferenceOptionValue prefOptionValue = new PreferenceOptionValue();
						
						String optStr = value.getOption().trim();
						prefOptionValue.setOption(optStr);
						//set option name as option value
						prefOptionValue.setOptionName(optStr);
						
						boolean setValueNameAsOptionName = false;
						try {
							//get option description
							LogMessageDTO msg = logMessageDAO.readByName(langType, "pref.option." + optStr);
							prefOptionValue.setOptionName(msg.getMessage().trim());
						} catch (Exception e) {
							//skip
							setValueNameAsOptionName = true;
						}
						
						//now deal with value name
						if (value.getName() != null) {
							String name = value.getName().trim();
							prefOptionValue.setNameKey(name);
							
							//set value name
							prefOptionValue.setName(name);
							
							//get display name
							try {
								LogMessageDTO msg = logMessageDAO.readByName(langType, name);
								String trimmedMsg = msg.getMessage().trim();
								prefOptionValue.setName(trimmedMsg);
								if (setValueNameAsOptionName)
									prefOptionValue.setOptionName(trimmedMsg);
							} catch (Exception e) {
								// keep the name key as name
							}
						}
						
						//add to list
						options.add(prefOptionValue);
					}
					// When the list yields no options, the stored values stay as they were.
					if (!options.isEmpty())
						prefValue.setValues(options);
				}
			}
		}
	}
	
	/**
	 * Stores the key as the name first, so a missing message still leaves a usable name, then
	 * replaces it with the trimmed text of the message of the same name.
	 */
	private void setPrefName(PreferenceDTO pref, String langType, String nameKey) {
		
		pref.setName(nameKey);
		try {
			LogMessageDTO msg = logMessageDAO.readByName(langType, nameKey);
			pref.setName(msg.getMessage().trim());
		} catch (Exception ex) {
			logger.info("Failed to read name for preference " + nameKey);
		}
	}
	
	/**
	 * Callers pass non-null text, since trim would throw on null. The key stays in categoryKey and
	 * the display text comes from the message, with the key as fallback.
	 */
	private void setPrefCategory(PreferenceDTO pref, String langType, String category) {
		category = category.trim();
		pref.setCategoryKey(category);
		pref.setCategory(category);
		try {
			LogMessageDTO msg = logMessageDAO.readByName(langType, category);
			pref.setCategory(msg.getMessage().trim());
		} catch (Exception ex) {
			logger.info("Failed to read category " + category);
		}
	}

	/**
	 * Same pattern as the category: the key is kept, and the display text is taken from the
	 * message when one exists.
	 */
	private void setPrefSubtype(PreferenceDTO pref, String langType, String subtype) {
		subtype = subtype.trim();
		pref.setSubtypeKey(subtype);
		pref.setSubtype(subtype);
		try {
			LogMessageDTO msg = logMessageDAO.readByName(langType, subtype);
			pref.setSubtype(msg.getMessage().trim());
		} catch (Exception ex) {
			logger.info("Failed to read subtype " + subtype);
		}
	}
	
	/**
	 * Same pattern for the value's format key and display text.
	 */
	private void setPrefFormat(PreferenceValue prefValue, String langType, String format) {
		format = format.trim();
		prefValue.setFormatKey(format);
		prefValue.setFormat(format);
		try {
			LogMessageDTO msg = logMessageDAO.readByName(langType, format);
			prefValue.setFormat(msg.getMessage().trim());
		} catch (Exception ex) {
			logger.info("Failed to read format " + format);
		}
	}
	
	/**
	 * Stores the trimmed type text as both the display text and the key on the preference and on
	 * its value, then maps it through typeMap to a message name. Only when that succeeds are the
	 * key fields replaced and the key returned. For example, with Integer mapped to
	 * pref.type.integer, the type " Integer " returns pref.type.integer. A null return makes
	 * processPrefValue skip type handling.
	 */
	private String setPrefType(PreferenceDTO pref, String langType, String type, Map<String,String> typeMap) {
		type = type.trim();
		pref.setPrefType(type);
		pref.setPrefTypeKey(type);
		pref.getValue().setType(type);
		pref.getValue().setTypeKey(type);
		
		try {
			String key = typeMap.get(type);
			if (key == null)
				return null;
			
			pref.setPrefTypeKey(key);
			pref.getValue().setTypeKey(key);
			
			return key;
		} catch (Exception ex) {
			logger.info("Failed to get preference type " + type);
		}
		
		return null;
	}

	/**
	 * The unit text stays as the display text, and the key is replaced by the message name when
	 * the text is found in unitMap.
	 */
	private void setPrefUnit(PreferenceValue prefValue, String unit, Map<String,String> unitMap) {
		unit = unit.trim();
		prefValue.setUnit(unit); //use unit key as display name
		prefValue.setUnitKey(unit);
		try {
			String key = unitMap.get(unit);
			if (key != null)
				prefValue.setUnitKey(key);
		} catch (Exception e) {
			//keep current value
		}
		
	}

	/**
	 * The only candidate is the host name from HostUtils.getRmqServerHost; if that is null,
	 * nothing changes. Otherwise the default becomes that host, and the options list is replaced
	 * by that single entry. The current value is kept only when it already equals the host.
	 */
	private void upgradeSppServerHost() {
		PreferenceDTO ipPref = null;
		try {
			// A missing record is logged, and the method then does nothing more.
			ipPref = preferenceDAO.readByNameKey(PREF_GENERAL_SPPSERVERIP_KEY);
		} catch (XSBRecordDoesNotExistException e) {
			logger.error("caught XSBRecordDoesNotExistException retrieving " + PREF_GENERAL_SPPSERVERIP_KEY);
		}
		if (ipPref != null) {
			try {
				Set<String> localIps = new HashSet<String>();
				String sppHost = HostUtils.getRmqServerHost();
				if (sppHost != null) {
					logger.info("setting hostname in global param = " + sppHost);
					localIps.add(sppHost);
				}
				if (!localIps.isEmpty()) {
					PreferenceValue ipPrefValue = ipPref.getValue();
					String configedIP = null;
					try {
						// A stored value that is not a String makes the cast fail, leaving
						// configedIP null so that it gets replaced.
						configedIP = (String) ipPrefValue.getValue();
					} catch (Exception e) {
						// keep null
					}
					
					PreferenceDTO update = new PreferenceDTO();
					String firstVal = localIps.iterator().next();
					ipPrefValue.setDefaultValue(firstVal);
					if (configedIP == null || configedIP.isEmpty() || !localIps.contains(configedIP)) {
						configedIP = firstVal;
						ipPrefValue.setValue(configedIP);
					}
					
					List<PreferenceOptionValue> values = new ArrayList<PreferenceOptionValue>();
					for (String localIp : localIps) {
						PreferenceOptionValue optVal = new PreferenceOptionValue();
						optVal.setOption(localIp);
						optVal.setOptionName(localIp);
						values.add(optVal);
					}
					ipPrefValue.setValues(values);
					update.updateValue(ipPrefValue);
					preferenceDAO.update(PREF_GENERAL_SPPSERVERIP_KEY, update );
				}
			} catch (Exception e) {
				// keep current value
			}
		}		
	}

	/**
	 * Collects the IPv4 addresses of interfaces that are up, not loopback and not named with the
	 * container-network prefixes below, skipping link-local addresses. The stored value is kept
	 * when it is still one of those addresses and is replaced otherwise, and the options list is
	 * rebuilt from all of them. If no address is found, or anything throws, the record is left
	 * unchanged.
	 */
	private void upgradeSppServerIp() {
		PreferenceDTO ipPref = null;
		try {
			ipPref = preferenceDAO.readByNameKey(PREF_GENERAL_SPPSERVERIP_KEY);
		} catch (XSBRecordDoesNotExistException e) {
			logger.error("caught XSBRecordDoesNotExistException retrieving " + PREF_GENERAL_SPPSERVERIP_KEY);
		}
		if (ipPref != null) {
			try {
				Set<String> localIps = new HashSet<String>();
				for (Enumeration<NetworkInterface> netInt_iter = NetworkInterface.getNetworkInterfaces();
						netInt_iter.hasMoreElements(); ) {
					NetworkInterface netInt = netInt_iter.nextElement();
					if (netInt.getName().startsWith("cni") || netInt.getName().startsWith("flannel") || 
							netInt.getName().startsWith("veth") || netInt.getName().startsWith("docker")) {
						continue;
					}
					if (netInt.isLoopback() || !netInt.isUp()) {
						continue;
					}
					for (Enumeration<InetAddress> addr_iter = netInt.getInetAddresses(); addr_iter.hasMoreElements(); ) {
						InetAddress addr = addr_iter.nextElement();
						if (addr.isLinkLocalAddress())
							continue;
						if (addr instanceof Inet4Address) {
							localIps.add(addr.getHostAddress());
						}
					}
				}
				if (!localIps.isEmpty()) {
					PreferenceValue ipPrefValue = ipPref.getValue();
					String configedIP = null;
					try {
						configedIP = (String) ipPrefValue.getValue();
					} catch (Exception e) {
						// keep null
					}
					
					PreferenceDTO update = new PreferenceDTO();
					// HashSet iteration order is unspecified, so with several addresses it is not
					// fixed which one becomes the default and the replacement value.
					String firstVal = localIps.iterator().next();
					ipPrefValue.setDefaultValue(firstVal);
					if (configedIP == null || configedIP.isEmpty() || !localIps.contains(configedIP)) {
						configedIP = firstVal;
						ipPrefValue.setValue(configedIP);
					}
					
					List<PreferenceOptionValue> values = new ArrayList<PreferenceOptionValue>();
					for (String localIp : localIps) {
						PreferenceOptionValue optVal = new PreferenceOptionValue();
						optVal.setOption(localIp);
						optVal.setOptionName(localIp);
						values.add(optVal);
					}
					ipPrefValue.setValues(values);
					update.updateValue(ipPrefValue);
					preferenceDAO.update(PREF_GENERAL_SPPSERVERIP_KEY, update );
				}
			} catch (Exception e) {
				// keep current value
			}
		}		
	}
	/**
	 * Guarded by its own flag like the other job upgrades; the config is written back either way.
	 */
	private void checkAndSetSystemJobFlag() {
		logger.info("Checking if jobs need to update System Job flag...");

		// Get status from ConfigDB
		GlobalConfigDTO globalConfig = productConfigDAO
				.getGlobalConfig();

		if (globalConfig.jobsUpgradedWithSystemJobFlag()) {
			logger.info("Jobs are already updated the System Job flag");
		} else {
			setSystemJobFlag();
			globalConfig.setJobsUpgradedWithSystemJobFlag(true);
		}

		// Update status in ConfigDB
		productConfigDAO.updateGlobalConfig(globalConfig);		
	}
	
	/**
	 * Collects the ids of system policies as strings, then writes isSystemJob on every job. It is
	 * true when the job's policy id equals one of those strings and false otherwise, so any
	 * earlier value is overwritten. Failed job updates are skipped.
	 */
	private void setSystemJobFlag() {
		logger.info("Upgrading System Job flag");
		List<String> idList = new ArrayList<String>();
		List<EndeavourPolicyDTO> policyList = endeavourPolicyDAO.listAll();
		for (EndeavourPolicyDTO policy : policyList) {
			if (policy.isSystemPolicy())
				idList.add(policy.getId().toString());
		}
		List<EndeavourJobDTO> jobList = endeavourJobDAO.listAll();
		for (EndeavourJobDTO job :jobList) {
			boolean isSystemJob = false;
			if (idList.contains(job.getPolicyId())) { //system job
				isSystemJob = true;
			}
			try {
				EndeavourJobDTO update = new EndeavourJobDTO();
				update.updateIsSystemJob(isSystemJob);
				endeavourJobDAO.update(job.getId(), update);
			}catch (Exception e) {
				// Will not handle exception
			}
		}
	}	
}
