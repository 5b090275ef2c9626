package com.melrotra.dp.xsb.api.commons.exception;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * This XSBSeedCacheException is thrown when a WindowedSeedList does 
 * not contain the seeds.
 */
public class XSBSeedCacheException
    extends XSBException {

    private static final long serialVersionUID = 1L;

    /**
     * Thrown with no message by WindowedSeedList.getCurrent when the list is empty but offset is
     * positive.
     */
    public XSBSeedCacheException() {
        super();
    }

    public XSBSeedCacheException(String reason) {
        super(reason);
    }

    public XSBSeedCacheException(String reason, Throwable cause) {
        super(reason, cause);
    }

}
