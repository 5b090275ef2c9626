/*
 * Pairs a catalog object URI with an optional recovery point URI. Having a recovery point marks
 * the object temporary. Its key is the URI with the recovery point appended, so each recovery
 * point gives the object a distinct key.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp;

public class CatalogObjectInfo {
    private final String uri;
    private final String recoveryPointUri;

    public CatalogObjectInfo(String uri) {
        this.uri = uri;
        this.recoveryPointUri = null;
    }

    public CatalogObjectInfo(String uri, String recoveryPointUri) {
        this.uri = uri;
        this.recoveryPointUri = recoveryPointUri;
    }

    public String getUri() {
	return uri;
    }

    public String getRecoveryPoint() {
        return recoveryPointUri;
    }

    public boolean isTemporary() {
        return recoveryPointUri != null;
    }

    public String getKeyUri() {
	return getKeyUri(uri);
    }

    /**
     * Works on any URI passed in. For example, "a" with recovery point "rp1" gives "arp1", joined
     * with no separator.
     */
    public String getKeyUri(String uri) {
        String keyUri = uri;
        if (isTemporary()) {
           keyUri += recoveryPointUri;
        }
        return keyUri;
    }
}
