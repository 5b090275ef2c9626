/*
 * Stores uploaded certificates as blob records whose type carries the "cert:" prefix, mirrors each
 * one into a keystore through KeyToolHelper, and checks create, update and delete permissions
 * through CertificateRbac. addCertificate copies the upload into a temp file and checks it, either
 * locally for standard types or with a certificate manager script for https and ldap. It then
 * persists the blob, adds the keystore entry, grants ownership and deletes the temp file.
 * upsertCertificate looks a blob up by name and either updates it in place or falls back to adding
 * it. init must run before any add or update, because it creates the keystore handler and the
 * CertificateUtil that the persist and validate steps use. Reads turn blobs back into
 * CertificateResource objects with the prefix stripped.
 */
package com.melrotra.dp.xsb.service.commons.certificate;

import com.melrotra.dp.xsb.commons.SessionIdentifier;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.utility.HostUtils;
import com.melrotra.dp.xsb.commons.utility.ShellUtility;
import com.melrotra.dp.xsb.persistence.dao.BlobDAO;
import com.melrotra.dp.xsb.persistence.dao.VadpDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBDAOException;
import com.melrotra.dp.xsb.persistence.dao.XSBDuplicateRecordException;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordAlreadyExistException;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordUpdateException;
import com.melrotra.dp.xsb.persistence.dto.BlobDTO;
import com.melrotra.dp.xsb.persistence.dto.BlobSearchCriteria;
import com.melrotra.dp.xsb.persistence.dto.VadpDTO;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 
 *  Certificate management service
 *
 */
@Component
public class CertificateServiceImpl implements CertificateService {

    /**
     * The logger is registered under the interface class, so its output appears under
     * CertificateService rather than this implementation.
     */
    private final static Logger logger = LoggerFactory.getLogger(CertificateService.class);
    /**
     * Marks a blob record as a certificate: convertToDTO prepends it and reads filter on it and
     * strip it, so type "https" is stored as "cert:https" and handed out as "https".
     */
    private final static String PREFIX = "cert:";
    /**
     * Keystore location and password that init passes to KeyToolHelper.
     */
    private String path = "/opt/virgo/configuration/keystore";
    private String pwd = "<keystore-password>";
    /**
     * Set by init at startup; a handler given to setHandler before init is replaced there.
     */
    private KeyToolHelper handler;
    private CertificateUtil util;
    /**
     * MessageFormat pattern with the certificate name as {0}, e.g. name "web" gives
     * "/data/log/web.crt"; resolveCertificateFile checks that the result stays under
     * TEMP_LOCATION.
     */
    private static final String FILE_LOCATION = "/data/log/{0}.crt";
    private static final String TEMP_LOCATION = "/data/log";
    /**
     * The https and ldap uploads get their own directory, because that directory and the file name
     * are handed separately to the deploy script.
     */
    private static final String TEMP_HTTPSLDAP_LOCATION = "/data/log/tempcertificates";

    @Autowired
    private BlobDAO blobDAO;
    @Autowired
    private VadpDAO vadpDao;

    @Autowired
    private CertificateRbac certificateRbac;
    
    public KeyToolHelper getHandler() {
        return handler;
    }
    
    public void setHandler(KeyToolHelper handler) {
        this.handler = handler;
    }
    
    @Override
    public String addCertificate(String name, String type, InputStream inputStream, boolean validate) {
        // The create permission is checked before anything is written to disk, the blob store or
        // the keystore.
        certificateRbac.assertCreatePermission();
        CertificateResource crt = new CertificateResource();
        crt.setName(name);
        crt.setType(type);

        String retVal = null;

        // "https" and "ldap" in any letter case go through the script import; every other type is
        // validated locally.
        if (type.equalsIgnoreCase("https") || type.equalsIgnoreCase("ldap")) {
            retVal = this.addHttpsLdapCertificate(crt, inputStream);
        } else {
            retVal = this.addStandardCertificate(crt, inputStream, validate);
        }

        return retVal;
    }
    
    /**
     * All checks read the temp file; the stream handed to validateCertificate has already been
     * read to its end by writeInputStreamtoFile. On a failed check the temp file is not deleted
     * here and is left to deleteOnExit.
     */
    private String addStandardCertificate(CertificateResource crt, InputStream inputStream, boolean validate) {
    	Long id = Long.valueOf(0);
        File tempFile = createTempFile();
        String filePath = getFilepath(tempFile);

        String type = crt.getType();

        writeInputStreamtoFile(inputStream, tempFile);
        
        // isCertificate needs keytool to report an owner, and validateCertificate needs an X.509
        // parse, a public key and a successful openssl read; failing either throws
        // XSBCertificateException.
        if(isCertificate(filePath) && util.validateCertificate(inputStream, filePath)) {
            id = persistCertificate(crt, type, filePath);
            // The temp file is deleted only after persisting, since persistCertificate reads it
            // both into the blob and into the keystore.
            deleteFileIfExists(filePath);
            return String.valueOf(id);
        }

        throw new XSBCertificateException();
    }

    private String addHttpsLdapCertificate(CertificateResource crt, InputStream inputStream) {
    	Long id = Long.valueOf(0);
        File tempFile = createTempFile(TEMP_HTTPSLDAP_LOCATION);
        String fileName = tempFile.getName();
        String pathName = tempFile.getParent();
        String filePath = getFilepath(tempFile);

        String type = crt.getType();

        writeInputStreamtoFile(inputStream, tempFile);

        // Exit codes map through CertificateManagerReturnCode: 100 gives the certificate-not-found
        // exception, 101 the private-key-not-found exception, and any other nonzero or unlisted
        // code the general certificate exception.
        CertificateManagerReturnCode returnCode = importCertificate(pathName, fileName, type);

        if(returnCode.isFailed()) {
            switch(returnCode) {
                case CERTIFICATE_NOT_FOUND_IN_FILE:
                    throw new XSBCertificateNotFoundInCertificateFileException();
                case PRIVATE_KEY_NOT_FOUND_IN_FILE:
                    throw new XSBPrivateKeyNotFoundInCertificateFileException();
                default:
                    throw new XSBCertificateException();
            }
        }

        // Persisting happens only after the script reported success, so a rejected file never
        // reaches the blob store or keystore.
        id = persistCertificate(crt, type, filePath);
        deleteFileIfExists(filePath);

        // A new https certificate flags every VADP record for a forced auto-update; each record is
        // saved individually inside the loop.
        if((type != null) && type.equalsIgnoreCase("https")) {
            logger.info("Change to https certificate detected: Will auto-update all VADPs on next reboot.");
            for(VadpDTO dto : vadpDao.listAll()) {
                dto.setForceUpdateOnNextAutoUpdate(true);
                vadpDao.update(dto);
                logger.info("VADP \"" + dto.getDisplayName() + "\" marked for auto-update due to https certificate changed.");
            }
            logger.info("Completed marking of VADPs for auto-update.");
        }

        return String.valueOf(id);
    }

    private File createTempFile() {
        return createTempFile(TEMP_LOCATION);
    }

    /**
     * Creates the directory chain if it is missing and returns a file named "certifcate-" plus a
     * random part and ".tmp"; deleteOnExit cleans up files that an exception kept from explicit
     * deletion. IOException becomes XSBCertificateException.
     */
    private File createTempFile(String path) {
        Path p = Paths.get(path);
        try {
            if (!Files.exists(p)) {
                Files.createDirectories(p);
            }
            File retVal = File.createTempFile("certifcate-", ".tmp", p.toFile());
            retVal.deleteOnExit();
            return retVal;
        } catch (IOException ex) {
            throw new XSBCertificateException(ex.getMessage());
        }
    }

    /**
     * The canonical path resolves relative parts and symbolic links, so the blob store, keystore
     * and deletion all see the same absolute path.
     */
    private String getFilepath(File file) {
        try {
            return file.getCanonicalPath();
        } catch (IOException e) {
            throw new XSBCertificateException(e.getMessage());
        }
    }

    /**
     * Steps run in order: name uniqueness, blob creation from the file contents, keystore entry
     * under the blob name, then ownership on the new id. Duplicate-record errors from the DAO are
     * rethrown as XSBCertificateDoesNotExistException that carries the cause.
     */
    private Long persistCertificate(CertificateResource crt, String type, String fileName) {
        Long id = Long.valueOf(0);

        assertNameIsUnique(crt.getName());
        try {
            BlobDTO dto = convertToDTO(crt);
            id = blobDAO.create(dto, util.getInputStreamFromFilePath(fileName));
            handler.addCertificate(dto.getName(), fileName);
            certificateRbac.giveOwnershipPermissions(type, id);
            return id;
        } catch (XSBRecordAlreadyExistException | XSBDuplicateRecordException e) {
            XSBCertificateDoesNotExistException ex = new XSBCertificateDoesNotExistException(e.getMessage(), e);
            throw ex;
        }
    }

    /**
     * Scans every blob, certificates or not, so a new certificate cannot reuse any blob's name;
     * the comparison is exact and case-sensitive.
     */
    private void assertNameIsUnique(String name) {
        for (BlobDTO blob : blobDAO.listAll()) {
            if (Objects.equals(name, blob.getName())) {
                throw new XSBCertificateNameAlreadyExistsException();
            }
        }
    }

    /**
     * In a Docker deployment the script is started with python directly; otherwise it runs through
     * sudo. The exit code is mapped by from, and any code it does not list becomes UNKNOWN, which
     * counts as a failure.
     */
    private CertificateManagerReturnCode importCertificate(String certificateLocation, String certificateName, String type) {
        String deployCertificate[] = { "python", "-u", "/opt/ECX/tools/scripts/spp_certificate_manager.py", "deploy",
                type, certificateName, certificateLocation, };
        String sudodeployCertificate[] = { "sudo", "/opt/ECX/tools/scripts/spp_certificate_manager.py", "deploy", type,
                certificateName, certificateLocation, };

        ShellUtility.ShellCommandResult result;
        if (HostUtils.isDockerDeployment()) {
            result = ShellUtility.command(deployCertificate);
        } else {
            result = ShellUtility.command(sudodeployCertificate);
        }
        CertificateManagerReturnCode returnCode = CertificateManagerReturnCode.from(result.getExitCode());

        if (returnCode.isSuccess()) {
            logger.info("Successfully imported the certificate " + certificateName);
        } else {
            logger.error("Failed to import the certificate " + certificateName + " : " + result.getError());
            logger.error("Failed to import the certificate " + certificateName + " : " + result.getOutput());
        }

        return returnCode;
    }

    /**
     * Deletion errors are swallowed so that cleanup never replaces the outcome of the operation.
     */
    private void deleteFileIfExists(String path) {
        try {
            Files.deleteIfExists(Paths.get(path));
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Returns everything after the first "CN=", e.g. "CN=web, OU=ops" gives "web, OU=ops"; a null
     * input or one without "CN=" gives null.
     */
    private String getParsedOwnerInfo(String path) {
        if(path != null){
            int index = path.indexOf("CN=");
            if(index != -1){
                return path.substring(index+3);
            }
        }
        return null;
    }

    /**
     * Asks keytool for the file's parameters, passing an empty first argument; an XSBException, a
     * null map or a missing "owner" key all count as not a certificate.
     */
    private boolean isCertificate(String filePath) {

        Map<String, String> params = null;
        try {
            params = KeyToolHelper.getCertificateParameters("", filePath);
        } catch(XSBException e) {
            logger.error("Failed to get certificate parameters. reason: " + e.getMessage());
            // unable to get certificate parameters; assume we got non-certificate
            return false;
        }

        if(params == null || !params.containsKey("owner")){
            logger.error("Certificate does not contain owner parameter");
            return false;
        }

        return true;
    }

    private void validateCertificateName(String hostName, String filePath) {
    }

    /**
     * Any exception from readByName, not only a missing record, sends the call down the add path
     * with its create permission check. An existing record keeps its stored type, because the type
     * argument is used only when adding, and the existing id is returned.
     */
    @Override
    public String upsertCertificate(String name, String type, InputStream inputStream, boolean validate) {
        BlobDTO dto = null;
        try {
            dto = blobDAO.readByName(name);
            dto.setLastUpdated(new Date());
        } catch (Exception e) {
            return addCertificate(name, type, inputStream, validate);
        }

        updateCertificate(dto, inputStream, validate);

        return String.valueOf(dto.getId());
    }

    /**
     * Runs once after injection and opens the keystore connection that every later add, update and
     * delete relies on.
     */
    @PostConstruct
    public void init() {
        handler = new KeyToolHelper(path, pwd);
        handler.connect();
        util = new CertificateUtil();

    }

    /**
     * Copies the stream in 1 KB chunks; the input stream is left open for the caller, and any
     * failure is rethrown as XSBException.
     */
    private void writeInputStreamtoFile(InputStream in, File targetFile) {
        OutputStream outStream;
        try {
            outStream = new FileOutputStream(targetFile);
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
            }

            outStream.flush();
            outStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            throw new XSBException(e.getMessage());
        }
    }

    private void writeInputStreamtoFile(InputStream in, String file) {
        File targetFile = new File(file);
        writeInputStreamtoFile(in, targetFile);
    }

    /**
     * Rejects names whose file would land outside TEMP_LOCATION after normalizing. "web" gives
     * "/data/log/web.crt" and passes, while "../etc/x" normalizes to "/data/etc/x.crt" and throws;
     * a result equal to the base directory itself also throws.
     */
    private String resolveCertificateFile(String name) {
        String fileName = MessageFormat.format(FILE_LOCATION, name);
        Path base = Paths.get(TEMP_LOCATION).toAbsolutePath().normalize();
        Path target = Paths.get(fileName).toAbsolutePath().normalize();
        if (!target.startsWith(base) || target.equals(base)) {
            throw new XSBCertificateException("Invalid certificate name: " + name);
        }
        return fileName;
    }

    /**
     * Requires update permission. With a stream, the new content is written to the name-derived
     * file, stored in the blob and re-added to the keystore under the same name, and then the file
     * is deleted. Without a stream, only the metadata is saved. Not-found and update failures
     * become XSBCertificateDoesNotExistException with the record id as a parameter.
     */
    private void updateCertificate(BlobDTO dto, InputStream inputStream, boolean validate) {
        certificateRbac.assertUpdatePermission();
        try {
            if (inputStream != null) {
                String fileName = resolveCertificateFile(dto.getName());
                writeInputStreamtoFile(inputStream, fileName);
                if (validate) {
                    validateCertificateName(dto.getName(), fileName);
                }
                blobDAO.update(dto, util.getInputStreamFromFilePath(fileName));
                handler.addCertificate(dto.getName(), fileName);
                deleteFileIfExists(fileName);
            } else {
                blobDAO.update(dto);
            }
        } catch (XSBRecordDoesNotExistException | XSBRecordUpdateException e) {
            XSBCertificateDoesNotExistException ex = new XSBCertificateDoesNotExistException(e.getMessage(), e);
            ex.setParams(new String[] { String.valueOf(dto.getId()) });
            throw ex;
        }

    }
    
    /**
     * convertToDTO loads the stored blob when the resource has an id, then overlays its type (only
     * when non-null), name, comment and timestamp before the update.
     */
    @Override
    public void updateCertificate(CertificateResource script, InputStream inputStream, boolean validate) {
        BlobDTO dto = convertToDTO(script);
        updateCertificate(dto, inputStream, validate);
    }

    /**
     * The record is read first, so its type is known for the delete permission check and its name
     * for the keystore removal. A non-numeric id throws NumberFormatException, which is turned
     * into the not-exists exception like a missing record.
     */
    @Override
    public void deleteCertificate(String id) {
        try {
            BlobDTO dto = readFromDB(Long.valueOf(id));
            certificateRbac.assertDeletePermission(dto.getType(), id);
            blobDAO.delete(Long.parseLong(id));
            // remove certificate in keystore
            handler.deleteCertificate(dto.getName());
        } catch (XSBRecordDoesNotExistException | NumberFormatException e) {
            XSBCertificateDoesNotExistException ex = new XSBCertificateDoesNotExistException(e.getMessage(), e);
            ex.setParams(new String[] { id });
            throw ex;
        }

    }

    @Override
    public CertificateResource getCertificate(String id) {
        BlobDTO dto = readFromDB(Long.valueOf(id));
        // Blobs without the "cert:" prefix are reported as nonexistent, so this method returns
        // only certificate records.
        if (dto.getType().startsWith(PREFIX)) {
            return convertFromDTO(dto);
        } else {
            throw new XSBCertificateDoesNotExistException(id);
        }
    }

    @Override
    public InputStream getInputStream(String id) {
        BlobDTO dto = readFromDB(Long.valueOf(id));
        return blobDAO.getInputStream(dto);
    }

    @Override
    public List<CertificateResource> getCertificates() {
        return getCertificates(null);
    }

    private BlobDTO readFromDB(Long id) {
        BlobDTO dto = null;
        try {
            dto = blobDAO.read(id);
        } catch (XSBRecordDoesNotExistException | NumberFormatException e) {
            throw e;
        }
        return dto;
    }

    /**
     * A resource without an id starts a new blob; one with an id starts from the stored blob, so
     * an unknown id fails here with the DAO's not-found exception.
     */
    private BlobDTO convertToDTO(CertificateResource crt) {
        BlobDTO dto;
        if (crt.getId() == null) {
            dto = new BlobDTO();
        } else {
            dto = readFromDB(crt.getId());
        }

        if (crt.getType() != null) {
            dto.setType(PREFIX + crt.getType());
        }
        dto.setName(crt.getName());
        dto.setComment(crt.getComment());

        // A missing timestamp means now; otherwise milliseconds are turned into a Date, e.g. 0
        // becomes the epoch.
        if (crt.getLastUpdated() == null) {
            dto.setLastUpdated(new Date());
        } else {
            dto.setLastUpdated(new Date(crt.getLastUpdated()));
        }

        return dto;
    }

    /**
     * storeId is the numeric id as text, and the stored lastUpdated must be non-null for getTime.
     * The RBAC path is built from the stripped type, e.g. "https" for a "cert:https" blob.
     */
    private CertificateResource convertFromDTO(BlobDTO dto) {
        CertificateResource crt = new CertificateResource();

        crt.setId(dto.getId());
        crt.setStoreId(String.valueOf(dto.getId()));

        if ((dto.getType() != null) && dto.getType().startsWith(PREFIX)) {
            crt.setType(dto.getType().substring(PREFIX.length()));
        }else{
            crt.setType(dto.getType());
        }
        crt.setName(dto.getName());
        crt.setLastUpdated(dto.getLastUpdated().getTime());
        crt.setComment(dto.getComment());
        crt.setRbacPath(certificateRbac.getRbacPath(crt.getType(), Long.toString(dto.getId())));

        return crt;
    }

    @Override
    public List<CertificateResource> getCertificates(BlobSearchCriteria criteria) {
        final List<CertificateResource> certs = new ArrayList<>();
        // Without criteria every blob is listed; otherwise the DAO search runs with 0L as its
        // second argument. Either way only prefixed blobs the session may view are converted.
        List<BlobDTO> dtos = (criteria == null) ? blobDAO.listAll() : blobDAO.executeSearch(criteria, 0L);
        for (BlobDTO dto : dtos) {
            if (dto.getType().startsWith(PREFIX)
                    && certificateRbac.hasPermission(dto.getType(), Long.toString(dto.getId()), CertificateRbac.PERM_VIEW)) {
                certs.add(convertFromDTO(dto));
            }
        }
        return certs;
    }

    /**
     * This and the following permission methods pass straight through to CertificateRbac with the
     * matching permission constant.
     */
    @Override
    public boolean hasDeletePermission(String type, String certificateId) {
        return this.certificateRbac.hasPermission(type, certificateId, CertificateRbac.PERM_DELETE);
    }

    @Override
    public boolean hasEditPermission(String type, String certificateId) {
        return this.certificateRbac.hasPermission(type, certificateId, CertificateRbac.PERM_EDIT);
    }

    @Override
    public boolean hasCreatePermission() {
        return this.certificateRbac.hasCreatePermission();
    }

    @Override
    public boolean hasViewPermission(String type, String certificateId) {
        return this.certificateRbac.hasPermission(type, certificateId, CertificateRbac.PERM_VIEW);
    }

    @Override
    public void assertViewPermission(String type, String certificateId) {
        this.certificateRbac.assertViewPermission(type, certificateId);
    }

    @Override
    public boolean sessionHasPermission(SessionIdentifier sessionId) {
        return this.certificateRbac.sessionHasPermission(sessionId);
    }

    /**
     * Exit codes of the certificate manager script.
     */
    private enum CertificateManagerReturnCode {
        /**
         * Exit codes of the deploy script; UNKNOWN's -1 is only the fallback result of from.
         */
        SUCCESS                             (0),
        GENERAL_ERROR                       (1),
        CERTIFICATE_NOT_FOUND_IN_FILE       (100),
        PRIVATE_KEY_NOT_FOUND_IN_FILE       (101),
        UNKNOWN                             (-1);

        private final int rc;

        CertificateManagerReturnCode(int rc) {
            this.rc = rc;
        }

        public boolean isSuccess() {
            return this.equals(SUCCESS);
        }

        public boolean isFailed() {
            return !isSuccess();
        }

        /**
         * Linear search over the constants; a code with no entry, e.g. 2, gives UNKNOWN, and an
         * exit code of -1 gives UNKNOWN as well.
         */
        public static CertificateManagerReturnCode from(int rc) {
            for(CertificateManagerReturnCode value : values()) {
                if(value.rc == rc) {
                    return value;
                }
            }
            return UNKNOWN;
        }
    }
}
