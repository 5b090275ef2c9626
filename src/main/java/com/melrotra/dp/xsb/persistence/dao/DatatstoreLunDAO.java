/*
 * Declares generic access to DatastoreLunDTO records, keyed by DatastoreLunKey rather than by a
 * Long id.
 */
package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.DatastoreLunDTO;

public interface DatatstoreLunDAO extends GenericDAO<DatastoreLunDTO.DatastoreLunKey, DatastoreLunDTO> {

}
