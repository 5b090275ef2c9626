package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.commons.XSBFilters;
import com.melrotra.dp.xsb.persistence.dto.HypervisorDTO;
import com.melrotra.dp.xsb.persistence.dto.HypervisorSearchCriteria;

import java.util.List;

public interface HypervisorDAO extends GenericDAO<Long, HypervisorDTO> {

    /**
     * List all records matching the given filters.
     *
     * @param filters the filters to apply.
     */
    public List<HypervisorDTO> listAll(XSBFilters filters);
    
    /**
     * Overloads listAll(XSBFilters). A bare null argument matches both forms and does not compile.
     */
    public List<HypervisorDTO> listAll(final HypervisorSearchCriteria criteria);

    /**
     * Delete a hypervisor.
     */
    public void deleteNow(Long hypervisorId);

    /**
     * Delete a hypervisor.
     */
    public void deleteByNameNow(String name);

    /**
     * Read any record in the database.
     */
    public HypervisorDTO readIncludeDeleted(Long hypervisorId);

    /**
     * Read any record in the database.
     */
    public HypervisorDTO readByNameIncludeDeleted(String name);

}
