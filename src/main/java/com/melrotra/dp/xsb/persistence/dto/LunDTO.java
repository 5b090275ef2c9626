/*
 * Describes a storage LUN for MongoDB persistence, layered on DTOBase. The base keeps the id, name
 * and type, and this class exposes them under LUN-specific accessor names. creatorId and flags
 * override the base accessors with fields of this class. The type is held as the name of a LunType
 * constant, and the media type is turned into a LunMediaType name on every set. The other fields
 * are plain storage, and properties is kept as a JSON string that retrievePropertiesAsObject turns
 * into a ResourceProperties.
 */
package com.melrotra.dp.xsb.persistence.dto;

import com.melrotra.dp.xsb.commons.ResourceProperties;

import org.springframework.data.mongodb.core.mapping.Field;

public class LunDTO extends DTOBase
{
    // Stored under their own names: DTOBase maps fields of the same names.
    @Field("lunCreatorId")
    private Long           creatorId;
    @Field("lunFlags")
    private Long           flags;
    private Long           stgNodeId;
    private Long           stgVolumeId;
    private String         stgPath;
    private Integer        deviceId;
    private String         uuid;
    private String         shareState;
    private boolean        readOnly;
    private boolean        mapped;
    private boolean        spaceReserved;
    private String         alignment;
    private Integer        blockSize;
    /**
     * Sizes are boxed Long and stay null until set; nothing here checks size, usedSize, prefixSize
     * and suffixSize against each other.
     */
    private Long           size;
    private Long           usedSize;
    private Long           prefixSize;
    private Long           suffixSize;
    private String         status;
    private String         properties;
    private String         mediaType;
    private String         vendorName;
    private String         deviceName;

    private String         protocolType;

    /**
     * Values setType accepts; the stored type string must be one of these names for getLunType to
     * succeed.
     */
    public enum LunType {
        UNKNOWN,
        GENERIC,
    }
    
    /**
     * Names setMediaType matches against, ignoring case; UNKNOWN is also the fallback for anything
     * unmatched.
     */
    public enum LunMediaType {
        CDROM,
        COMMUNICATION,
        DISK,
        ENCLOSURE,
        MEDIACHANGER,
        OPTICALDEVICE,
        PRINTER,
        PROCESSOR,
        SCANNER,
        STORAGEARRAYCONTROLLER,
        TAPE,
        UNKNOWN,
        WORM
    }
    public LunDTO()
    {
        super();
        // Starts type as the string "UNKNOWN", taken from SnapshotDTO's enum; the name equals
        // LunType.UNKNOWN's, so getLunType on a new object returns LunType.UNKNOWN.
        this.type = SnapshotDTO.SnapshotType.UNKNOWN.name();
    }
    
    /**
     * Id and name live in DTOBase; these four accessors only rename them.
     */
    public Long getLunId()
    {
        return super.getId();
    }
    public void setLunId(Long id)
    {
        super.setId(id);
    }
    
    public String getLunName()
    {
        return super.getName();
    }
    public void setLunName(String name)
    {
        super.setName(name);
    }
    
    /**
     * Converts through LunType so only known names are stored: null becomes UNKNOWN, and an
     * unknown or differently cased name such as "generic" makes valueOf throw
     * IllegalArgumentException before anything changes.
     */
    @Override
    public void setType(String type)
    {
        if (type == null)
        {
            this.setLunType(LunType.UNKNOWN);
        }
        else
        {
            final LunType x = LunType.valueOf(type);
            this.setLunType(x);
        }
    }
    public LunType getLunType() 
    {
        // Throws IllegalArgumentException if the stored string is not a LunType name.
        return LunType.valueOf(super.getType());
    }
    public void setLunType(LunType type) 
    {
        // A null argument throws NullPointerException at name().
        this.type = type.name();
    }

    /**
     * This getter and the flags pair below return this class's own fields, stored as lunCreatorId
     * and lunFlags, instead of the base values.
     */
    @Override
    public Long getCreatorId()
    {
        return creatorId;
    }

    @Override
    public void setCreatorId(Long creatorId)
    {
        this.creatorId = creatorId;
    }

    @Override
    public Long getFlags()
    {
        return flags;
    }

    @Override
    public void setFlags(Long flags)
    {
        this.flags = flags;
    }

    public Long getStgVolumeId()
    {
        return stgVolumeId;
    }

    public void setStgVolumeId(Long stgVolumeId)
    {
        this.stgVolumeId = stgVolumeId;
    }
    
    public Integer getDeviceId()
    {
        return deviceId;
    }

    public void setDeviceId(Integer deviceId)
    {
        this.deviceId = deviceId;
    }

    public String getLunUUID()
    {
        return uuid;
    }
    
    public void setLunUUID(String uuid)
    {
        this.uuid = uuid;
    }


    public String getShareState()
    {
        return shareState;
    }

    public void setShareState(String shareState)
    {
        this.shareState = shareState;
    }

    public String getStatus()
    {
        return status;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }

    public String getProperties()
    {
        return properties;
    }
    
    public ResourceProperties retrievePropertiesAsObject()
    {
        // Null and an empty string both yield a new empty ResourceProperties; any other text is
        // parsed as JSON again on every call.
        if (properties != null && properties.length() != 0)
        {
            return ResourceProperties.deserializeFromJSONString(properties);
        }
        else
        {
            return new ResourceProperties();
        }
    }

    /**
     * Stored raw; nothing checks that the text is valid JSON until retrievePropertiesAsObject
     * reads it.
     */
    public void setProperties(String properties)
    {
        this.properties = properties;
    }

    public boolean isReadOnly()
    {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly)
    {
        this.readOnly = readOnly;
    }

    public boolean isMapped()
    {
        return mapped;
    }

    public void setMapped(boolean mapped)
    {
        this.mapped = mapped;
    }

    public boolean isSpaceReserved()
    {
        return spaceReserved;
    }

    public void setSpaceReserved(boolean spaceReserved)
    {
        this.spaceReserved = spaceReserved;
    }

    public String getAlignment()
    {
        return alignment;
    }

    public void setAlignment(String alignment)
    {
        this.alignment = alignment;
    }

    public Integer getBlockSize()
    {
        return blockSize;
    }

    public void setBlockSize(Integer blockSize)
    {
        this.blockSize = blockSize;
    }

    public Long getSize()
    {
        return size;
    }

    public void setSize(Long size)
    {
        this.size = size;
    }

    public Long getUsedSize()
    {
        return usedSize;
    }

    public void setUsedSize(Long usedSize)
    {
        this.usedSize = usedSize;
    }

    public Long getPrefixSize()
    {
        return prefixSize;
    }

    public void setPrefixSize(Long prefixSize)
    {
        this.prefixSize = prefixSize;
    }

    public Long getSuffixSize()
    {
        return suffixSize;
    }

    public void setSuffixSize(Long suffixSize)
    {
        this.suffixSize = suffixSize;
    }


    public String getStgPath()
    {
        return stgPath;
    }

    public void setStgPath(String stgPath)
    {
        this.stgPath = stgPath;
    }

    public Long getStgNodeId()
    {
        return stgNodeId;
    }

    public void setStgNodeId(Long stgNodeId)
    {
        this.stgNodeId = stgNodeId;
    }

    public String getMediaType()
    {
        return mediaType;
    }

    public void setMediaType(String mediaType)
    {
        
        // Linear, case-insensitive match against the constant names: "disk" or "DISK" give DISK,
        // while "SSD" or null match nothing and leave UNKNOWN.
        LunMediaType mtype = LunMediaType.UNKNOWN;
        for(LunMediaType t :LunMediaType.values())
        {
            if(t.toString().equalsIgnoreCase(mediaType))
            {
                mtype= t;
                break;
            }
        }
        // Reports every value that ended as UNKNOWN on standard output, together with the LUN
        // name, including an input that was literally "unknown".
        if(mtype.equals(LunMediaType.UNKNOWN))
            System.out.println("("+this.getLunName()+")" + "Unknown Media :"+mediaType);
        // The stored value is always a LunMediaType name, never the caller's raw text or null.
        this.mediaType = mtype.name();
    }

    public String getVendorName()
    {
        return vendorName;
    }

    public void setVendorName(String vendorName)
    {
        this.vendorName = vendorName;
    }

    public String getDeviceName()
    {
        return deviceName;
    }

    public void setDeviceName(String deviceName)
    {
        this.deviceName = deviceName;
    }

    
    public String getProtocolType()
    {
        return protocolType;
    }

    public void setProtocolType(String protocolType)
    {
        this.protocolType = protocolType;
    }
   
}
