package com.melrotra.dp.xsb.serviceprovider.commons;

import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;

import java.util.Map;

public interface MaintenanceProviderContext {
    
    /**
     * Values must be DTOProviderBase instances. Keys appear in cleanup failure messages.
     */
    public Map<String, Object> getTypes();
    
    public void delete(DTOProviderBase entityType, String filter, String criteria); 

    /** A context whose catalog keeps no runs (the NetApp file catalog's) has nothing to condense. */
    public default void catalogCondense(boolean preCondense) {
    }
}
