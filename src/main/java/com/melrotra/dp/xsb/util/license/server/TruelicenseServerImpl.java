/*
 * Creates signed TrueLicense license files for a customer. On startup, init reads three resources
 * through the Spring application context: a properties file with the key store credentials and
 * subject name, a customer data file that fills the shared CustomerInfo, and the private key
 * store. It wires these into key store, cipher and license parameters and a single LicenseManager.
 * createLicenseFile then builds a LicenseContent from the customer's details plus the caller's
 * type, expiry and feature data, stores it at the given path and returns it. createCustomerInfo
 * replaces the customer details that later calls put into the holder.
 */
package com.melrotra.dp.xsb.util.license.server;

import com.melrotra.dp.xsb.commons.license.LICENSE_FEATURES;
import com.melrotra.dp.xsb.service.license.CustomerInfo;
import com.melrotra.dp.xsb.service.license.ECXLicenseContent;
import com.melrotra.dp.xsb.service.license.LicenseClient;

import de.schlichtherle.license.CipherParam;
import de.schlichtherle.license.KeyStoreParam;
import de.schlichtherle.license.LicenseContent;
import de.schlichtherle.license.LicenseManager;
import de.schlichtherle.license.LicenseParam;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.Properties;
import java.util.prefs.Preferences;

import javax.annotation.PostConstruct;
import javax.security.auth.x500.X500Principal;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.core.io.Resource;

public class TruelicenseServerImpl implements LicenseServer,
		ApplicationContextAware {
	private static final Logger logger = LoggerFactory
			.getLogger(TruelicenseServerImpl.class);

	private String appName;
	private ApplicationContext appContext;

	private String keystorePassword;
	private String keyPassword;
	private String alias;
	private String cipherParamPassword;

	/**
	 * Both are built in init as anonymous classes that read the credential fields on each call
	 * rather than copying them.
	 */
	private KeyStoreParam privateKeyStoreParam;
	private CipherParam cipherParam;

	/**
	 * Created once in init from licenseParam; every license file is written through it.
	 */
	private LicenseManager lm;
	private LicenseParam licenseParam;

	/**
	 * Created in init and afterwards only modified in place, so createCustomerInfo changes the
	 * holder of every later license.
	 */
	private CustomerInfo customerInfo;

	private static final String LICENSE_DATA_FILE = "license.dat";
	private static final String LICENSE_PROPERTIES_FILE = "license.properties";
	private static final String PRIVATE_KEYSTORE_FILE = "privateKeys.store";

	/**
	 * Kept as a field because the anonymous KeyStoreParam in init returns it from getStream.
	 */
	private InputStream keystoreIS = null;

	/**
	 * Runs after Spring has supplied the application context through setApplicationContext, which
	 * the resource lookups below need. An IOException while opening any resource is logged and
	 * rethrown as XSBLicenseServerException, and customerInfo is created only once all three
	 * streams are open.
	 */
	@PostConstruct
	public void init() {
		InputStream dataIS = null;
		InputStream propertyIS = null;
		try {
			Resource resource = appContext.getResource(LICENSE_DATA_FILE);
			dataIS = resource.getInputStream();
			resource = appContext.getResource(LICENSE_PROPERTIES_FILE);
			propertyIS = resource.getInputStream();
			resource = appContext.getResource(PRIVATE_KEYSTORE_FILE);
			keystoreIS = resource.getInputStream();

			customerInfo = new CustomerInfo();
		} catch (IOException e) {
			logger.error(e.getMessage());
			throw new XSBLicenseServerException(e.getMessage(), e);
		}

		// Properties load first so the parameter objects built below have credentials to return,
		// and customer data can only load now that customerInfo exists.
		loadProperties(propertyIS);
		loadInfoFromCustomerData(dataIS);

		privateKeyStoreParam = new KeyStoreParam() {
			@Override
			public InputStream getStream() {
				return keystoreIS;
			}

			@Override
			public String getAlias() {
				return alias;
			}

			@Override
			public String getStorePwd() {
				return keystorePassword;
			}

			@Override
			public String getKeyPwd() {
				return keyPassword;
			}
		};

		cipherParam = new CipherParam() {
			@Override
			public String getKeyPwd() {
				return cipherParamPassword;
			}
		};

		licenseParam = new LicenseParam() {
			@Override
			public String getSubject() {
				return appName;
			}

			@Override
			public Preferences getPreferences() {
				return null;
			}

			@Override
			public KeyStoreParam getKeyStoreParam() {
				return privateKeyStoreParam;
			}

			@Override
			public CipherParam getCipherParam() {
				return cipherParam;
			}
		};

		// Constructed last, once licenseParam and the nested parameters it returns exist.
		lm = new LicenseManager(licenseParam);
	}

	/*
	 * loads application properties from the property file
	 */
	private void loadProperties(InputStream propertyIS) {
		Properties properties = new Properties();
		FileInputStream in = null;
		try {
			properties.load(propertyIS);

			// A key absent from the file leaves the matching field null.
			appName = properties.getProperty("app_name");
			keystorePassword = properties.getProperty("keystore_password");
			alias = properties.getProperty("alias");
			keyPassword = properties.getProperty("key_password");
			cipherParamPassword = properties.getProperty("cipher_param_password");

		} catch (FileNotFoundException fnfe) {
			logger.error(fnfe.getMessage());
			throw new XSBLicenseServerException(fnfe.getMessage(), fnfe);
		} catch (IOException ioe) {
			logger.error(ioe.getMessage());
			throw new XSBLicenseServerException(ioe.getMessage(), ioe);
		} finally {
		}
	}

	/*
	 * loads customer information from the license data properties file
	 */
	private void loadInfoFromCustomerData(InputStream licenseDataIS) {
		Properties properties = new Properties();
		FileInputStream in = null;

		try {
			properties.load(licenseDataIS);

			// A missing key sets a null field, which string concatenation later turns into the
			// literal text null inside the holder name.
			customerInfo.setFirstName(properties.getProperty("firstName"));
			customerInfo.setLastName(properties.getProperty("lastName"));
			customerInfo.setEmailAddress(properties.getProperty("emailAddress"));
			customerInfo.setOrganizationName(properties
					.getProperty("organizationName"));
			customerInfo.setOrganizationUnitName(properties
					.getProperty("organizationUnitName"));
			customerInfo.setCity(properties.getProperty("city"));
			customerInfo.setState(properties.getProperty("state"));
			customerInfo.setCountry(properties.getProperty("country"));
		} catch (FileNotFoundException fnfe) {
			logger.error(fnfe.getMessage());
			throw new XSBLicenseServerException(fnfe.getMessage(), fnfe);
		} catch (IOException ioe) {
			logger.error(ioe.getMessage());
			throw new XSBLicenseServerException(ioe.getMessage(), ioe);
		} finally {
		}
	}

	/*
	 * builds the license content from the given parameters
	 */
	private LicenseContent createLicenseContent(LicenseParam plicenseParam,
			LicenseClient.LICENSE_TYPE licenseType, int expireAfterNumberOfDays,
			Map<String, Map<String, Integer>> pLicenseEntities,
			Map<LICENSE_FEATURES, Boolean> pLicenseFeaturesMap, int year,
			int month, int day, int hour, int min, int sec,
			String licenseVersion, String productName) {
		LicenseContent result = new LicenseContent();
		// Builds the holder distinguished name from the customer fields; for example, city Paris
		// and country FR give "..., L=Paris, ..., C=FR". A value that breaks name syntax makes the
		// X500Principal constructor throw IllegalArgumentException, which createLicenseFile wraps.
		X500Principal holder = new X500Principal("CN="
				+ customerInfo.getFirstName() + " " + customerInfo.getLastName()
				+ ", L=" + customerInfo.getCity() + ", ST="
				+ customerInfo.getState() + ", OU="
				+ customerInfo.getOrganizationUnitName() + ", O="
				+ customerInfo.getOrganizationName() + ", C="
				+ customerInfo.getCountry());

		result.setHolder(holder);

		X500Principal issuer = new X500Principal(
				"CN=vendor.example, L=Sampletown, ST=XX,  OU=ECX, O=Example Vendor Inc., C=United States, DC=US");

		result.setIssuer(issuer);

		result.setConsumerAmount(1);

		result.setConsumerType("User");

		result.setInfo("License key for the " + appName + " application.");

		// One calendar serves both times: getTime returns a new Date, so resetting the calendar
		// below does not change the issue time taken here.
		GregorianCalendar gc = new GregorianCalendar();
		result.setIssued(gc.getTime());
		result.setSubject(plicenseParam.getSubject());

		ECXLicenseContent.Extra extra = new ECXLicenseContent.Extra();
		extra.setLicenseType(licenseType);
		extra.setLicenseEntities(pLicenseEntities);
		extra.setLicenseFeatures(pLicenseFeaturesMap);
		extra.setLicenseVersion(licenseVersion);

		// INACTIVE licenses get no expiry date, and every other type expires at the given date and
		// time.
		if (licenseType != LicenseClient.LICENSE_TYPE.INACTIVE) {
			// Calendar.set takes a zero-based month, so month 11 with day 31 means 31 December.
			gc.set(year, month, day, hour, min, sec);
			result.setNotAfter(gc.getTime());
		}

		// Only TRIAL licenses record a day count in the extra data.
		if (licenseType == LicenseClient.LICENSE_TYPE.TRIAL) {
			extra.setExpireAfterNumberOfDays(expireAfterNumberOfDays);
		}

		extra.setProductName(productName);

		// The extra fields travel inside the license as the JSON text that convertExtraToJSON
		// produces.
		result.setExtra(extra.convertExtraToJSON());

		return result;
	}

	/*
	 * creates the License file based on the given parameters
	 */
	@Override
	public LicenseContent createLicenseFile(String path,
			LicenseClient.LICENSE_TYPE licenseType, int expireAfterNumberOfDays,
			Map<String, Map<String, Integer>> pLicenseEntities,
			Map<LICENSE_FEATURES, Boolean> pLicenseFeaturesMap, int year,
			int month, int day, int hour, int min, int sec,
			String licenseVersion, String productName) {
		try {
			LicenseContent licenseContent = createLicenseContent(licenseParam,
					licenseType, expireAfterNumberOfDays, pLicenseEntities,
					pLicenseFeaturesMap, year, month, day, hour, min, sec,
					licenseVersion, productName);
			// LicenseManager writes the content to the file using the key store and cipher
			// parameters from licenseParam.
			lm.store(licenseContent, new File(path));

			return licenseContent;
		} catch (Exception e) {
			logger.error(e.getMessage());
			throw new XSBLicenseServerException(e.getMessage(), e);
		}
	}

	/**
	 * Spring calls this before init, and init resolves all of its resources through this context.
	 */
	public void setApplicationContext(ApplicationContext applicationContext) {
		this.appContext = applicationContext;
	}

	@Override
	public void createCustomerInfo(CustomerInfo info) {
		this.customerInfo.setCity(info.getCity());
		this.customerInfo.setCountry(info.getCountry());
		this.customerInfo.setFirstName(info.getFirstName());
		this.customerInfo.setLastName(info.getLastName());
		this.customerInfo.setState(info.getState());
		this.customerInfo.setOrganizationName(info.getOrganizationName());
		this.customerInfo.setOrganizationUnitName(info.getOrganizationUnitName());
		this.customerInfo.setEmailAddress(info.getEmailAddress());
	}

	@Override
	public CustomerInfo getCustomerInfo() {
		// Returns a copy, so callers cannot change the details used for later licenses; if cloning
		// is unsupported, an empty CustomerInfo is returned instead.
		try {
			return (CustomerInfo) customerInfo.clone();
		} catch (CloneNotSupportedException e) {
			return new CustomerInfo();
		}
	}
}
