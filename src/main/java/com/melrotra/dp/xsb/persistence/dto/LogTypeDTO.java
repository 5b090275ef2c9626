/*
 * Holds a log type as its enum constant name plus a display label; the setters and the
 * two-argument constructor convert between LogUtil.LogType and the stored string, and both turn a
 * null type into INFO.
 */
package com.melrotra.dp.xsb.persistence.dto;

import com.melrotra.dp.xsb.commons.LogUtil;

public class LogTypeDTO
{
    private String type;
    private String displayName;

    public LogTypeDTO()
    {
        
    }
    
    public LogTypeDTO(final LogUtil.LogType type, final String displayName)
    {
        if (type != null)
        {
            this.type = type.name();
        }
        else
        {
            this.type = LogUtil.LogType.INFO.name();
        }
        if (displayName != null)
        {
            this.setDisplayName(displayName);
        }
    }
    
    public void setType(String type)
    {
        if (type == null)
        {
            this.setLogType(LogUtil.LogType.INFO);
        }
        else
        {
            // valueOf is case-sensitive, so "info" throws IllegalArgumentException instead of
            // mapping to INFO, and nothing is stored.
            final LogUtil.LogType x = LogUtil.LogType.valueOf(type);
            this.setLogType(x);
        }
    }
    public LogUtil.LogType getLogType()
    {
        // After the no-argument constructor with no setter call, type is still null and valueOf
        // throws.
        return LogUtil.LogType.valueOf(this.type);
    }
    
    public void setLogType(LogUtil.LogType type)
    {
        this.type = type.name();
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }
    
    
}
