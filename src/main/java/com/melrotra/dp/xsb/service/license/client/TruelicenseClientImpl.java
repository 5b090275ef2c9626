/*
 * Loads license settings from a properties file under the working directory, decrypting both
 * passwords, and builds the TrueLicense key store, cipher and license parameters once in init.
 * installLicense copies the newest license from the database to a fixed temp file and installs it
 * with a fresh LicenseManager. That call sets the shared licenseManager, licenseContent and extra
 * fields. checkLicense, getLicense and validateLicenseInFile then read those fields, and
 * checkLicense installs lazily when nothing is installed yet. init must run before any install,
 * because the manager is built from licenseParam. The remaining methods copy an uploaded license
 * file to the filesystem or to the catalog kept by LicenseFileProvider.
 */
package com.melrotra.dp.xsb.service.license.client;

import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.encryption.EncryptedPropertyOverrideConfigurer;
import com.melrotra.dp.xsb.persistence.dto.LicenseDTO;
import com.melrotra.dp.xsb.service.commons.ExceptionTranslator;
import com.melrotra.dp.xsb.service.commons.XSBBaseServiceImpl;
import com.melrotra.dp.xsb.service.license.ECXLicenseContent;
import com.melrotra.dp.xsb.service.license.LicenseClient;
import com.melrotra.dp.xsb.service.license.XSBIncompatibleLicenseException;
import com.melrotra.dp.xsb.service.license.XSBLicenseContentException;
import com.melrotra.dp.xsb.service.license.XSBLicenseException;
import com.melrotra.dp.xsb.service.license.XSBLicenseExpiredException;
import com.melrotra.dp.xsb.service.license.XSBLicenseFileAccessException;
import com.melrotra.dp.xsb.service.license.XSBLicenseFileNotFoundException;
import com.melrotra.dp.xsb.service.license.XSBLicenseInactiveException;
import com.melrotra.dp.xsb.service.license.client.messages.Messages;
import com.melrotra.dp.xsb.sessionmanager.SessionManager;

import de.schlichtherle.license.CipherParam;
import de.schlichtherle.license.KeyStoreParam;
import de.schlichtherle.license.LicenseContent;
import de.schlichtherle.license.LicenseContentException;
import de.schlichtherle.license.LicenseManager;
import de.schlichtherle.license.LicenseParam;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.prefs.Preferences;

import javax.annotation.PostConstruct;
import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Registered as the "licenseClient" bean; the license methods that read or replace the shared
 * license state are synchronized on this instance.
 */
@Component("licenseClient")
public class TruelicenseClientImpl extends XSBBaseServiceImpl
        implements LicenseClient {
    /**
     * Property keys read in loadPropertiesFile; the two password entries hold ciphertext that is
     * decrypted before use.
     */
    private static final String APP_NAME_KEY = "app_name";
    private static final String ALIAS_KEY = "alias";
    private static final String CIPHER_PARAM_PASSWORD_KEY = "cipher_param_password";
    private static final String KEYSTORE_PASSWORD_KEY = "keystore_password";

    /**
     * Compared with the message of a LicenseContentException to tell expiry apart from every other
     * content violation.
     */
    private static final String EXPIRE_MESSAGE = "exc.licenseHasExpired";

    /**
     * Compared case-insensitively, so an uploaded name ending in ".LIC" also passes.
     */
    private static final String SPP_LICENSE_FILE_EXTENSION = "lic";

    /**
     * Each installLicense call overwrites this one fixed file before installing from it.
     */
    private static final String TEMP_LICENSE_PATH = "/tmp/templic.lic";

    private static final Logger logger = LoggerFactory
            .getLogger(TruelicenseClientImpl.class);
    /**
     * SimpleDateFormat is not thread-safe; it is used only inside the synchronized checkLicense.
     */
    private final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE, d MMM yyyy");

    /**
     * Set during field initialization, before any constructor body runs; setLogLocale can replace
     * it later.
     */
    private Locale logLocale = getLocaleForLog();

    private String licenseFileLocation;
    private String propertyFileLocation;
    private String appName;
    private String keystorePassword;
    private String alias;
    private String cipherParamPassword;
    private KeyStoreParam publicKeyStoreParam;
    private CipherParam cipherParam;
    private LicenseManager licenseManager;
    private LicenseParam licenseParam;
    /**
     * Null until an install succeeds; checkLicense treats null as "install again".
     */
    private LicenseContent licenseContent;
    /**
     * Parsed JSON extra data; checkLicense stores a trial activation date on it, which getLicense
     * then copies out.
     */
    private ECXLicenseContent.Extra extra;
    /**
     * Working directory captured when the class loads; the license, property and keystore
     * locations are all resolved against it.
     */
    private static String curPath = System.getProperty("user.dir");

    @Autowired
    private EnumMessageSource messagesResource;
    @Autowired
    private EncryptedPropertyOverrideConfigurer decryptor;

    @Autowired
    private LicenseFileProvider licenseFileProvider;

    /**
     * Read only when TrueLicense asks for the key store stream, not during init.
     */
    private String keystoreFileLocation;

    public TruelicenseClientImpl()
    {

    }

    /**
     * Spring uses this constructor and passes both collaborators to the inherited initialize;
     * excTranslator, used throughout, comes from the base class.
     */
    @Autowired
    public TruelicenseClientImpl(SessionManager sessionManager, ExceptionTranslator excTranslator)
    {
        initialize(sessionManager, excTranslator);
    }
    @PostConstruct
    public void init() throws IOException {
        loadPropertiesFile();

        publicKeyStoreParam = new KeyStoreParam() {

            @Override
            public InputStream getStream() throws IOException {

                // The path is rebuilt on every request, and a missing file raises an exception
                // instead of returning null.
                String filePath = curPath + File.separatorChar + keystoreFileLocation;
                File file = new File(filePath);
                if (!file.exists()) {
                    String errMsg = messagesResource.getMessage(logLocale,
                            Messages.SVC_LICENSE_FILE_NOT_FOUND, new Object[]{filePath});
                    logger.error(errMsg);
                    throw new XSBLicenseFileNotFoundException(errMsg);
                }

                // The stream is returned open and belongs to the caller.
                InputStream in = new FileInputStream(filePath);
                return in;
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
                return null;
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
                // The preferences node is where the license manager keeps the installed license
                // key, which the no-argument verify() reads back.
                return Preferences.userNodeForPackage(this.getClass());
            }

            @Override
            public KeyStoreParam getKeyStoreParam() {
                return publicKeyStoreParam;
            }

            @Override
            public CipherParam getCipherParam() {
                return cipherParam;
            }
        };
    }

    /**
     * Reads the subject, the alias and both decrypted passwords. A missing file raises a not-found
     * user-mode exception, and a read failure raises an access exception. Absent keys leave the
     * fields null.
     */
    private void loadPropertiesFile() {

        Properties properties = new Properties();
        FileInputStream in = null;

        String filePath = curPath + File.separatorChar + propertyFileLocation;
        try {
            File file = new File(filePath);
            if (!file.exists()) {
                String errMsg = messagesResource.getMessage(logLocale,
                        Messages.SVC_LICENSE_PROPERTY_FILE_NOT_FOUND, new Object[] { filePath });
                logger.error(errMsg);
                throw excTranslator.createUsermodeException(new XSBLicenseFileNotFoundException(errMsg));
            }

            in = new FileInputStream(filePath);
            properties.load(in);

            appName = properties.getProperty(APP_NAME_KEY);

            keystorePassword = extractKeystorePassword(properties);
            alias = properties.getProperty(ALIAS_KEY);

            cipherParamPassword = extractCipherParamPassword(properties);

        } catch (IOException e) {

            String errMsg = messagesResource.getMessage(logLocale,
                    Messages.SVC_LICENSE_FILE_ERROR_ACCESS, new Object[] { filePath });
            logger.error(errMsg, e);
            logger.error(e.getMessage());
            throw excTranslator.createUsermodeException(new XSBLicenseFileAccessException(errMsg, e));
        } finally {
            // A close failure is only logged, so values already loaded are kept.
            if (in != null)
                try {
                    in.close();
                } catch (IOException e) {
                    String errMsg = messagesResource.getMessage(logLocale,
                            Messages.SVC_LICENSE_FILE_CLOSE_ERROR, new Object[] { filePath });
                    logger.error(errMsg, e);
                    logger.error(e.getMessage());
                }
        }
    }

    private String extractKeystorePassword(Properties properties) {
        return extractAndDecryptProperty(properties, KEYSTORE_PASSWORD_KEY);
    }

    /**
     * Looks the key up and hands the raw ciphertext to the decryptor; the parameter is used for
     * both password keys despite its name.
     */
    private String extractAndDecryptProperty(Properties properties, String keystorePasswordKey) {
        String ciphertext = properties.getProperty(keystorePasswordKey);
        return decryptor.decrypt(ciphertext);
    }

    private String extractCipherParamPassword(Properties properties) {
        return extractAndDecryptProperty(properties, CIPHER_PARAM_PASSWORD_KEY);
    }

    /**
     * Installs on demand, verifies the installed license again, and then enforces the trial
     * window. Every failure path logs the problem and throws a user-mode exception, so a normal
     * return means the license passed.
     */
    @Override
    public synchronized void checkLicense() {

        // Gets the content which configured on the license file
        if (licenseContent == null) {
            // need to read again
            logger.info(messagesResource.getMessage(logLocale,
                    Messages.SVC_LICENSE_EMPTY_READ_AGAIN, new Object[] {}));
            // Any failure inside installLicense propagates out of this call.
            installLicense();
        }

        // if content still empty or null, throw exception
        if (licenseContent == null) {
            // Reached when the install returned without setting licenseContent.
            String errMsg = messagesResource.getMessage(logLocale,
                    Messages.SVC_LICENSE_NOT_INSTALLED, new Object[] {});
            logger.error(errMsg);
            throw excTranslator.createUsermodeException(new XSBLicenseException(errMsg));
        }

        try {
            // Check Validation
            licenseContent = licenseManager.verify();

        } catch (LicenseContentException e) {
            // Expiry gets its own exception type; any other content problem is reported as a
            // violation.
            if (EXPIRE_MESSAGE.equals(e.getMessage())) {
                String errMsg = messagesResource.getMessage(logLocale,
                        Messages.SVC_LICENSE_EXPIRED, new Object[] {});
                logger.error(errMsg, e);
                throw excTranslator.createUsermodeException(new XSBLicenseExpiredException(errMsg, e));
            } else {
                String errMsg = messagesResource.getMessage(logLocale,
                        Messages.SVC_LICENSE_VIOLATION, new Object[] {});
                logger.error(errMsg, e);
                logger.error(e.getMessage());
                throw excTranslator.createUsermodeException(new XSBLicenseContentException(errMsg));
            }
        } catch (Exception e) {
            String errMsg = messagesResource.getMessage(logLocale,
                    Messages.SVC_LICENSE_VIOLATION, new Object[] {});
            logger.error(errMsg, e);
            logger.error(e.getMessage());
            throw excTranslator.createUsermodeException(new XSBLicenseException(errMsg, e));
        }

        // Re-parsed on every check, so an active date set by an earlier call is replaced by a
        // fresh object.
        extra = ECXLicenseContent.convertJSONToExtra((String)licenseContent.getExtra());

        int expireAfterNumberOfDays = extra.getExpireAfterNumberOfDays();
        // The window applies only to TRIAL licenses with a positive day count; a count of 0 or
        // less skips it.
        if (expireAfterNumberOfDays > 0 && extra.getLicenseType() == LICENSE_TYPE.TRIAL) {
            createLicenseDTO();

            Date creationDate = new Date();
            Calendar createCal = Calendar.getInstance();
            createCal.setTime(creationDate);
            // With expireAfterNumberOfDays = 30, createCal lands 30 days after creationDate.
            // nowCal is read afterwards and compared with it.
            createCal.add(Calendar.DAY_OF_MONTH, expireAfterNumberOfDays);
            Calendar nowCal = Calendar.getInstance();
            if (nowCal.after(createCal)) {
                // The date is formatted with the "EEE, d MMM yyyy" pattern for the expiry message.
                String expiredDate = simpleDateFormat.format(createCal.getTime());
                String errMsg = messagesResource.getMessage(logLocale,
                        Messages.SVC_LICENSE_TRIAL_EXPIRED, new Object[] { expiredDate });
                logger.error(errMsg);
                throw excTranslator.createUsermodeException(new XSBLicenseExpiredException(errMsg));
            }
            else {
                // This date reaches callers through getLicense via convertToECXLicenseContent.
                extra.setActiveDate(creationDate);
            }
        }
    }

    @Override
    public void verifyLicense() {

    }

    /**
     * Checks an uploaded file against the current licenseManager without installing it, so
     * installLicense must have run first. Success is signalled only by the absence of an
     * exception.
     */
    @Override
    public synchronized void validateLicenseInFile(String origFilePath, String filePath) {

        File licFile = null;
        byte[] key = null;
        FileInputStream fis = null;
        LicenseContent tmpContent = null;
        try {
            // The checks' own exceptions are also caught by the catch-all below and rethrown with
            // their localized message.
            if (origFilePath == null) {
                throw new XSBLicenseException(
                "License file original name is missing.", null);
            }
            if (filePath == null) {
                throw new XSBLicenseException("License file path is missing.", null);
            }

            // getExtension returns "" when there is no dot, so a name like "license" is rejected;
            // "a.LIC" is accepted.
            String extn = FilenameUtils.getExtension(origFilePath);
            logger.debug("License file original extension: " + extn);

            if(! extn.equalsIgnoreCase(SPP_LICENSE_FILE_EXTENSION)) {
                throw new XSBLicenseException(
                "File uploaded is not a valid license file .", null);
            }

            licFile = new File(filePath);
            // The buffer is sized to the file length and filled by a single read call.
            key = new byte[(int) licFile.length()];

            fis = new FileInputStream(licFile);
            fis.read(key);
            fis.close();

            // Verifies the raw license bytes with the manager's parameters.
            tmpContent = licenseManager.verify(key);

        } catch (IOException e) {

            throw new XSBLicenseException("Error reading the license file.", e);
        } catch (Exception e) {

            String strmsg = e.getLocalizedMessage();

            throw new XSBLicenseException(strmsg, e);
        }
    }

    /**
     * checkLicense runs first, so the returned copy reflects a freshly verified license.
     */
    @Override
    public ECXLicenseContent getLicense() {

        // Checks from the volume and installed license
        checkLicense();

        return convertToECXLicenseContent();
    }

    @Override
    public String getLicenseFilepath() {
        // Resolved against the working directory captured in curPath.
        return curPath + File.separatorChar + licenseFileLocation;
    }

    /**
     * Writes the newest database license to the temp path, then builds a new LicenseManager each
     * time and installs it.
     */
    @Override
    public synchronized void installLicense() {

        try {
            InputStream dbLicense = licenseFileProvider.getLatestLicenseInputStreamFromDb();
            // REPLACE_EXISTING lets the same temp path be reused on every install.
            Files.copy(dbLicense, Paths.get(TEMP_LICENSE_PATH), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException | NoSuchElementException e) {
            // An I/O error or a NoSuchElementException from the database step is wrapped here.
            throw new XSBLicenseException("Failed to get license file from database", e);
        }

        // Work on the license file
        File licenseFile = new File(TEMP_LICENSE_PATH);
        try {

            // Cleared first, so if a later step fails, licenseContent stays null and the next
            // checkLicense retries the install.
            licenseContent = null;
            // Sets up the LicenseManager; it refuses absent key store passwords here
            licenseManager = new LicenseManager(licenseParam);
            // set up the license
            licenseContent = licenseManager.install(licenseFile);

            // The JSON extra is required, because checkLicense and convertToECXLicenseContent both
            // parse it.
            if (licenseContent.getExtra() == null) {
                String errMsg = messagesResource.getMessage(logLocale,
                        Messages.SVC_LICENSE_CONTENT_EXTRA_IS_NULL, new Object[] {});
                logger.error(errMsg);
                throw excTranslator.createUsermodeException(new XSBLicenseContentException(errMsg));
            }

            extra = ECXLicenseContent.convertJSONToExtra((String)licenseContent.getExtra());
        } catch (XSBIncompatibleLicenseException e) {
            // The exception's own parameters fill in the localized incompatibility message.
            String errMsg = messagesResource.getMessage(logLocale,
                    Messages.SVC_LICENSE_INCOMPATIBLE, e.getParams());
            logger.error(errMsg, e);
            throw excTranslator.createUsermodeException(new XSBIncompatibleLicenseException(errMsg, e));
        } catch (LicenseContentException e) {
            if (EXPIRE_MESSAGE.equals(e.getMessage())) {
                String errMsg = messagesResource.getMessage(logLocale,
                        Messages.SVC_LICENSE_EXPIRED, new Object[] {});
                logger.error(errMsg, e);
                throw excTranslator.createUsermodeException(new XSBLicenseExpiredException(errMsg, e));
            } else {
                String errMsg = messagesResource.getMessage(logLocale,
                        Messages.SVC_LICENSE_VIOLATION, new Object[] {});
                logger.error(errMsg, e);
                logger.error(e.getMessage());
                throw excTranslator.createUsermodeException(new XSBLicenseContentException(errMsg, e));
            }
        } catch (BadPaddingException e) {
            throw new XSBLicenseException(
                    "Invalid or corrupt license file.", e);
        } catch (IllegalBlockSizeException e) {
            throw new XSBLicenseException(
                    "Invalid or corrupt license file.", e);
        } catch (Exception e) {
            logger.info("**** error",e);
            String errMsg = messagesResource.getMessage(logLocale,
                    Messages.SVC_LICENSE_VIOLATION, new Object[] {});
            logger.error(errMsg, e);
            logger.error(e.getMessage());
            throw excTranslator.createUsermodeException(new XSBLicenseException(errMsg, e));
        }

        // Checked after the install succeeds, so licenseContent and extra are already set when
        // this is thrown.
        if (extra.getLicenseType() == LICENSE_TYPE.INACTIVE) {
            String errMsg = messagesResource.getMessage(logLocale,
                    Messages.SVC_LICENSE_IS_INACTIVE, new Object[] {});
            logger.error(errMsg);
            throw excTranslator.createUsermodeException(new XSBLicenseInactiveException(errMsg));
        }

        // Prints out the date that license will be expired
        if (licenseContent.getNotAfter() == null) {
            String errMsg = messagesResource.getMessage(logLocale,
                    Messages.SVC_LICENSE_EXPIRED_DATE_IS_NULL, new Object[] {});
            logger.error(errMsg);
            throw excTranslator.createUsermodeException(new XSBLicenseContentException(errMsg));
        }

        logger.info(messagesResource.getMessage(logLocale,
                Messages.SVC_LICENSE_EXPIRE_ON,
                new Object[] { licenseContent.getNotAfter().toString() }));
    }

    private LicenseDTO createLicenseDTO() {
        LicenseDTO licenseDTO = new LicenseDTO();
        licenseDTO.setLicenseName(LicenseDTO.LicenseType.ECX_License.name());
        licenseDTO.setLicenseType(LicenseDTO.LicenseType.ECX_License);
        return licenseDTO;
    }

    /**
     * Copies the standard TrueLicense fields. extra is parsed again so the caller gets a separate
     * object, and only the active date is taken over from the shared extra.
     */
    private ECXLicenseContent convertToECXLicenseContent() {
        ECXLicenseContent ecxLicenseContent = new ECXLicenseContent();
        ecxLicenseContent.setConsumerAmount(licenseContent.getConsumerAmount());
        ecxLicenseContent.setConsumerType(licenseContent.getConsumerType());
        ecxLicenseContent.setHolder(licenseContent.getHolder());
        ecxLicenseContent.setInfo(licenseContent.getInfo());
        ecxLicenseContent.setIssuedDate(licenseContent.getIssued());
        ecxLicenseContent.setIssuer(licenseContent.getIssuer());
        ecxLicenseContent.setSubject(licenseContent.getSubject());
        ecxLicenseContent.setNotAfter(licenseContent.getNotAfter());
        ecxLicenseContent.setNotBefore(licenseContent.getNotBefore());
        ECXLicenseContent.Extra localExtra = ECXLicenseContent.convertJSONToExtra((String)licenseContent.getExtra());
        localExtra.setActiveDate(extra.getActiveDate());
        ecxLicenseContent.setExtra(localExtra);

        return ecxLicenseContent;
    }

    /**
     * Changes the locale of later log messages only.
     */
    public void setLogLocale(Locale locale) {
        this.logLocale = locale;
    }

    @Value("${license.licenseLocation}")
    public void setLicenseLocation(String licenseLocation) {
        this.licenseFileLocation = licenseLocation;
    }

    @Value("${license.propertyFileLocation}")
    public void setPropertyFileLocation(String propertyLocation) {
        this.propertyFileLocation = propertyLocation;
    }

    @Override
    public boolean isValidLicenseFile() {

        return false;
    }

    @Value("${license.keystoreFileLocation}")
    public void setKeystoreFileLocation(String keystoreFileLocation) {
        this.keystoreFileLocation = keystoreFileLocation;
    }

    @Override
    public boolean isLicenseFileInFilesystem() {
        // Checks only that the file exists; its content is not examined.
        File licenseFile = new File(getLicenseFilepath());
        return licenseFile.exists();
    }

    @Override
    public boolean isLicenseFileInCatalog() {
        // Passes a null session id to the provider.
        return isLicenseFileInCatalog(null);
    }

    @Override
    public boolean isLicenseFileInCatalog(String sessionId) {
        // Any license in the catalog counts; the list's size is logged.
        List<LicenseFile> licenses = licenseFileProvider.getLicenses(sessionId);
        logger.info("licenses.size() : " + licenses.size());
        return !licenses.isEmpty();
    }

    /**
     * Copies the whole temp file over the configured license location, overwriting any existing
     * file. FileUtils creates missing parent directories.
     */
    @Override
    public void copyLicenseFileToFilesystem(String tempFilePath) {
        File srcFile = new File(tempFilePath);
        File destFile = new File(getLicenseFilepath());
        try {
            byte[] contents = FileUtils.readFileToByteArray(srcFile);
            // An I/O error on either read or write is rethrown as an XSBLicenseException.
            FileUtils.writeByteArrayToFile(destFile, contents);
        } catch (IOException e) {
            throw new XSBLicenseException("Error writing license file",e);
        }
    }

    @Override
    public void copyLicenseFileToCatalog(String tempLicenseFilePath, String sessionId) {
        // The fixed type, comment and file name are stored with every uploaded license.
        final String type = "SPP";
        final String comment = "SPP License.";
        final String filename = "ECX.lic";
        LicenseFile file = new LicenseFile();
        file.setType(type);
        file.setComment(comment);
        file.setName(filename);
        file = licenseFileProvider.createLicense(file, tempLicenseFilePath, sessionId);
    }
}
