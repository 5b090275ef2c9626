package com.melrotra.dp.xsb.service.license;

import com.melrotra.dp.xsb.service.commons.XSBBaseService;

/**
 * This provides basic of the framework for handling the licensing related activities
 */
public interface LicenseClient extends XSBBaseService { 
	
	/**
	 * LicenseType to identify the state of the license
	 *
	 */
	public static enum LICENSE_TYPE {
		/**
		 * PRODUCT is rewritten to PERPETUAL when read through
		 * ECXLicenseContent.Extra.getLicenseType, so callers checking for PRODUCT usually see
		 * PERPETUAL instead.
		 */
		INACTIVE,TRIAL,PRODUCT ,PERPETUAL,
		/** Not for resale */
		NFR;
	};
	
	/**
	 * Operations types
	 *
	 */
	public static enum OPERTATION_TYPE {VERIFICATION,CREATION,IMPORT };
	
	/** check license file and set cached instances */
	public void checkLicense();
	
	/** verify license validity given license file location and file name */
	public void validateLicenseInFile (String location, String fileName);
	
	/** get or create an instance of the license */
	public ECXLicenseContent getLicense();
	
	/** work with license file, put them into the filesystem and catalog etc. */
	public void installLicense();
	
	public void setLicenseLocation (String location);
	
	public String getLicenseFilepath();
	
	public boolean isLicenseFileInFilesystem();
	
	public boolean isLicenseFileInCatalog ();
	
	/**
	 * This overload checks the given catalog location instead of the configured one.
	 */
	public boolean isLicenseFileInCatalog(String location);
	
	public void copyLicenseFileToFilesystem( String location);
	
	/**
	 * The file name comes first and the catalog location name second.
	 */
	public void copyLicenseFileToCatalog(String fileName , String catLocationName);
	
	public boolean isValidLicenseFile();
	
	public void verifyLicense();
}
