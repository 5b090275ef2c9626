package com.melrotra.dp.xsb.persistence.dto;

import java.util.Date;

/**
 * The entity of credential information (used to access the applications)
 *
 */
public class CredentialDTO extends DTOBase
{

    /**
     * The credential types.
     */
    public static enum CredentialType
    {
        UNKNOWN, GENERIC, PRIMARY, ALTERNATE, NDMP
    };

    /**
     * The credential starts as UNKNOWN, so getCredentialType always has a valid name to parse.
     */
    private Long resourceId; // the ID of resource that the credential belongs
    private String resourceType; // the type of resource that the credential belongs
    private String userName; // the user name
    private String userPassword; // the password for the user name
    private String userEncryptedPassword = null; // the encrypted user password
    private Date passwordExpiration; // the password expire date time

    public CredentialDTO()
    {
        type = CredentialType.UNKNOWN.name();
    }

    public Long getCredentialId()
    {
        return super.getId();
    }

    public void setCredentialId( Long id )
    {
        super.setId( id );
    }

    public String getCredentialName()
    {
        return super.getName();
    }

    public void setCredentialName( String name )
    {
        super.setName( name );
    }

    @Override
    public void setType( String type )
    {
        // Null maps to UNKNOWN. Any other value must match a CredentialType name exactly,
        // including case, or valueOf throws IllegalArgumentException.
        if( type == null )
            setCredentialType( CredentialType.UNKNOWN );
        else
        {
            CredentialType x = CredentialType.valueOf( type );
            setCredentialType( x );
        }
    }

    public CredentialType getCredentialType()
    {
        // This works because the setters in this class store only CredentialType names.
        return CredentialType.valueOf( super.getType() );
    }

    public void setCredentialType( CredentialType type )
    {
        // The argument must not be null, since type.name() would throw NullPointerException.
        this.type = type.name();
    }

    public Long getResourceId()
    {
        return resourceId;
    }

    public void setResourceId( Long resourceId )
    {
        this.resourceId = resourceId;
    }

    public String getResourceType()
    {
        return resourceType;
    }

    public void setResourceType( String resourceType )
    {
        // Null clears the resource type. Otherwise the value must be an exact DTOType name, which
        // is what gets stored.
        if( resourceType == null )
            this.resourceType = null;
        else
        {
            DTOType t = DTOType.valueOf( resourceType );
            this.resourceType = t.name();
        }
    }

    public String getUserName()
    {
        return userName;
    }

    public void setUserName( String userName )
    {
        this.userName = userName;
    }

    public String getUserPassword()
    {
        return userPassword;
    }

    public void setUserPassword( String userPassword )
    {
        this.userPassword = userPassword;
    }

    /**
     * the next two types of getter/setters provide the encrypted password
     */

    public String getUserEncryptedPassword()
    {
        return userEncryptedPassword;
    }

    public void setUserEncryptedPassword( String userEncryptedPassword )
    {
        this.userEncryptedPassword = userEncryptedPassword;
    }

    public Date getPasswordExpiration()
    {
        return passwordExpiration;
    }

    public void setPasswordExpiration( Date passwordExpiration )
    {
        this.passwordExpiration = passwordExpiration;
    }

}
