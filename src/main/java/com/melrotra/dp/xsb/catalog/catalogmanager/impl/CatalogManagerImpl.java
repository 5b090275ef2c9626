/*
 * Keeps catalog records through a DAO and hands out one operations provider per catalog, each
 * backed by a MongoDB connection. At startup, init groups flat property keys such as "<name>.host"
 * into one connection configuration per name, and the "catalog" prefix is renamed to "default".
 * getMongoOpByName resolves a name to its configuration, falling back to the default entry, then
 * builds a MongoTemplate on first use and caches it in mongoOpList. getCatalogProvider reads the
 * catalog record, wraps the Mongo operations in a provider chosen by catalog type, and caches some
 * providers in catalogList, which delete clears. The DAO, message source, listener, encryption
 * helper and properties are injected through setters; properties must be set before init runs.
 */
package com.melrotra.dp.xsb.catalog.catalogmanager.impl;

import com.mongodb.MongoClientSettings;
import com.mongodb.MongoCredential;
import com.mongodb.ServerAddress;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.melrotra.dp.xsb.catalog.catalogmanager.CatalogManager;
import com.melrotra.dp.xsb.catalog.catalogmanager.CatalogMongoOperationConfiguration;
import com.melrotra.dp.xsb.catalog.catalogmanager.CatalogOperations;
import com.melrotra.dp.xsb.catalog.catalogmanager.CatalogStats;
import com.melrotra.dp.xsb.catalog.catalogmanager.impl.messages.LogMessages;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.encryption.EncryptedPropertyOverrideConfigurer;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.persistence.dao.CatalogDAO;
import com.melrotra.dp.xsb.persistence.dto.CatalogDTO;
import com.melrotra.dp.xsb.persistence.dto.CatalogStatsDTO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.PostConstruct;

import org.bson.BsonInt64;
import org.bson.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.MessageSource;
import org.springframework.data.mongodb.core.MongoOperations;
import org.springframework.data.mongodb.core.MongoTemplate;

public class CatalogManagerImpl implements CatalogManager {

	private static final Logger logger = LoggerFactory.getLogger(CatalogManagerImpl.class);
	
	/**
	 * Connection name used as the fallback for any catalog without its own configuration; property
	 * keys prefixed "catalog" are stored under it.
	 */
	public static final String DEFAULT = "default";
	public static final String CATALOG = "catalog";
	/**
	 * Property key suffixes; the text before the suffix is the connection name, so "archive.port"
	 * sets the port of connection "archive".
	 */
	public static final String HOST = ".host";
	public static final String PORT = ".port";
	public static final String DATABASENAME = ".databaseName";
	public static final String USERNAME = ".username";
	public static final String PASSWORD = ".password";
	public static final String REPORTSUSERNAME = ".reportsUsername";
	public static final String REPORTSPASSWORD = ".reportsPassword";
	/**
	 * Hold the catalog DAO to operate XSB system catalog information like catalog
	 * inventory, versions and Jobs information.
	 */
	private CatalogDAO catalogDAO = null;

	/**
	 * Resource bundle used to return locale sensitive Strings as per the 
	 * Locale setup in XSBEnv
	 */
	private MessageSource msgRes;
	
	private FileStorageListener listener;
	
	private EncryptedPropertyOverrideConfigurer epoc;
	
	private Map<String,Object> properties;
	
	/**
	 * Provider cache keyed by catalog name; read and written only inside the synchronized blocks
	 * of delete and getCatalogProvider.
	 */
	private Map<String,CatalogOperations> catalogList = new Hashtable<String,CatalogOperations>();
	
	/**
	 * Connection configurations keyed by connection name, filled by init; lookups compare keys
	 * case-insensitively by scanning every entry.
	 */
	private Map<String, CatalogMongoOperationConfiguration>  configs = new ConcurrentHashMap<>();
	
	/**
	 * MongoTemplate cache keyed by connection name; the "default" entry is shared by every name
	 * that falls back to the default configuration.
	 */
	private Map<String,MongoOperations> mongoOpList = new Hashtable<String,MongoOperations>();
	
	public EncryptedPropertyOverrideConfigurer getEpoc() {
		return epoc;
	}

	public void setEpoc(EncryptedPropertyOverrideConfigurer epoc) {
		this.epoc = epoc;
	}

	public Map<String, Object> getProperties() {
		return properties;
	}

	public void setProperties(Map<String, Object> properties) {
		this.properties = properties;
	}
	
	/**
	 * Finds the configuration whose name matches case-insensitively and sets its host, or appends
	 * a new one, so the separate keys of one name merge into a single object whatever order they
	 * arrive in. The six update methods below follow the same pattern.
	 */
	void updateHost(List<CatalogMongoOperationConfiguration> cList,String name, String host) {
		for (CatalogMongoOperationConfiguration c : cList) {
			if (c.getName().equalsIgnoreCase(name)) {
				c.setHost(host);
				return;
			}
		}
		CatalogMongoOperationConfiguration config = new CatalogMongoOperationConfiguration();
		config.setName(name);
		config.setHost(host);
		cList.add(config);
	}
	
	/**
	 * Integer.valueOf throws NumberFormatException for a non-numeric port; init catches it, and
	 * the scan stops there.
	 */
	void updatePort(List<CatalogMongoOperationConfiguration> cList,String name, String port) {
		for (CatalogMongoOperationConfiguration c : cList) {
			if (c.getName().equalsIgnoreCase(name)) {
				c.setPort(Integer.valueOf(port));
				return;
			}
		}
		CatalogMongoOperationConfiguration config = new CatalogMongoOperationConfiguration();
		config.setName(name);
		config.setPort(Integer.valueOf(port));
		cList.add(config);
	}
	
	void updateDatabase(List<CatalogMongoOperationConfiguration> cList,String name, String database) {
		for (CatalogMongoOperationConfiguration c : cList) {
			if (c.getName().equalsIgnoreCase(name)) {
				c.setDatabaseName(database);
				return;
			}
		}
		CatalogMongoOperationConfiguration config = new CatalogMongoOperationConfiguration();
		config.setName(name);
		config.setDatabaseName(database);
		cList.add(config);
	}
	
	void updateUserName(List<CatalogMongoOperationConfiguration> cList,String name, String user) {
		for (CatalogMongoOperationConfiguration c : cList) {
			if (c.getName().equalsIgnoreCase(name)) {
				c.setUsername(user);
				return;
			}
		}
		CatalogMongoOperationConfiguration config = new CatalogMongoOperationConfiguration();
		config.setName(name);
		config.setUsername(user);
		cList.add(config);
	}
	
	void updatePassword(List<CatalogMongoOperationConfiguration> cList,String name, String password) {
		for (CatalogMongoOperationConfiguration c : cList) {
			if (c.getName().equalsIgnoreCase(name)) {
				c.setPassword(password);
				return;
			}
		}
		CatalogMongoOperationConfiguration config = new CatalogMongoOperationConfiguration();
		config.setName(name);
		config.setPassword(password);
		cList.add(config);
	}
	
	void updateReportsUserName(List<CatalogMongoOperationConfiguration> cList,String name, String user) {
		for (CatalogMongoOperationConfiguration c : cList) {
			if (c.getName().equalsIgnoreCase(name)) {
				c.setReportsUsername(user);
				return;
			}
		}
		CatalogMongoOperationConfiguration config = new CatalogMongoOperationConfiguration();
		config.setName(name);
		config.setReportsUsername(user);
		cList.add(config);
	}
	
	void updateReportsPassword(List<CatalogMongoOperationConfiguration> cList,String name, String password) {
		for (CatalogMongoOperationConfiguration c : cList) {
			if (c.getName().equalsIgnoreCase(name)) {
				c.setReportsPassword(password);
				return;
			}
		}
		CatalogMongoOperationConfiguration config = new CatalogMongoOperationConfiguration();
		config.setName(name);
		config.setReportsPassword(password);
		cList.add(config);
	}
	
	@PostConstruct
	public void init() {
		logger.debug("Initialize catalog Mongo Operations");
		// Configurations collect here during the scan and are copied into configs only after it
		// ends.
		List<CatalogMongoOperationConfiguration> cList = new ArrayList<>();
		// With no properties configs stays empty, so getMongoOpByName returns null for every name.
		if(properties!=null) {
			String name="";
			String value="";
			int index = 0;
			try {
				Iterator<Map.Entry<String, Object>> iter = properties.entrySet().iterator();
				while(iter.hasNext()) {
					Map.Entry<String, Object> entry = iter.next();
					if(entry!=null) {
						index=0;
						// The suffixes are tested in order and the first one found wins. indexOf
						// must be above zero, so a key that starts with the suffix, such as
						// ".host", has no name and is ignored. Example: "catalog.host" gives index
						// 7, name "catalog", stored as "default".
						if((index=entry.getKey().indexOf(HOST))>0) {
							name = entry.getKey().substring(0, index);
							if (name.equalsIgnoreCase(CATALOG))
								name = DEFAULT;
							// The cast throws ClassCastException for a non-String value; like any
							// exception here it ends the whole scan.
							value = (String)entry.getValue();
							updateHost(cList,name,value);
						} else if((index=entry.getKey().indexOf(PORT))>0) {
							name = entry.getKey().substring(0, index);
							if (name.equalsIgnoreCase(CATALOG))
								name = DEFAULT;
							value = (String)entry.getValue();
							updatePort(cList,name,value);
						} else if((index=entry.getKey().indexOf(DATABASENAME))>0) {
							name = entry.getKey().substring(0, index);
							if (name.equalsIgnoreCase(CATALOG))
								name = DEFAULT;
							value = (String)entry.getValue();
							updateDatabase(cList,name,value);
						} else if((index=entry.getKey().indexOf(USERNAME))>0) {
							name = entry.getKey().substring(0, index);
							if (name.equalsIgnoreCase(CATALOG))
								name = DEFAULT;
							value = (String)entry.getValue();
							updateUserName(cList,name,value);
						} else if((index=entry.getKey().indexOf(PASSWORD))>0) {
							name = entry.getKey().substring(0, index);
							if (name.equalsIgnoreCase(CATALOG))
								name = DEFAULT;
							value = (String)entry.getValue();
							updatePassword(cList,name,value);
						} else if((index=entry.getKey().indexOf(REPORTSUSERNAME))>0) {
							name = entry.getKey().substring(0, index);
							if (name.equalsIgnoreCase(CATALOG))
								name = DEFAULT;
							value = (String)entry.getValue();
							updateReportsUserName(cList,name,value);
						} else if((index=entry.getKey().indexOf(REPORTSPASSWORD))>0) {
							name = entry.getKey().substring(0, index);
							if (name.equalsIgnoreCase(CATALOG))
								name = DEFAULT;
							value = (String)entry.getValue();
							updateReportsPassword(cList,name,value);
						}
					}
				}
			} catch (Exception e) {
				// The exception ends the loop, so the remaining keys are skipped, while
				// configurations merged before it are still registered below.
				logger.info("Failure to initialize catalog MongoDB Operations");
			}
			for(CatalogMongoOperationConfiguration c:cList) {
				logger.info("Register MongoDB Client for " + c.getName() + " (Host=" + c.getHost() + ", Port=" + c.getPort() + ")");
				configs.put(c.getName(), c);
			}
		}
	}
	
	public void add(CatalogDTO catalog) {
		catalogDAO.create(catalog);
	}

	public CatalogDTO get(String catalogName) {
		return catalogDAO.readByName(catalogName);
	}

	public void update(CatalogDTO catalog) {
		catalogDAO.update(catalog);
	}

	public void delete(String catalogName) {
		// Uses the same lock as getCatalogProvider, so removing a cached provider cannot
		// interleave with its check-then-put.
		synchronized (this) {
			catalogDAO.deleteByName(catalogName);
			if (catalogList.containsKey(catalogName))
				catalogList.remove(catalogName);
		}
	}

	public List<CatalogDTO> listAll() {
		return catalogDAO.listAll();
	}

	/**
	 * First pass: an exact case-insensitive match on name wins, and the default configuration is
	 * remembered along the way. Example: with configs {default, archive}, "archive" selects
	 * archive with useDefault false; "other" selects default with useDefault true; with no default
	 * and no match the result is null.
	 */
	public MongoOperations getMongoOpByName(String name) {
		boolean useDefault = false;
		CatalogMongoOperationConfiguration config = null,defconfig = null;
		Iterator<Map.Entry<String, CatalogMongoOperationConfiguration>> iter = configs.entrySet().iterator();
		while(iter.hasNext()) {
			Map.Entry<String, CatalogMongoOperationConfiguration> entry = iter.next();
			if(entry!=null) {
				if (entry.getKey().equalsIgnoreCase(name)) {
					config = entry.getValue();
					if (entry.getKey().equalsIgnoreCase(DEFAULT))
						useDefault = true;
				} else if (entry.getKey().equalsIgnoreCase(DEFAULT))
					defconfig = entry.getValue();
			}
		}
		if (config == null) {
			config = defconfig;
			useDefault = true;
		}
		if (config==null)
			return null;
		// Cache lookup: names that use the default configuration get the "default" template, and
		// others get the template cached under their own name.
		Iterator<Map.Entry<String, MongoOperations>> it = mongoOpList.entrySet().iterator();
		while(it.hasNext()) {
			Map.Entry<String, MongoOperations> mongoEntry = it.next();
			if(mongoEntry!=null) {
				if ((useDefault) && (mongoEntry.getKey().equalsIgnoreCase(DEFAULT))) {
					logger.debug("Use default MongoDB operations for " + name);
					return mongoEntry.getValue();
				} else if (mongoEntry.getKey().equalsIgnoreCase(name)) {
					logger.debug("Use existing MongoDB operations for " + name);
					return mongoEntry.getValue();
				}
			}
		}
		// No cached template, so a client is built: password decrypted through epoc, SSL disabled,
		// one server address, and credentials checked against the configured database. The
		// template is cached under opName, so later calls for the same name, or any name using the
		// default, reuse it.
		String host = config.getHost();
		int port = config.getPort();
		try
		{
			String opName = name;
			if (useDefault)
				opName = DEFAULT;
			logger.info("Initialize MongoDB Client for " + opName + " (Host=" + config.getHost() + ", Port=" + config.getPort() + ")");
			String user = config.getUsername();
			String pwd = epoc.decrypt(config.getPassword());
			String database = config.getDatabaseName();
			if (config == null)
				return null;
			MongoCredential credential = MongoCredential.createCredential(user, database, pwd.toCharArray());
			MongoClientSettings settings = MongoClientSettings.builder().credential(credential).applyToSslSettings(builder -> builder.enabled(false))
				.applyToClusterSettings(builder -> builder.hosts(Arrays.asList(new ServerAddress(host, port)))).build();
			MongoClient mon = MongoClients.create(settings);
			MongoTemplate mt = new MongoTemplate(mon, database);
			mongoOpList.put(opName, mt);
			return mt;
		}
		catch(Exception e)
		{
			// Any failure while building the client prints the stack trace and returns null, which
			// callers receive as their operations object.
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Reads the catalog record on every call, including cache hits, so a name with no record
	 * always throws. VERSIONS and GENERIC catalogs get a VersionBasedCatalogOperation that is
	 * cached; JOBINSTANCE catalogs get a new InstanceBasedCatalogOperation on each call, which is
	 * not cached.
	 */
	public CatalogOperations getCatalogProvider(String name) {
		synchronized (this) {
			CatalogDTO catalogDTO = get(name);
			CatalogOperations provider = null;
			if (catalogDTO != null) {
				logger.debug("Get catalog provider for " + name);
				if (catalogList.containsKey(name)) {
					provider = catalogList.get(name);
					logger.debug("Use existing MongoDB operations for " + name);
				} else {
					// op is null when neither a matching nor a default configuration exists, and
					// it is passed to the provider as is.
					MongoOperations op = getMongoOpByName(name);
					if ((catalogDTO.getCatalogType() == CatalogDTO.CatalogType.VERSIONS) || (catalogDTO.getCatalogType() == CatalogDTO.CatalogType.GENERIC)) {
						provider = new VersionBasedCatalogOperation(name, catalogDTO, op);
						((CatalogOperationBase) provider).setMsgRes(msgRes);
						((CatalogOperationBase) provider).setListener(listener);
						catalogList.put(name, provider);
					} else if (catalogDTO.getCatalogType() == CatalogDTO.CatalogType.JOBINSTANCE) {
						provider = new InstanceBasedCatalogOperation(name, catalogDTO, op);
						((CatalogOperationBase) provider).setMsgRes(msgRes);
						((CatalogOperationBase) provider).setListener(listener);
					}
				}
			}
			// Reached for a missing record or a catalog type without a provider; the localized
			// INVALID_CATALOG_NAME message is logged and thrown.
			if (provider == null) {
				String msg = msgRes.getMessage(LogMessages.INVALID_CATALOG_NAME.name(),
						new Object[] { name }, XSBEnv.getLogLocale());
				logger.error(msg);
				throw new XSBException(msg);
			}
			return provider;
		}
	}

	public CatalogDAO getCatalogDAO() {
		return catalogDAO;
	}

	public void setCatalogDAO(CatalogDAO catalogDAO) {
		this.catalogDAO = catalogDAO;
	}

	public CatalogStats getCatalogStats(String catalogName) {
		// Unknown catalog names propagate the XSBException from getCatalogProvider.
		CatalogOperations catalogOp = getCatalogProvider(catalogName);
		return catalogOp.getCatalogStats();
	}

	public CatalogOperations getCatalogProvider(String name,
			Map<String, Object> params) {
		// params is not used; the call is the same as the single-argument form.
		return getCatalogProvider(name);
	}

	public void setMsgRes(MessageSource msgRes) {
		this.msgRes = msgRes;
	}

	public FileStorageListener getListener() {
		return listener;
	}

	public void setListener(FileStorageListener listener) {
		this.listener = listener;
	}

	@Override
	public CatalogStatsDTO getStatistics() {
		// Fields are set one by one, so a failure partway returns the DTO with only the earlier
		// fields filled, and the exception is swallowed. Example: if "collections" is absent, the
		// null cast fails on longValue and every field keeps its initial value.
		CatalogStatsDTO dto = new CatalogStatsDTO();
		try {
			// Statistics always come from the default connection, whatever catalogs exist.
			MongoOperations mongoOps = getMongoOpByName(DEFAULT);
			if (mongoOps!=null) {
				// Sends the dbStats command as a JSON document with a 64-bit value of 1.
				Document cmdResult = mongoOps.executeCommand(new Document("dbStats", new BsonInt64(1L)).toJson());
				dto.setCollectionCount(((Number)cmdResult.get("collections")).longValue());
				dto.setStorageSize(((Number)cmdResult.get("storageSize")).longValue());
				dto.setTotalDataSize(((Number)cmdResult.get("dataSize")).longValue());
				dto.setTotalRecordCnt(((Number)cmdResult.get("objects")).longValue());
				// extentFreeList is optional in the reply; available size is set only when it
				// holds totalSize.
				LinkedHashMap hMap = (LinkedHashMap)cmdResult.get("extentFreeList");	
				if (hMap!=null) {
					if (hMap.containsKey("totalSize")) {
						Number size = (Number)hMap.get("totalSize");
						dto.setAvailableSize(size.longValue());
					}
				}
			}
		}
		catch(Exception e) {
		}
		return dto;
	}

	@Override
	public Long getNextUniqueId(String key) {
		return catalogDAO.getNextUniqueId(key);
	}

	public Map<String,MongoOperations> getMongoOpList() {
		return mongoOpList;
	}

	public void setMongoOpList(Map<String,MongoOperations> mongoOpList) {
		// Replaces the template cache that getMongoOpByName reads from and adds to.
		this.mongoOpList = mongoOpList;
	}

}
