package com.melrotra.dp.xsb.catalog.catalogmanager;

import com.melrotra.dp.xsb.commons.XSBException;

/*
 * Exception thrown when validation fails for Catalog ID input e.g. enum type
 */
public class XSBCatalogInvalidIdException extends XSBException
{
    /**
     * Fixed serial version. Change it only if the serialized form changes incompatibly.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Constructs a new XSBCatalogInvalidIdException with null as its error detail message.
     */
    public XSBCatalogInvalidIdException()
    {
        // The message and cause are kept by XSBException. This class adds no state, so callers
        // tell it apart only by its type.
        super();
    }

    /**
     * Constructs a new exception with the specified detail message. The cause is not initialized, and may subsequently be
     * initialized by a call to {@link #initCause}.
     * 
     * @param message
     *            the detail message. The detail message is saved for later retrieval by the {@link #getMessage()} method.
     */
    public XSBCatalogInvalidIdException(String message)
    {
        super(message);
    }

    /**
     * Constructs a new exception with the specified detail message and cause.
     * <p>
     * Note that the detail message associated with <code>cause</code> is <i>not</i> automatically incorporated into this
     * exception's detail message.
     * 
     * @param message
     *            the detail message (which is saved for later retrieval by the {@link #getMessage()} method).
     * @param throwable
     *            the cause (which is saved for later retrieval by the {@link #getCause()} method). (A <tt>null</tt> value is
     *            permitted, and indicates that the cause is nonexistent or unknown.)
     */
    public XSBCatalogInvalidIdException(String message, Throwable throwable)
    {
        super(message, throwable);
    }
}
