package com.melrotra.dp.xsb.reports.common.birt.impl;

import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.reports.common.XSBReportEngineFactory;
import com.melrotra.dp.xsb.reports.common.XSBReportPlatformStartupException;
import com.melrotra.dp.xsb.reports.common.birt.impl.messages.LogMessages;
import com.melrotra.dp.xsb.reports.common.birt.impl.messages.Messages;
import com.melrotra.dp.xsb.service.authentication.AuthService;
import com.melrotra.dp.xsb.service.commons.security.SecurityHelper;

import java.text.MessageFormat;
import java.text.ParseException;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.eclipse.birt.core.exception.BirtException;
import org.eclipse.birt.core.framework.Platform;
import org.eclipse.birt.report.engine.api.EngineConfig;
import org.eclipse.birt.report.engine.api.IReportEngine;
import org.eclipse.birt.report.engine.api.IReportEngineFactory;
import org.eclipse.birt.report.engine.api.IReportRunnable;
import org.eclipse.birt.report.model.api.IResourceLocator;
import org.eclipse.birt.report.model.api.OdaDataSourceHandle;
import org.eclipse.birt.report.model.api.ReportDesignHandle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

/**
 * XSBReportEngineFactoryBirtImpl
 */
public class XSBReportEngineFactoryBirtImpl implements XSBReportEngineFactory {

	private EnumMessageSource messages;
	private Locale locale = Locale.US;

	private static final Logger logger = LoggerFactory.getLogger(XSBReportEngineFactoryBirtImpl.class);
	private static final String RESTBASEURL = "http://{0}:{1}/";
	/**
	 * Matched case-sensitively with endsWith, so "orders_CATALOGDB" selects the catalog database
	 * and "orders_catalogdb" does not.
	 */
	private static final String CATALOG_DATASOURCE_SUFFIX = "_CATALOGDB";


	// Injected properties
	@Autowired @Value("${mongodb.host}")
	private String mongoHostName;
	@Autowired @Value("${mongodb.port}")
	private String mongoPort;
	@Autowired @Value("${mongodb.databaseName}")
	private String mongoDatabaseName;
	@Autowired @Value("${database.driverClassName}")
	private String sqlDriverClassName;
	@Autowired @Value("${database.url}")
	private String sqlUrl;
	@Autowired @Value("${database.reportsUsername}")
    private String sqlUsername;
	/**
	 * Passwords are not property-injected; they stay null until their setters are called.
	 */
	private String sqlPassword;
	@Autowired @Value("${mongodb.reportsUsername}")
    private String mongodbUsername;
	private String mongodbPassword;
	@Autowired @Value("${reports.adhocDriverHome}")
	private String reportsAdhocDriverHome;
	//User Catalog data source
	@Autowired @Value("${catalog.host}")
	private String catalogHostName;
	@Autowired @Value("${catalog.port}")
	private String catalogPort;
	@Autowired @Value("${catalog.databaseName}")
	private String catalogDatabaseName;
	@Autowired @Value("${catalog.reportsUsername}")
	private String catalogUsername;
	private String catalogPassword;

	@Autowired
	private AuthService authService;

	@Autowired
	private SecurityHelper securityHelper;

	@Autowired
	private LoggingResourceLocator loggingResourceLocator;

	/**
	 * setMessages
	 *
	 * @param messages
	 */
	public void setMessages(EnumMessageSource messages) {
		this.messages = messages;
	}

	/**
	 * @return the securityHelper
	 */
	public SecurityHelper getSecurityHelper() {
		return securityHelper;
	}

	/**
	 * @param securityHelper the securityHelper to set
	 */
	public void setSecurityHelper(SecurityHelper securityHelper) {
		this.securityHelper = securityHelper;
	}


	/**
	 * Creates a IReportEngine object.
	 *
	 */
	public IReportEngine createReportEngine() {

		EngineConfig config = new EngineConfig();
		// Lets the BIRT JDBC ODA driver load driver classes from the configured directory.
		config.getAppContext().put("OdaJDBCDriverClassPath", reportsAdhocDriverHome);
		config.setDefaultEmitter("html", "org.eclipse.birt.report.engine.emitter.html");

		// Set the logging resource locator to capture engine activity
		config.setResourceLocator(loggingResourceLocator);

		// start the platform
		try {
			// The platform must be started before createFactoryObject, or there is no factory to
			// create the engine from.
			Platform.startup(config);
		} catch (BirtException e) {
			String message = messages.getMessage(locale, Messages.MSG_REPORTSCOMMON_ERROR_PLATFORM_STARTUP);
			throw new XSBReportPlatformStartupException(message, e);
		}

		// instantiate Report Engine Factory
		IReportEngineFactory factory = (IReportEngineFactory) Platform
				.createFactoryObject("org.eclipse.birt.report.engine.ReportEngineFactory");

		// create the Report Engine
		return factory.createReportEngine(config);
	}

	/**
	 * Creates a IReportEngine object.
	 *
	 */
	public IReportEngine createReportEngine(IResourceLocator resourceLocator) {

		EngineConfig config = new EngineConfig();
		config.getAppContext().put("OdaJDBCDriverClassPath", reportsAdhocDriverHome);
		config.setDefaultEmitter("html", "org.eclipse.birt.report.engine.emitter.html");

		// Set the given resource locator
		config.setResourceLocator(resourceLocator);

		// start the platform
		try {
			Platform.startup(config);
		} catch (BirtException e) {
			String message = messages.getMessage(locale, Messages.MSG_REPORTSCOMMON_ERROR_PLATFORM_STARTUP);
			throw new XSBReportPlatformStartupException(message, e);
		}

		// instantiate Report Engine Factory
		IReportEngineFactory factory = (IReportEngineFactory) Platform
				.createFactoryObject("org.eclipse.birt.report.engine.ReportEngineFactory");

		// create the Report Engine
		return factory.createReportEngine(config);
	}

	/**
	 * Set a report data source credentials.
	 * @param design IReportRunnable of the report to be run.
	 * @param sessionId String session id.
	 */
	public void setReportDataSourceCredentials(IReportRunnable design, String sessionId) {
		// A null locale makes REST data sources use the session user's locale, falling back to
		// Locale.US.
		setReportDataSourceCredentials(design, sessionId, null);
	}

	/**
	 * Set a report data source credentials.
	 * @param design IReportRunnable of the report to be run.
	 * @param sessionId String session id.
	 * @param reportLocale locale for REST data sources, or null to use the session user's locale.
     */
	public void setReportDataSourceCredentials(IReportRunnable design, String sessionId, Locale reportLocale) {
		// Set the ODA properties for the reports
		ReportDesignHandle report = (ReportDesignHandle) design.getDesignHandle();
		List birtDataSources = report.getAllDataSources();

		Iterator iterator = birtDataSources.iterator();
		while (iterator.hasNext()) {
			Object objDataSource = iterator.next();
			// Only ODA data sources carry extension properties; other data sources pass through
			// untouched.
			if (! (objDataSource instanceof OdaDataSourceHandle) )
				continue;
			OdaDataSourceHandle dataSource = (OdaDataSourceHandle) objDataSource;
			// The data in this dataSource can be changed with DataSourceHandle API before running the BIRT report.
			try {

				// JDBC connection in report
				if (dataSource.getExtensionID().equals("org.eclipse.birt.report.data.oda.jdbc")) {
					// These values overwrite whatever connection settings the design file holds,
					// so only the configured database is ever used.
					dataSource.setProperty("odaDriverClass", sqlDriverClassName);
					dataSource.setProperty("odaURL", sqlUrl);
					dataSource.setProperty("odaUser", sqlUsername);
					dataSource.setProperty("odaPassword", sqlPassword);
				}


				// Mongo connection; data sources named with the catalog suffix use the catalog database
				if (dataSource.getExtensionID().equals("org.eclipse.birt.report.data.oda.mongodb")) {

					String dsName = dataSource.getName();
					boolean isCatalogDB = false;

					// A null name counts as non-catalog and gets the main MongoDB settings.
					if ( dsName != null && dsName.endsWith(CATALOG_DATASOURCE_SUFFIX) ){
						String message = messages.getMessage(XSBEnv.getLogLocale(), LogMessages.LOG_CATALOG_DATASOURCE_PROPERTIES);
						logger.info(message);
						isCatalogDB = true;
					}
					else {
						String message = messages.getMessage(XSBEnv.getLogLocale(), LogMessages.LOG_NONCATALOG_DATASOURCE_PROPERTIES);
						logger.info(message);
					}
					dataSource.setProperty("hostName", isCatalogDB ? catalogHostName : mongoHostName);
					dataSource.setProperty("dbName", isCatalogDB ? catalogDatabaseName : mongoDatabaseName);
					dataSource.setProperty("port", isCatalogDB ? catalogPort : mongoPort);
					// Reports must be connected with a different user
					dataSource.setProperty("userName", isCatalogDB ? catalogUsername : mongodbUsername);
					dataSource.setProperty("password", isCatalogDB ? catalogPassword : mongodbPassword);
				}

				// REST data source
				if (dataSource.getExtensionID().equals("com.melrotra.dp.xsb.reports.data.oda.rest")) {
					// Point the base URI host at localhost
					String url = (String) dataSource.getProperty("Base URI");
					if (url != null) {
						MessageFormat mf = new MessageFormat(RESTBASEURL);
						try {
							Object[] objs = null;
							objs = mf.parse(url);
							String ipaddr = (String) objs[0];
							url = url.replaceFirst(ipaddr, "localhost");
							dataSource.setProperty("Base URI", url);
						} catch (ParseException pe) {
							// URI does not match the expected pattern; leave it unchanged
						}

					}
					// Set on every REST data source, even when sessionId is null.
					dataSource.setProperty("Sessionid", sessionId);

					Locale lc = null;
					if(reportLocale != null)
						lc = reportLocale;
					else {
						lc = getOdaLocale();
						// Fall back to the default locale
						if( lc == null)
							lc = Locale.US;
                    }
					// Produces "en-US" for Locale("en", "us"), since Locale upper-cases the
					// country. A locale without a country gives "en-".
					String localeStr = lc.getLanguage()  + "-" + lc.getCountry();
                    logger.info("Report oda locale=" + localeStr);
					dataSource.setProperty("Locale", localeStr);
				}


			} catch (BirtException e) {
				// Any failure while setting properties stops the loop, so later data sources keep
				// their design values.
				String message = messages.getMessage(locale, Messages.MSG_REPORTSCOMMON_ERROR_PLATFORM_STARTUP);
				throw new XSBReportPlatformStartupException(message, e);
			}

		}

	}

	/**
	 * Returns the locale for a language type such as en-US, or null if it cannot be derived.
	 * @param langType
	 *
	 */
    public Locale getLocaleFromLangType(final String langType){
    	// Null input returns null, so callers apply their own fallback.
    	if(langType == null)
    		return null;

    	Locale locale = null;

		try {
			// If Language type string is correct length e.g en-US proceed
			if(langType.length() == 5) {

				// Only the length is checked, not the separator: "en-US" and "en_US" both give
				// language "en" and country "us". Any other length returns null.
				String language = langType.substring(0,2);
				String country= langType.substring(3);
				locale = new Locale(language.toLowerCase(), country.toLowerCase());
			}
		} catch (Exception e){
			// ignored; no locale is returned
		}

    	return locale;
    }


	/**
	 * Returns the locale of the logged in user, or null if it is not available.
	 *
	 */
    public Locale getOdaLocale() {
	   Locale locale = null;
	   String langType = null;

	   // Exceptions from the session lookup are swallowed and null is returned, so report runs
	   // without a session fall back to a default locale.
	   try {
		// If in Report server get the logged in user locale
		if(securityHelper != null && securityHelper.getSessionData() != null) {
            langType = securityHelper.getSessionData().getUserLocale();
            locale = getLocaleFromLangType(langType);
        }
	   } catch (Exception e){
			// ignored; no locale is returned
	   }

	   return locale;
    }


	/**
	 * @param sqlPassword the sqlPassword to set
	 */
	public void setSqlPassword(String sqlPassword) {
		this.sqlPassword = sqlPassword;
	}

	/**
	 * @param mongodbPassword the mongodbPassword to set
	 */
	public void setMongodbPassword(String mongodbPassword) {
		this.mongodbPassword = mongodbPassword;
	}

	/**
	 * @param catalogPassword the catalogPassword to set to Catalog Database
	 */
	public void setCatalogPassword(String catalogPassword) {
		this.catalogPassword = catalogPassword;
	}

	/**
	 * setLoggingResourceLocator
	 *
	 * @param loggingResourceLocator
	 */
	public void setLoggingResourceLocator(LoggingResourceLocator loggingResourceLocator) {
		this.loggingResourceLocator = loggingResourceLocator;
	}

}
