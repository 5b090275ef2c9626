/*
 * DAO-layer XSBException that can carry a DTOType alongside its message.
 */
package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.persistence.dto.DTOType;

/**
 * XSBDAOException
 */
public class XSBDAOException extends XSBException
{
	private static final long serialVersionUID = 1L;

	/**
	 * Null unless given to a DTOType constructor or setType; the message-only and
	 * message-with-cause constructors leave it unset.
	 */
	private DTOType type;

	public XSBDAOException ()
	{
		super();
	}

	public XSBDAOException (DTOType type)
	{
		super();
		this.type = type;
	}

	public XSBDAOException (String name)
	{
		super(name);
	}

	public XSBDAOException (String name, Throwable t)
	{
		super(name, t);
	}

    public XSBDAOException(String name, DTOType type)
    {
        super(name);
        this.type = type;
    }

	public DTOType getType ()
	{
		return type;
	}

	/**
	 * Lets the type be set after construction.
	 */
	public void setType (DTOType type)
	{
		this.type = type;
	}
}
