package com.melrotra.dp.xsb.restclient;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * Class to handle REST API Client resource not found exceptions.
  */
public class RestClientResourceNotFoundException extends XSBException {

    /** Serial version UID - bump when making class updates which
     *  are not backwards compatible. */
    private static final long serialVersionUID = 2211783739619139776L;

    /**
     * RestClient throws this through the single-argument form for any 404 on GET, POST, PUT or
     * DELETE.
     */
    public RestClientResourceNotFoundException(String reason) {
        super(reason);
    }

    public RestClientResourceNotFoundException(String reason, Throwable cause) {
        super(reason, cause);
    }

    public RestClientResourceNotFoundException(String reason, Throwable cause, String ... params) {
        super(reason, cause);
        setParams(params);
    }

}
