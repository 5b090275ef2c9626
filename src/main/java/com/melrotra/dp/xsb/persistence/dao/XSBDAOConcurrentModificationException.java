/*
 * Signals a concurrent-modification failure in the DAO layer as an XSBException subtype.
 */
package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * Exception for concurrent modification
 */
public class XSBDAOConcurrentModificationException extends XSBException
{

    private static final long serialVersionUID = -8592859965064586198L;

    /**
     * Set only by the single-argument constructor; the no-argument and message-with-cause
     * constructors leave it null.
     */
    private String name;

    public XSBDAOConcurrentModificationException ()
    {
        super();
    }

    public XSBDAOConcurrentModificationException (String name)
    {
        super(name);
        this.name = name;
    }

    public XSBDAOConcurrentModificationException (String name, Throwable t)
    {
        super(name, t);
    }
}
