/*
 * Holds shared string constants for the recovery catalog controller, including two-placeholder log
 * templates and a recovery-point URL template.
 */
package com.melrotra.dp.xsb.api.endeavour.catalog.recovery.controller;

/**
 * Class for CatalogConstants.
 * 
 */
public final class CatalogConstants {

	private CatalogConstants() {
	}
	
	public static final String CATALOG_REFERENCE_ID = "recovery";
	
	public static final String DATE_FILTER_PROPERTY = "catalogTime";
	/**
	 * These log templates each take two %s values: the object kind, then its id or key.
	 */
	public static final String READ_OBJECT_BY_ID_FORMAT = "GET read Object: Supported object: %s objectID: %s";
	public static final String READ_OBJECT_BY_PK_FORMAT = "GET read Object: Supported object: %s objectPK: %s";
    public static final String READ_RECOVERY_PT_BY_PK_FORMAT = "GET read RecoveryPoint: Supported object: %s objectPK: %s";

	public static final String METADATA_TIMESTAMP = "timestamp";

	public static final String NAMESPACE = "vspherevmview";

	public static final String RECOVERYPOINT_URL_FORMAT = "%s://%s/api/endeavour/catalog/recovery/%s/pk.%s/recoverypoint";

	public static final String LINK_VMWARE_VMS = "vspherevmview";

}
