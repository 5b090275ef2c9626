package com.melrotra.dp.xsb.restclient;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * Class to handle REST API Client delete exceptions.
  */
public class RestClientDeleteException extends XSBException {

    /** Serial version UID - bump when making class updates which
     *  are not backwards compatible. */
    private static final long serialVersionUID = 2211783739619139776L;

    public RestClientDeleteException(String reason) {
        super(reason);
    }

    public RestClientDeleteException(String reason, Throwable cause) {
        super(reason, cause);
    }

    /**
     * RestClient passes the HTTP status text as the reason and the target URI as the only param.
     */
    public RestClientDeleteException(String reason, Throwable cause, String ... params) {
        super(reason, cause);
        setParams(params);
    }
}
