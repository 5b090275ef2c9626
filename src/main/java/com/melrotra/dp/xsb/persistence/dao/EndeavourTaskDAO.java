/*
 * Declares generic persistence access for EndeavourTaskDTO records keyed by Long ids.
 */
package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.EndeavourTaskDTO;

public interface EndeavourTaskDAO extends GenericDAO<Long, EndeavourTaskDTO> {

}
