package com.melrotra.dp.xsb.restclient;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * Class to handle REST API Client get exceptions.
  */
public class RestClientGetException extends XSBException {

    /** Serial version UID - bump when making class updates which
     *  are not backwards compatible. */
    private static final long serialVersionUID = 2211783739619139776L;

    public RestClientGetException(String reason) {
        super(reason);
    }

    public RestClientGetException(String reason, Throwable cause) {
        super(reason, cause);
    }

    /**
     * RestClient uses this for non-404 client errors on GET, with the target URI as the only
     * param.
     */
    public RestClientGetException(String reason, Throwable cause, String ... params) {
        super(reason, cause);
        setParams(params);
    }
}
