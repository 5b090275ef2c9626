/*
 * Declares generic persistence access for HypervDTO records keyed by Long ids.
 */
package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.HypervDTO;

public interface HypervDAO extends GenericDAO<Long, HypervDTO> {

}
