package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.VadpDTO;

import java.util.List;

/**
 * VADP information data access object that will specifically interact with shim db, i.e. xsb, during integrations.
 * Mapping against VadpDTO object. It essentially extends GenericDAO with the option of not
 * having to return specific VadpDTO when performing the CRUD operations.
 */
public interface VadpDAO extends GenericDAO<Object, VadpDTO>
{
    /**
     * Primitive long count, never null.
     */
    public long getTotalVadpCount ();

    public VadpDTO addVadp (VadpDTO vadpDTO);
    public VadpDTO updateVadp (VadpDTO vadpDTO);
    /**
     * Node and site ids are primitive long, so a null id cannot be passed.
     */
    public VadpDTO getVadp (long nodeId);
	public List<VadpDTO> getVadpBySiteId (long siteId);
}
