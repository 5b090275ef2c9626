/*
 * Base for persisted objects. It holds the identifiers, name, comment, creator, creation time,
 * type and a bitmask of state flags. Spring Data MongoDB maps uUID as the document id and stores
 * id under the field name entityId. Flag bits are set and tested either through the named boolean
 * accessors or through setInternalStatus/getInternalStatus for arbitrary masks. Subclasses must
 * implement setType, and copyTo relies on that override when copying common fields into another
 * instance.
 */
package com.melrotra.dp.xsb.persistence.dto;

import com.melrotra.dp.xsb.commons.annotations.ECJsonIgnore;
import com.melrotra.dp.xsb.commons.annotations.ECJsonIgnoreNullValue;
import com.melrotra.dp.xsb.commons.annotations.ECSchemaProperty;

import java.util.Date;

import javax.validation.constraints.Size;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Field;

/**
 * DTOBase is a base class that represents fields common between all persisted objects.
 * 
 *
 */
public abstract class DTOBase {

	//
	// Flags values.
	//
	
	public static final long LOGICAL_DELETED	= (1L << 0);
	/**
	 * Each flag constant, including LOGICAL_DELETED, is one distinct bit, so they combine with |:
	 * LOGICAL_DELETED | SYSTEM_HOLD = 1 | 32 = 33.
	 */
	public static final long AUTO_ADDED_ENTITY	= (1L << 1);
	/**
	 * STATUS_PARTIAL, EXCLUSIVE_LOCK and STATUS_SKIP have no named accessor in this class; they
	 * are read and written through the protected internal-status methods.
	 */
	public static final long STATUS_PARTIAL     = (1L << 2);
	public static final long EXCLUSIVE_LOCK		= (1L << 3);
	public static final long STATUS_SKIP		= (1L << 4);
	public static final long SYSTEM_HOLD		= (1L << 5);
	
    @Id 
    @ECJsonIgnore
    private String  		uUID;

    /**
     * Persisted under the document field name entityId rather than id.
     */
    @Field("entityId")
    @ECJsonIgnoreNullValue
    private Long 			id;

    @ECSchemaProperty(promptText="Name")
    @ECJsonIgnoreNullValue
    private String  		name;

    /**
     * The 256-character limit applies only when a validator runs; setComment does not enforce it.
     */
    @ECSchemaProperty(promptText="Comment")
    @Size(max = 256)
    private String  		comment;

    private Long			creatorId				= 0L;
    private Date    		creationTime;

    /**
     * Protected so each subclass's setType can decide whether to assign it.
     */
    protected String 		type;
    /**
     * Starts at 0 so the bit operations work on a new object. After setFlags(null), every flag
     * setter and check throws NullPointerException on unboxing.
     */
    private Long            flags                   = 0L;
    
    private String			pk;	// primary key

    public Long getId()
    {
        return this.id;
    }

    public void setId(Long id)
    {
        this.id = id;
    }

    public String getUUID()
    {
        return this.uUID;
    }

    public void setUUID(String uuid)
    {
        this.uUID = uuid;
    }

    public String getName()
    {
        return this.name;
    }

    public void setName (String name)
    {
        this.name = name;
    }

    public String getComment()
    {
        return this.comment;
    }

    public void setComment (String comment)
    {
        this.comment = comment;
    }

    public Long getCreatorId()
    {
        return this.creatorId;
    }

    public void setCreatorId (Long creatorId)
    {
        this.creatorId = creatorId;
    }

    public Date getCreationTime()
    {
        return this.creationTime;
    }

    public void setCreationTime (Date creationTime)
    {
        this.creationTime = creationTime;
    }

    public String getType()
    {
        return this.type;
    }

    public abstract void setType (String type);

    public Long getFlags()
    {
        return this.flags;
    }

    public void setFlags (Long flags)
    {
        this.flags = flags;
    }

    /**
     * Changes only the AUTO_ADDED_ENTITY bit, e.g. flags 1 becomes 3 on true and returns to 1 on
     * false, leaving other bits intact.
     */
    public void setAutoAddedEntity (boolean autoAddedEntity)
    {
    	if (autoAddedEntity)
    	{
    		this.flags |= AUTO_ADDED_ENTITY;
    	}
    	else
    	{
    		this.flags &= ~AUTO_ADDED_ENTITY;
    	}
    }
    
    public boolean isAutoAddedEntity ()
    {
    	// The masked value equals the mask only when that bit is set, whatever the other bits
    	// hold.
    	return ((this.flags & AUTO_ADDED_ENTITY) == AUTO_ADDED_ENTITY);
    }
    
    public void setLogicalDelete (boolean logicalDelete)
    {
    	if (logicalDelete)
    	{
    		this.flags |= LOGICAL_DELETED;
    	}
    	else
    	{
    		this.flags &= ~LOGICAL_DELETED;
    	}
    }
    
    public boolean isLogicalDelete ()
    {
    	return ((this.flags & LOGICAL_DELETED) == LOGICAL_DELETED);
    }
    
    public void setSystemHold (boolean systemHold)
    {
    	if (systemHold)
    	{
    		this.flags |= SYSTEM_HOLD;
    	}
    	else
    	{
    		this.flags &= ~SYSTEM_HOLD;
    	}
    }
    
    public boolean isSystemHold ()
    {
    	return ((this.flags & SYSTEM_HOLD) == SYSTEM_HOLD);
    }
    
    public String getPrimaryKey ()
    {
    	return this.pk;
    }
    
    public void setPrimaryKey (String primaryKey)
    {
    	this.pk = primaryKey;
    }
    
    /**
     * Copies the common fields of this object into the given object.
     * 
     * @param dtoObj the object receiving the values
     */
    public void copyTo (DTOBase dtoObj)
    {
    	// creatorId and the primary key are not copied. The type goes through the target's own
    	// setType override, so it may land in a subclass-specific field.
    	dtoObj.setComment(this.getComment());
    	dtoObj.setCreationTime(this.getCreationTime());
    	dtoObj.setFlags(this.getFlags());
    	dtoObj.setId(this.getId());
    	dtoObj.setType(this.getType());
    	dtoObj.setUUID(this.getUUID());
    	dtoObj.setName(this.getName());
    }

    /**
     * status may hold several bits; all of them are set or cleared together, e.g. status 24
     * (EXCLUSIVE_LOCK | STATUS_SKIP) on flags 1 gives 25, and clearing gives 1 again.
     */
    protected void setInternalStatus (boolean setStatus, long status)
    {
    	if (setStatus)
    	{
    		this.setFlags(this.getFlags() | status);
    	}
    	else
    	{
    		this.setFlags(this.getFlags() & ~status);
    	}
    }

    protected boolean getInternalStatus (long status)
    {
    	// True only when every bit in status is set: with status 24 and flags 8 this returns
    	// false. A status of 0 always returns true.
    	return ((this.getFlags() & status) == status);
    }
}
