/*
 * Spring configuration that builds the catalog manager bean from the mongodb.* settings and wires
 * in the DAO, message source and a new decryptor. The manager's @PostConstruct init then reads the
 * properties map, so everything is set here before the bean is returned.
 */
package com.melrotra.dp.xsb.catalog.catalogmanager.impl;

import com.melrotra.dp.xsb.commons.encryption.EncryptedPropertyOverrideConfigurer;
import com.melrotra.dp.xsb.persistence.dao.CatalogDAO;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.MessageSource;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * The catalog manager. Its default ("catalog.*") MongoDB is the server of the settings'
 * mongodb.* keys; the password stays encrypted until the manager decrypts it.
 */
@Configuration
public class CatalogManagerConfig {

	@Bean
	public CatalogManagerImpl catalogManager(CatalogDAO catalogDAO, MessageSource messageSource,
			@Value("${mongodb.host}") String host, @Value("${mongodb.port}") String port,
			@Value("${mongodb.databaseName}") String databaseName, @Value("${mongodb.username}") String username,
			@Value("${mongodb.password}") String password) {
		// HashMap order is unspecified, but each update method fills the same "default" config, so
		// key order does not change the result.
		Map<String, Object> properties = new HashMap<>();
		properties.put(CatalogManagerImpl.CATALOG + CatalogManagerImpl.HOST, host);
		properties.put(CatalogManagerImpl.CATALOG + CatalogManagerImpl.PORT, port);
		properties.put(CatalogManagerImpl.CATALOG + CatalogManagerImpl.DATABASENAME, databaseName);
		properties.put(CatalogManagerImpl.CATALOG + CatalogManagerImpl.USERNAME, username);
		// Stored still encrypted; getMongoOpByName decrypts it only when it first builds a client.
		properties.put(CatalogManagerImpl.CATALOG + CatalogManagerImpl.PASSWORD, password);
		CatalogManagerImpl catalogManager = new CatalogManagerImpl();
		catalogManager.setCatalogDAO(catalogDAO);
		catalogManager.setMsgRes(messageSource);
		catalogManager.setEpoc(new EncryptedPropertyOverrideConfigurer());
		catalogManager.setProperties(properties);
		return catalogManager;
	}
}
