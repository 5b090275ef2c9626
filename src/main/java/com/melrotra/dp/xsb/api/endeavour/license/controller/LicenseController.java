/*
 * Serves the license REST endpoints: a GET that returns the "ecx" license content together with
 * usage figures, a multipart upload that validates, stores and installs a new license file, a GET
 * for the license schema, and an OPTIONS preflight reply. The two license GETs call checkLangType
 * only to log the caller's session id and locale. Any name other than ECX throws
 * XSBLicenseNotExistException. The upload runs in a fixed order: admin check, empty-file check,
 * copy to a temporary file, validate, copy to catalog, copy to filesystem, delete the temporary
 * file, then install. The schema is read once and held in static fields that every later request
 * reuses.
 */
package com.melrotra.dp.xsb.api.endeavour.license.controller;

import com.melrotra.dp.xsb.api.commons.base.BaseController;
import com.melrotra.dp.xsb.api.commons.base.Embed;
import com.melrotra.dp.xsb.api.endeavour.license.exception.LicenseFileOpsException;
import com.melrotra.dp.xsb.api.endeavour.license.exception.XSBLicenseNotExistException;
import com.melrotra.dp.xsb.api.endeavour.license.resource.LicenseResource;
import com.melrotra.dp.xsb.api.endeavour.license.resource.LicenseResourceAssembler;
import com.melrotra.dp.xsb.api.endeavour.license.schema.LicenseSchemaResource;
import com.melrotra.dp.xsb.api.endeavour.license.schema.LicenseSchemaResourceAssembler;
import com.melrotra.dp.xsb.commons.XSBInvalidParameterException;
import com.melrotra.dp.xsb.service.commons.security.SecurityHelper;
import com.melrotra.dp.xsb.service.license.ECXLicenseContent;
import com.melrotra.dp.xsb.service.license.LicenseClient;
import com.melrotra.dp.xsb.service.license.XSBEmptyLicenseFileException;
import com.melrotra.dp.xsb.service.license.XSBLicenseException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.json.simple.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.multipart.MultipartFile;

/**
 * Resource controller class to handle incoming REST API calls for License.
 * 
 */
@Controller
public class LicenseController extends BaseController {
	private static final Logger logger = LoggerFactory.getLogger(LicenseController.class);
	
	/**
	 * Prefix template whose %s is filled with System.currentTimeMillis() in updateLicense, so a
	 * call at millisecond 12345 asks for prefix "SppLicenseTempFile_12345". Files.createTempFile
	 * then adds its own unique characters before the ".tmp" suffix.
	 */
	public static final String LICENSE_TEMPFILENAME = "SppLicenseTempFile_%s";
	public static final String LICENSE_TEMPFILEEXT = ".tmp";

	@Autowired
	private LicenseResourceAssembler licenseResourceAssembler;
	
	@Autowired
	private LicenseSchemaResourceAssembler licenseSchemaResourceAssembler;

	@Autowired
	private LicenseControllerHelper licenseControllerHelper;
	
	@Autowired
	private SecurityHelper securityHelper;

	private static final String DATA = "data";
	
	/** catalog code identifier */
	public static final String ECX = "ecx";
	
	/**
	 * Static cache shared by all requests. The flag is set only after readSchemaFile returns, so a
	 * read that throws is retried on the next call. The object built from the first caller's
	 * request and locale is reused for every later caller.
	 */
	private static boolean readSchemaFile = false;
	private static JSONObject jsonSchemaObject;
	
	
	/**
	 * Handles a GET Request for the base service API.
	 * 
	 * @return GET response
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/")
	public ResponseEntity<String> get() {

		// Returns a fixed JSON body without touching any license state.
		return new ResponseEntity<String>("{\"Hello\": \"World\"}", HttpStatus.OK);
	}
	
	
	/**
	 * Handles a GET Request for the license based on the licenseName parameter.
	 *
	 * @return  LicenseResource for ecx
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{licenseName}")
	public HttpEntity<LicenseResource> getLicenses(@PathVariable String licenseName, @RequestParam(value = "embed", required = false) Embed embed, Locale locale) {
		// The returned locale is discarded; the call only writes the debug log line.
		checkLangType();
		if(!licenseName.equals(ECX)) {
			throw new XSBLicenseNotExistException(licenseName);
		}
		
	    // Content and usage come from separate helper calls, and the assembler merges them with
	    // the request locale into a single resource.
	    ECXLicenseContent licenseResponse = licenseControllerHelper.getLicenseContent();
		  
	    Map<String, Map<String, Integer>> licenseUsageInfo = licenseControllerHelper.getLicenseUsageInfo();
	    LicenseResource resource = licenseResourceAssembler.toResource(licenseResponse, licenseUsageInfo, locale);

		return new ResponseEntity<LicenseResource>(resource, HttpStatus.OK);
	}
	
	/**
	 * Upload endpoint. The license moves through a temporary copy of the multipart file, which the
	 * finally block removes whether the steps succeed or fail.
	 */
	@RequestMapping(method=RequestMethod.POST, headers="content-type=multipart/form-data", value="/update")
	public ResponseEntity<String> updateLicense(HttpServletRequest request, @RequestParam(value="licenseFile", required=true) MultipartFile licenseFile) {
		String type = "SPP";
		String comment = "SPP License.";	
		Path tempLicenseFile = null;
		InputStream inputStream = null;
		LicenseClient licenseClient = null;
		logger.debug("updateLicense() - started.");
		// Checked before the upload is inspected, so a non-admin caller gets this error even for
		// an empty or missing file.
		if (!securityHelper.isNativeAdminUser()) {
			throw new XSBLicenseException("License update requires administrator credentials");
		}
		
		logger.info("updateLicense() - licenseFile=" + licenseFile);
		if (licenseFile == null) {
			throw new XSBInvalidParameterException("Missing license file.");
		}
		// A zero-byte upload is rejected before any file is created, and the exception handler
		// maps it to 400 Bad Request.
		if (licenseFile.getSize() == 0) {
			String desc = "Error: Failed to store empty file " + licenseFile.getOriginalFilename() + ".";
			throw new XSBEmptyLicenseFileException(desc);
		}
		String deleteFileErrMsg = "IOException deleting temporary file: ";		
		try {
			licenseClient = licenseControllerHelper.getLicenseClient();
			// createTempFile already creates the file empty on disk, which is why the copy below
			// needs REPLACE_EXISTING; without it Files.copy would fail because the target exists.
			tempLicenseFile = Files.createTempFile(String.format(LICENSE_TEMPFILENAME, System.currentTimeMillis()), LICENSE_TEMPFILEEXT);
			inputStream = licenseFile.getInputStream();
			Files.copy(inputStream, tempLicenseFile, StandardCopyOption.REPLACE_EXISTING);

			// Validate the uploaded license file.
			licenseClient.validateLicenseInFile(licenseFile.getOriginalFilename(), tempLicenseFile.toString()); 

			// toRealPath resolves the temporary path to its canonical form. The catalog copy runs
			// before the filesystem copy, and if either throws, the later steps are skipped.
			licenseClient.copyLicenseFileToCatalog(tempLicenseFile.toRealPath().toString(), null);
			logger.info("updateLicense() - License stored in Catalog.");
			
			licenseClient.copyLicenseFileToFilesystem(tempLicenseFile.toRealPath().toString());
			logger.info("updateLicense() - License stored in File system.");
		} catch (IOException e) {
			// Only IOExceptions from file creation, copying or path resolution are wrapped here.
			// Exceptions thrown by the license client pass through unchanged, and the finally
			// block still runs.
			throw new LicenseFileOpsException("Error writing license file", e);
		} finally {
			// A failed delete is only logged, so it never hides the outcome of the steps above.
			if (null != tempLicenseFile) {
				try {
					Files.delete(tempLicenseFile);
				} catch (IOException e) {
					logger.warn(deleteFileErrMsg + tempLicenseFile.getFileName());
				}
			}
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					logger.warn("Warning. Failed to close inputstream: " + e.getMessage());
				}
			}
		}
		
		// This runs only when the whole try block completed without an exception. By this point
		// the temporary file has already been deleted.
		licenseClient.installLicense();
		logger.debug("updateLicense() - done.");
		
		return new ResponseEntity<String>("{\"Success\": \"License updated successfully.\"}", HttpStatus.OK);
	}
	
	
	/**
	 * Returns the session user's locale, or null when the helper, the session data or any call on
	 * them is missing or throws. Every exception is swallowed so that logging can never fail a
	 * request.
	 */
	public String checkLangType() {
		String langType = null;
		String sessionId = null;
		
		try {
			if (securityHelper != null && securityHelper.getSessionData()!=null) {
				langType = securityHelper.getSessionData().getUserLocale();
				sessionId = securityHelper.getSessionId();
			}
		} catch (Exception e) {
			;
		}
		logger.debug("licenseapi: sessionid=" + sessionId + ", langtype=" + langType);
		return langType;
	}
	
    public SecurityHelper getSecurityHelper() {
	    return securityHelper;
    }

    
    public void setSecurityHelper(SecurityHelper securityHelper) {
	    this.securityHelper = securityHelper;
    }
	
	
	/**
	 * Returns no content for a preflight OPTIONS request
	 * @return OPTIONS response
	 */
	@RequestMapping(value = "/**", method = RequestMethod.OPTIONS)
    public HttpEntity handleOptionsRequest() {
        // The preflight reply has no body; "Access" lists the allowed methods, and Location is
        // exposed to cross-origin callers.
        final HttpHeaders headers = new HttpHeaders();
        headers.add("Access", "GET, HEAD, OPTIONS");
        headers.add("Access-Control-Expose-Headers", "Location");
        

        return new ResponseEntity<>(headers, HttpStatus.OK);
    }
	
	/**
	 * Handles a GET Request for the license schema based on the licenseName parameter.
	 *
	 * @return LicenseSchemaResource for ecx
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{licenseName}/schema")
	public HttpEntity<LicenseSchemaResource> getLicenseSchema(@PathVariable String licenseName, HttpServletRequest request, Locale locale) {
		checkLangType();
		LicenseSchemaResource resource = null;
		
		if(licenseName.equals(ECX)) {
			// Cache jsonSchemaObject after the first read
			if (!readSchemaFile) {
			    // Reads with the current request and locale only on the first successful ecx call.
			    jsonSchemaObject = licenseControllerHelper.readSchemaFile(request, locale);
				readSchemaFile = true;
			
			}			
			// The assembler is applied on every call, so the current locale is passed to it even
			// when the cached schema object is reused.
			resource = licenseSchemaResourceAssembler.toResource(jsonSchemaObject, locale);
		}
		else {
			throw new XSBLicenseNotExistException(licenseName);
		}
		
		return new ResponseEntity<LicenseSchemaResource>(resource, HttpStatus.OK);
	}
}
