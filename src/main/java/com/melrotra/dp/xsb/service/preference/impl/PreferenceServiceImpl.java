/*
 * A Spring service, made anew for each injection, that reads and writes preferences through
 * PreferenceDAO and looks up log message text through LogMessageDAO. The constructor hands the
 * session manager and exception translator to the base class, and Spring then injects the DAOs
 * through setters and fields. Before update stores a preference, it runs a side effect for two
 * keys. The addresses key writes its value to a whitelist file. The server IP key flags every VADP
 * record for a forced update. upsert and update log a failure and rethrow it, while the read
 * helpers getValue, getType, getUnit and the log message lookups swallow any exception and return
 * null.
 */
package com.melrotra.dp.xsb.service.preference.impl;

import com.melrotra.dp.xsb.persistence.dao.LogMessageDAO;
import com.melrotra.dp.xsb.persistence.dao.PreferenceDAO;
import com.melrotra.dp.xsb.persistence.dao.VadpDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordAlreadyExistException;
import com.melrotra.dp.xsb.persistence.dto.AggregationDTO;
import com.melrotra.dp.xsb.persistence.dto.LogMessageDTO;
import com.melrotra.dp.xsb.persistence.dto.LogMessageLangType;
import com.melrotra.dp.xsb.persistence.dto.PreferenceDTO;
import com.melrotra.dp.xsb.persistence.dto.PreferenceSearchCriteria;
import com.melrotra.dp.xsb.persistence.dto.PreferenceValue;
import com.melrotra.dp.xsb.persistence.dto.VadpDTO;
import com.melrotra.dp.xsb.service.commons.ExceptionTranslator;
import com.melrotra.dp.xsb.service.commons.XSBBaseServiceImpl;
import com.melrotra.dp.xsb.service.preference.PreferenceService;
import com.melrotra.dp.xsb.sessionmanager.SessionManager;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("preferenceService")
@Scope("prototype")
public class PreferenceServiceImpl extends XSBBaseServiceImpl implements PreferenceService {

	private static final Logger logger = LoggerFactory.getLogger(PreferenceServiceImpl.class);
	/**
	 * update compares the incoming key with these two exact strings to pick a side effect; any
	 * other key is stored with no side effect.
	 */
	private static final String PREF_GENERAL_SPPADDRESSES_KEY = "pref.general.sppaddresses";
	private static final String PREF_GENERAL_SPPIP_KEY = "pref.general.sppserverip";
	
	private PreferenceDAO preferenceDAO;
	private LogMessageDAO logMessageDAO;

	/**
	 * Path of the file that exportToWhileListFile overwrites; the text after the colon is used
	 * when the property is not set.
	 */
	@Autowired
	@Value("${spp.cors.whitelistfile:/opt/ECX/spp/config/cors-whitelist.csv}")
	private String whiteListFile;

	@Autowired
	private VadpDAO vadpDao;

	/**
	 * The DAOs are set by setter and field injection only after construction, so they must not be
	 * used here.
	 */
	public PreferenceServiceImpl(SessionManager sessionManager, ExceptionTranslator excTranslator) {
		initialize(sessionManager, excTranslator);
	}

	@Autowired
	public void setPreferenceDAO(PreferenceDAO preferenceDAO) {
		this.preferenceDAO = preferenceDAO;
	}

	@Autowired
	public void setLogMessageDAO(LogMessageDAO logMessageDAO) {
		this.logMessageDAO = logMessageDAO;
	}

	@Override
	public void upsert(PreferenceDTO preference) {
		// Failures are logged and passed on to the caller.
		try {
			preferenceDAO.upsert(preference);
		} catch (Exception e) {
			logger.info("Failed to upsert preference: " + preference);
			throw e;
		}

	}

	@Override
	public PreferenceDTO add(PreferenceDTO preference) {
		boolean found;
		try {
			// The read serves only as an existence probe: a normal return means the key is taken
			// and add is refused, and any exception counts as absent.
			preferenceDAO.readByNameKey(preference.getNameKey());
			found = true;
		} catch (Exception e) {
			found = false;
		}
		if (found) {
			throw new XSBRecordAlreadyExistException();
		}
		return preferenceDAO.add(preference);
	}

	@Override
	public PreferenceDTO update(String preferenceKey, PreferenceDTO update) {
		try {
			logger.info("update preference key: " + preferenceKey);
			// Side effects run before the stored update. If one of them throws, the update is
			// skipped and the failure passed on. The whitelist file is already rewritten even if
			// the DAO update then fails.
			if (PREF_GENERAL_SPPADDRESSES_KEY.equals(preferenceKey)) {
				// The file is written before the DAO update, so a failed update still leaves the
				// new value on disk.
				exportToWhileListFile(update);
			} else if (PREF_GENERAL_SPPIP_KEY.equals(preferenceKey)) {
				markVapdsForAutoUpdate();			
			}
			// Any failure here or above is logged and passed on to the caller.
			return preferenceDAO.update(preferenceKey, update);				
		} catch (Exception e) {
			logger.info("Failed to update preference: " + preferenceKey);
			throw e;
		}
	}

	// Writes the preference value (or its default) to the CORS whitelist file.
	private void exportToWhileListFile(PreferenceDTO dto) {
		logger.info("Saving data to file: " + whiteListFile);
		// A null or empty path skips the export and returns without error.
		if (null != whiteListFile && !whiteListFile.isEmpty()) 
		{
			String value = null;
			PreferenceValue prefValue = dto.getValue();
			if (prefValue != null) {
				// The stored value is cast to String and falls back to the default when null; for
				// example, a null value with a default present writes the default. If both are
				// null, nothing is written.
				value = (String) prefValue.getValue();
				if (value == null) {
					value = (String) prefValue.getDefaultValue();
				}
			}
			if(null != value) {
				Path path = Paths.get(whiteListFile);

				// With no open options, newBufferedWriter creates or truncates the file, so the
				// whole file becomes this single value plus a line break.
				try (BufferedWriter writer = Files.newBufferedWriter(path)) {
					writer.write(value);
					writer.newLine();
				} catch (IOException e) {
					// Write errors are only printed and never thrown, so update still goes on to
					// store the preference.
					e.printStackTrace();
				}
			}
		}
	}

	@Deprecated
	private void markVapdsForAutoUpdate() {
		logger.info("Change to SPP IP preference detected: Will auto-update all VADPs on next reboot.");
		// VADPs are saved one at a time, so an exception partway leaves the earlier records
		// flagged and the later ones not; the exception then reaches update, which rethrows it.
		List<VadpDTO> vadps = vadpDao.listAll();
		for (VadpDTO dto : vadps) {
			dto.setForceUpdateOnNextAutoUpdate(true);
			vadpDao.update(dto);
			logger.info("VADP \"" + dto.getDisplayName() + "\" marked for auto-update due to change in SPP IP preference.");
		}
		logger.info("Completed marking of VADPs for auto-update.");
	}

	@Override
	public PreferenceDTO get(String preferenceKey) {
		return preferenceDAO.readByNameKey(preferenceKey);
	}

	@Override
	public Object getValue(String preferenceKey) {
		Object value = null;
		String str = "Preference<<" + preferenceKey + ">>";
		PreferenceDTO dto;
		String name = null;
		try {
			// A missing record or any DAO error lands in the empty catch, so the caller receives
			// null.
			dto = preferenceDAO.readByNameKey(preferenceKey);
			name = dto.getName();
			PreferenceValue prefValue = dto.getValue();
			if (prefValue != null) {
				value = prefValue.getValue();
				if (value == null) {
					value = prefValue.getDefaultValue();
				}
			}
		} catch (Exception e) {
		}
		
		// The value is logged only when a record with a non-null name was read, so failed lookups
		// produce no log line.
		if (name != null) {
			logger.info(str + value);
		}
		
		return value;
	}

	@Override
	public String getType(String preferenceKey) {
		String type = null;
		String str = "Preference<<" + preferenceKey + ">>type:";
		PreferenceDTO dto;
		try {
			// As with getValue, any lookup failure yields null; the log line then ends with a bare
			// colon instead of the type.
			dto = preferenceDAO.readByNameKey(preferenceKey);
			PreferenceValue prefValue = dto.getValue();
			if (prefValue != null) {
				type = prefValue.getType();
			}
		} catch (Exception e) {
		}
		if (type == null) {
			logger.info(str + ":");
		} else {
			logger.info(str + type);
		}
		return type;
	}

	@Override
	public String getUnit(String preferenceKey) {
		String unit = null;
		String str = "Preference<<" + preferenceKey + ">>unit:";
		PreferenceDTO dto;
		try {
			// Same pattern as getType, applied to the unit field.
			dto = preferenceDAO.readByNameKey(preferenceKey);
			PreferenceValue prefValue = dto.getValue();
			if (prefValue != null) {
				unit = prefValue.getUnit();
			}
		} catch (Exception e) {
		}
		if (unit == null) {
			logger.info(str + ":");
		} else {
			logger.info(str + unit);
		}
		return unit;
	}

	@Override
	public List<PreferenceDTO> list() {
		return preferenceDAO.listAll();
	}

	@Override
	public void delete(String preferenceKey) {
		preferenceDAO.deleteByNameKey(preferenceKey);
	}

	@Override
	public AggregationDTO aggregate(String filter, String group, String op, String sort, Long skipCount, Long recordCount) {

		return preferenceDAO.aggregate(filter,group,op,sort,skipCount,recordCount);

	}
	
	@Override
	public List<PreferenceDTO> search(PreferenceSearchCriteria searchCriteria) {

		return preferenceDAO.searchPreferences(searchCriteria);
	}

	@Override
	public LogMessageDTO getLogMessage(String messageName) {
		// Passing null selects the default language in the two-argument overload.
		return getLogMessage(null, messageName);
	}

	@Override
	public LogMessageDTO getLogMessage(String langType, String messageName) {
		// A null name returns null without touching the DAO, and a null language falls back to the
		// EN_US constant's name.
		if (messageName == null) {
			return null;
		}
		if (langType == null) {
			langType = LogMessageLangType.EN_US.name();
		}
		LogMessageDTO dto = null;
		try {
			dto = logMessageDAO.readByName(langType, messageName);
		} catch (Exception e) {
		}
		return dto;
	}

	@Override
	public String getLogMessageRes(String messageName) {
		// Passing null selects the default language in the two-argument overload.
		return getLogMessageRes(null, messageName);
	}

	@Override
	public String getLogMessageRes(String langType, String messageName) {
		if (messageName == null) {
			return null;
		}
		if (langType == null) {
			langType = LogMessageLangType.EN_US.name();
		}
		String message = null;
		try {
			LogMessageDTO dto = logMessageDAO.readByName(langType, messageName);
			// If readByName returns null, calling getMessage throws, and the empty catch turns
			// that into a null result.
			message = dto.getMessage();
		} catch (Exception e) {
		}
		return message;
	}
}
