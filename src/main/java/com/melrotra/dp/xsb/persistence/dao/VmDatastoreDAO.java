package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.VmDatastoreDTO;

/**
 * VM Datastore data access object
 * Mapping against VmDatastoreDTO object. It essentially extends GenericDAO with the option of not 
 * having to return specific VmDatastoreDTO when performing the CRUD operations.
 */
public interface VmDatastoreDAO extends GenericDAO<VmDatastoreDTO.VmDatastoreKey, VmDatastoreDTO>
{

}
