package com.melrotra.dp.xsb.val;

/**
 * The Interface VMHostInfo.
 */
public interface VMHostInfo {

	/**
	 * Gets the name.
	 *
	 * @return the name
	 */
	public String getName();

	/**
	 * Gets the vendor.
	 *
	 * @return the vendor
	 */
	public String getVendor();

	/**
	 * Gets the model.
	 *
	 * @return the model
	 */
	public String getModel();

	/**
	 * Gets the uuid.
	 *
	 * @return the uuid
	 */
	public String getUuid();

	/**
	 * Gets the memory size.
	 *
	 * @return the memory size
	 */
	public long getMemorySize();

	/**
	 * Gets the num cpu packages.
	 *
	 * @return the num cpu packages
	 */
	public short getNumCpuPackages();

	/**
	 * Gets the num cpu cores.
	 *
	 * @return the num cpu cores
	 */
	public short getNumCpuCores();

	/**
	 * Gets the num cpu threads.
	 *
	 * @return the num cpu threads
	 */
	public short getNumCpuThreads();

	/**
	 * Gets the Hz.
	 *
	 * @return the Hz
	 */
	public long getHz();

	/**
	 * Gets the product type.
	 *
	 * @return the product type
	 */
	public String getProductType();

	/**
	 * Gets the product api version.
	 *
	 * @return the product api version
	 */
	public String getProductApiVersion();

	/**
	 * Gets the product build.
	 *
	 * @return the product build
	 */
	public String getProductBuild();

	/**
	 * Gets the product full name.
	 *
	 * @return the product full name
	 */
	public String getProductFullName();

	/**
	 * Gets the product name.
	 *
	 * @return the product name
	 */
	public String getProductName();

	/**
	 * Gets the product locale version.
	 *
	 * @return the product locale version
	 */
	public String getProductLocaleVersion();

	/**
	 * Gets the OS type.
	 *
	 * @return the OS type
	 */
	public String getOSType();

	/**
	 * Gets the product line identifier.
	 *
	 * @return the product line identifier
	 */
	public String getProductLineIdentifier();

	/**
	 * Gets the product vendor.
	 *
	 * @return the product vendor
	 */
	public String getProductVendor();

	/**
	 * Gets the product version.
	 *
	 * @return the product version
	 */
	public String getProductVersion();

	/**
	 * Gets the product license version.
	 *
	 * @return the product license version
	 */
	public String getProductLicenseVersion();

	/**
	 * Gets the product license name.
	 *
	 * @return the product license name
	 */
	public String getProductLicenseName();
}
