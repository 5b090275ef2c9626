/*
 * Front end for license uploads and lookups, delegating storage, permission checks and DTO
 * conversion to LicenseStore. An upload passes a filesystem path. The file is copied into a fresh
 * temporary file, and a stream over that copy is handed to LicenseStore.create. The temporary file
 * and the stream are released in a finally block whatever the outcome. Reads and deletes reject a
 * null id before reaching the store.
 */
package com.melrotra.dp.xsb.service.license.client;

import com.melrotra.dp.xsb.api.commons.exception.XSBUploadException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class LicenseFileProvider {

    private static final Logger logger = LoggerFactory.getLogger(LicenseFileProvider.class);

    public static final String TEMPFILENAME = "LicenseTempFile_%s";
    public static final String TEMPFILEEXT = ".tmp";
    public static final Long MAX_INTEGER = new Long(Integer.MAX_VALUE);

    @Autowired
    private LicenseStore licenseStore;

    /**
     * The license argument is a path to the uploaded file, not its content. The result is re-read
     * from the store, so it carries the generated id.
     */
    public LicenseFile createLicense(LicenseFile licenseFile, String license, String sessionId) {

        String id = createLicenseUsingTempFile(licenseFile, license, sessionId);
        return licenseStore.get(id);
    }


    public LicenseFile getLicense(String id) {
        if (id == null) {
            throw new XSBLicenseNotExistException("Empty Id.");
        }

        return licenseStore.get(id);
    }

    /**
     * Picks the stored license with the greatest lastUpdated; Collections.max throws
     * NoSuchElementException when none exist. getAll() passes no session, so the store skips its
     * view check, and getInputStream does no permission check.
     */
    public InputStream getLatestLicenseInputStreamFromDb(){      
        List<LicenseFile> licenses = licenseStore.getAll();
        LicenseFile liscense = Collections.max(licenses, Comparator.comparing(c -> c.getLastUpdated()));
        return licenseStore.getInputStream(liscense.getId());
    }

    public List<LicenseFile> getLicenses() {
        return getLicenses(null);
    }

    public List<LicenseFile> getLicenses(String sessionId) {
        return licenseStore.getAll(sessionId);
    }


    public void deleteLicense(String id) {
        if (id == null) {
            throw new XSBLicenseNotExistException("Empty Id.");
        }
        licenseStore.delete(id);
    }

    private String createLicenseUsingTempFile(LicenseFile licenseFile, String license, String sessionId) {

        return processsLicenseUsingTempFile(licenseFile, license, false, sessionId);
    }

    /**
     * With a null path the store is called with a null stream. An IOException from opening,
     * copying or creating the temporary file becomes an XSBUploadException.
     */
    private String processsLicenseUsingTempFile(LicenseFile licenseFile, String tempLicenseFilePath, boolean update, String sessionId) {

        String id;

        InputStream inputStream = null;
        Path tempFile = null;
        try {
            if (tempLicenseFilePath != null) {

                File licenseFilePath = new File(tempLicenseFilePath);
                inputStream = new FileInputStream(licenseFilePath);
                
                // The timestamp only varies the prefix; createTempFile adds its own unique part,
                // so uploads in the same millisecond get different files.
                tempFile = Files.createTempFile(String.format(TEMPFILENAME, System.currentTimeMillis()), TEMPFILEEXT);
                                
                Files.copy(inputStream, tempFile, StandardCopyOption.REPLACE_EXISTING);
                // The source stream is closed before the variable is reassigned, because the
                // finally block only sees the last stream assigned.
                inputStream.close();
                inputStream = new FileInputStream(tempFile.toRealPath().toString());
            }


 
                id = licenseStore.create(licenseFile, inputStream, sessionId);

       


        } catch (IOException e) {
            throw new XSBUploadException(e.getMessage(), e);
        } finally {
            if (null != tempFile) {
                try {
                    Files.delete(tempFile);
                } catch (IOException e) {
                    logger.warn("IOException deleting temporary file: " + tempFile.getFileName());
                }
            }

            // also close inputStream
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    // ignore if close fails
                    logger.warn("Warning. Failed to close inputstream: " + e.getMessage());
                }
            }
        }

        return id;
    }

}
