package com.melrotra.dp.xsb.restclient;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * Class to handle REST API Client Post exceptions.
  */
public class RestClientPostException extends XSBException {

    /** Serial version UID - bump when making class updates which
     *  are not backwards compatible. */
    private static final long serialVersionUID = 2211783739619139776L;

    public RestClientPostException(String reason) {
        super(reason);
    }

    public RestClientPostException(String reason, Throwable cause) {
        super(reason, cause);
    }

    /**
     * RestClient uses this for non-404 client errors on POST, with the target URI as the only
     * param.
     */
    public RestClientPostException(String reason, Throwable cause, String ... params) {
        super(reason, cause);
        setParams(params);
    }
}
