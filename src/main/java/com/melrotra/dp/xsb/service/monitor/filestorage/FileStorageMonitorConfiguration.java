package com.melrotra.dp.xsb.service.monitor.filestorage;

/**
 * The Class FileStorageMonitorConfiguration.
 */
public class FileStorageMonitorConfiguration {

	/** The Constant ASSOCIATED_CATALOG_1. */
	public static final String ASSOCIATED_CATALOG_1 = "CONFIGCATALOG";
	/** The Constant ASSOCIATED_CATALOG_2. */
	public static final String ASSOCIATED_CATALOG_2 = "JOBCATALOG";
	
	/** The name. */
	private String name;
	
	/** The path. */
	private String path;
	
	/** The access type. */
	private String accessType;
	
	/** The error percent. */
	private long errorPercent;
	
	/** The warn percent. */
	private long warnPercent;
	
	
	/** The frequency. */
	private long frequency;

	/** The associated catalog. */
	private String associatedCatalog;

	/**
	 * Gets the name.
	 *
	 * @return String
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the name.
	 *
	 * @param name String
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Gets the path.
	 *
	 * @return String
	 */
	public String getPath() {
		return path;
	}

	/**
	 * Sets the path.
	 *
	 * @param path String
	 */
	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * Gets the access type.
	 *
	 * @return String
	 */
	public String getAccessType() {
		return accessType;
	}

	/**
	 * Sets the access type.
	 *
	 * @param accessType String
	 */
	public void setAccessType(String accessType) {
		this.accessType = accessType;
	}

	/**
	 * Gets the error percent.
	 *
	 * @return long
	 */
	public long getErrorPercent() {
		return errorPercent;
	}

	/**
	 * Sets the error percent.
	 *
	 * @param errorPercent long
	 */
	public void setErrorPercent(long errorPercent) {
		// Stored as given, with no range check and no comparison against warnPercent.
		this.errorPercent = errorPercent;
	}

	/**
	 * Gets the warn percent.
	 *
	 * @return long
	 */
	public long getWarnPercent() {
		return warnPercent;
	}

	/**
	 * Sets the warn percent.
	 *
	 * @param warnPercent long
	 */
	public void setWarnPercent(long warnPercent) {
		this.warnPercent = warnPercent;
	}

	/**
	 * Gets the frequency.
	 *
	 * @return long
	 */
	public long getFrequency() {
		return frequency;
	}

	/**
	 * Sets the frequency.
	 *
	 * @param frequency long
	 */
	public void setFrequency(long frequency) {
		// Any long is kept, including zero or negative; this class attaches no unit.
		this.frequency = frequency;
	}

	@Override
	public String toString() {
		// Fields are joined with ':' in declaration order, and associatedCatalog is left out.
		// Unset strings print as "null" and unset numbers as 0, so a fresh instance gives
		// null:null:null:0:0:0.
		return name + ":" + path + ":" + accessType + ":" + errorPercent + ":"
				+ warnPercent + ":" + frequency;
	}

	/**
	 * Gets the associated catalog.
	 *
	 * @return the associatedCatalog
	 */
	public String getAssociatedCatalog() {
		return associatedCatalog;
	}

	/**
	 * Sets the associated catalog.
	 *
	 * @param associatedCatalog the associatedCatalog to set
	 */
	public void setAssociatedCatalog(String associatedCatalog) {
		// Any string is kept; it is not checked against ASSOCIATED_CATALOG_1 or
		// ASSOCIATED_CATALOG_2.
		this.associatedCatalog = associatedCatalog;
	}

}
