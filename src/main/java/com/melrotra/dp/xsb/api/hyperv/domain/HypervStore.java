/*
 * Maps Hyperv domain objects to and from stored HypervDTO records and wraps the DAO's create,
 * read, update, delete and list calls. Lookups by string id parse the id to a long and go through
 * readFromDB, which turns a missing record into HypervDoesNotExistException. Writes go through
 * convertToDTO, which loads the stored record first when the id is set, so an update reads before
 * it writes. Reads go through convertFromDTO, which also turns the stored "additional_info"
 * property into "sysinfo" entries. The site helpers check sites through the site DAO.
 */
package com.melrotra.dp.xsb.api.hyperv.domain;

import com.melrotra.dp.xsb.commons.ResourceProperties;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.hypervprovider.exception.HypervDefaultSiteDoesNotExistException;
import com.melrotra.dp.xsb.hypervprovider.exception.HypervSiteDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dao.HypervDAO;
import com.melrotra.dp.xsb.persistence.dao.SiteDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dto.HypervDTO;
import com.melrotra.dp.xsb.persistence.dto.SiteDTO;
import com.melrotra.dp.xsb.service.commons.security.AuthorizationLib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class HypervStore {
	private final static Logger logger = LoggerFactory.getLogger(HypervStore.class);
	private static final String SYSINFO = "sysinfo";

	@Autowired
	private HypervDAO hypervDAO;
	@Autowired
	private EnumMessageSource logMessages;
	private static final Locale LOCALE = XSBEnv.getLogLocale();
	@Autowired
	private AuthorizationLib authorizationLib;

	@Autowired
	private SiteDAO siteDAO;

	/**
	 * When the id is null, convertToDTO starts from an empty DTO, so only the fields it copies are
	 * set on the new record.
	 */
	public Hyperv create(Hyperv hyperv) {	
		final HypervDTO dto = convertToDTO(hyperv);
		// The DAO's generated key is cast to Long. The record is then read back, so the result
		// reflects what was stored, including the new id.
		Long id = hypervDAO.create(dto);
		return read(id.toString());
	}

	public void update(Hyperv hyperv) {
		final HypervDTO dto = convertToDTO(hyperv);
		// convertToDTO has already loaded the stored row for a set id, so DTO fields it does not
		// copy keep their stored values here.
		hypervDAO.update(dto);
	}

	/**
	 * A non-numeric id throws NumberFormatException from Long.parseLong. An unknown numeric id
	 * throws HypervDoesNotExistException.
	 */
	public Hyperv read(String id) {
		HypervDTO dto = readFromDB(id);
		return convertFromDTO(dto);
	}

	public void delete(String id) {
		try {
			// A non-numeric id throws NumberFormatException unwrapped. Only a missing record
			// becomes HypervDoesNotExistException.
			hypervDAO.delete(Long.parseLong(id));
		} catch (XSBRecordDoesNotExistException e) {
			String msg = "id (" + id.toString() + ")";
			final HypervDoesNotExistException ex = new HypervDoesNotExistException(msg, e);
			throw ex;
		}
	}
	/**
	 * Keeps the DAO's order and builds each element through convertFromDTO, so each one carries
	 * its sysinfo map. An empty DAO list gives an empty result.
	 */
	public List<Hyperv> listAll(){
		List<Hyperv> hypervs = new ArrayList<Hyperv>();
		List<HypervDTO> dtos = hypervDAO.listAll();
		for (HypervDTO dto : dtos) {
			Hyperv hyperv = convertFromDTO(dto);
			hypervs.add(hyperv);
		}
		return hypervs;
	}

	public ResourceProperties getPropertiesAsObject(Hyperv hyperv) {
		String hypervId = hyperv.getId();
		// A Hyperv without an id, or with null or empty stored properties, yields an empty
		// ResourceProperties.
		if (hypervId != null) {
			final HypervDTO dto = readFromDB(hypervId);
			String properties = dto.getProperties();
			if (properties != null && properties.length() != 0) {
				return ResourceProperties.deserializeFromJSONString(properties);
			}
		}
		return new ResourceProperties();
	}

	public void setPropertiesAsObject(Hyperv hyperv, ResourceProperties resProps) {
		String hypervId = hyperv.getId();
		// Without an id, nothing is stored and no error is raised. Otherwise the whole stored
		// properties JSON is replaced.
		if (hypervId != null) {
			// The record is re-read here, so other fields set on the passed Hyperv are ignored.
			// Only the properties column changes.
			final HypervDTO dto = readFromDB(hypervId);
			String properties = resProps.serializeAsJSON();
			dto.setProperties(properties);
			hypervDAO.update(dto);
		}
	}

	/**
	 * Delegates to the Long overload. A parse failure is not caught and escapes as
	 * NumberFormatException.
	 */
	private HypervDTO readFromDB(String id) {
		HypervDTO dto;
		dto = readFromDB(Long.parseLong(id));
		return dto;
	}

	private HypervDTO readFromDB(Long id) {
		HypervDTO dto = null;
		try {
			dto = hypervDAO.read(id);
		} catch (XSBRecordDoesNotExistException e) {
			String msg = "id (" + id.toString() + ")";
			final HypervDoesNotExistException ex = new HypervDoesNotExistException(msg, e);
			throw ex;
		}
		return dto;
	}

	private Hyperv convertFromDTO(HypervDTO dto) {
		Hyperv hyperv = new Hyperv();
		hyperv.setComment(dto.getComment());
		hyperv.setHostAddress(dto.getHostAddress());
		hyperv.setId(String.valueOf(dto.getId()));
		hyperv.setName(dto.getName());
		hyperv.setPortNumber(dto.getPortNumber());
		hyperv.setSslConnection(dto.isSSLConnection());
		hyperv.setUsername(dto.getUserName());
		hyperv.setPassword(dto.getPassword());
		hyperv.setAuthScheme(dto.getAuthScheme());
		hyperv.setVersion(dto.getVersion());

		Map<String, Object> properties = getNodeProperties(dto);
		hyperv.setProperties(properties);
		hyperv.setUniqueId(dto.getHostId());
		// The raw JSON is kept next to the derived map because convertToDTO writes propertiesJson
		// back. An unchanged object therefore keeps its stored properties on update.
		hyperv.setPropertiesJson(dto.getProperties());
		hyperv.setSiteId(dto.getSiteId());
		return hyperv;
	}

	private HypervDTO convertToDTO(Hyperv hyperv) {
		// An existing record is loaded first, so DTO fields not copied below keep their stored
		// values. An unknown id throws HypervDoesNotExistException.
		HypervDTO dto = null;
		if (hyperv.getId() == null) {
			dto = new HypervDTO();
		} else {
			// A non-numeric id throws NumberFormatException before any DAO call.
			dto = readFromDB(Long.parseLong(hyperv.getId()));
		}
		dto.setName(hyperv.getName());
		dto.setHostAddress(hyperv.getHostAddress());
		dto.setComment(hyperv.getComment());
		dto.setPortNumber(hyperv.getPortNumber());
		dto.setSSLConnection(hyperv.getSslConnection());
		dto.setUserName(hyperv.getUsername());
		dto.setPassword(hyperv.getPassword());
		dto.setAuthScheme(hyperv.getAuthScheme());
		dto.setVersion(hyperv.getVersion());
		dto.setHostId(hyperv.getUniqueId());
		// This overwrites the properties loaded above with whatever the Hyperv holds. A null
		// propertiesJson replaces the stored value.
		dto.setProperties(hyperv.getPropertiesJson());
		dto.setSiteId(hyperv.getSiteId());
		return dto;
	}

	// Maps each "additional_info" entry to a "sysinfo<CleanedKey>" property
	private Map<String, Object> getNodeProperties(HypervDTO dto) {
		Map<String, Object> map = new HashMap<>();
		Map<String, String> resProps = (Map<String, String>) dto.retrievePropertiesAsObject().getProperty("additional_info");
		if (resProps != null) {
			for (Map.Entry<String, String> entry : resProps.entrySet()) {
				String key = entry.getKey();
				String value = entry.getValue();
				// Example: the key "CPU Model" strips to "CPUModel" and lowercases to "cpumodel".
				// The next lines uppercase its first character, so the map key becomes
				// "sysinfoCpumodel".
				String keyCleaned = key.replaceAll("[^a-zA-Z0-9]", "").toLowerCase(Locale.ENGLISH);
				String keyCleanedFirstCharUpper = keyCleaned.substring(0, 1).toUpperCase(Locale.ENGLISH);
				Clazz clazz = new Clazz();
				clazz.key = key;
				clazz.value = value;
				// Different keys that clean to the same name collide here, and the entry put last
				// replaces the earlier one.
				map.put(SYSINFO + keyCleanedFirstCharUpper + keyCleaned.substring(1), clazz);
			}
		}
		return map;
	}
	/**
	 * Keeps the original key next to its value, since the map key is the cleaned name.
	 */
	static class Clazz{
		private String key;
		private String value;
		public String getKey() {
			return key;
		}
		public void setKey(String key) {
			this.key = key;
		}
		public String getValue() {
			return value;
		}
		public void setValue(String value) {
			this.value = value;
		}
	}
	/**
	 * Returns normally only if the site row exists. A null or non-numeric id makes Long.parseLong
	 * throw NumberFormatException, which is reported the same way as a missing site, with siteId
	 * as the message parameter.
	 */
	public void verifySite(String siteId) {
		try {
			siteDAO.read(Long.parseLong(siteId));
		} catch (XSBRecordDoesNotExistException | NumberFormatException e) {
			final HypervSiteDoesNotExistException ex = new HypervSiteDoesNotExistException(e.getMessage(), e);
			ex.setParams(new String[] { siteId });
			throw ex;
		}
	}
	/**
	 * Uses the same lookup and error mapping as verifySite, but returns the site's name.
	 */
	public String getSiteName(String siteId) {
		SiteDTO site;
		try {
			site = siteDAO.read(Long.parseLong(siteId));
			return site.getSiteName();
		} catch (XSBRecordDoesNotExistException | NumberFormatException e) {
			final HypervSiteDoesNotExistException ex = new HypervSiteDoesNotExistException(e.getMessage(), e);
			ex.setParams(new String[] { siteId });
			throw ex;
		}
	}
	/**
	 * The first site flagged true wins, and a null flag counts as not default. If no site is
	 * flagged, this throws.
	 */
	public String getDefaultSiteId(){
		List<SiteDTO> dtos = siteDAO.listAll();
		for(SiteDTO dto : dtos){
			if(dto.getDefaultSite() != null && dto.getDefaultSite() == true)
				return String.valueOf(dto.getId());
		}
		throw new HypervDefaultSiteDoesNotExistException("");
	}

}
