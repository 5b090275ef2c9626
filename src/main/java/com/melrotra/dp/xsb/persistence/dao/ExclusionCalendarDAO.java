/*
 * Declares generic persistence access for ExclusionCalendarDTO records keyed by Long ids.
 */
package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.ExclusionCalendarDTO;

public interface ExclusionCalendarDAO extends GenericDAO<Long, ExclusionCalendarDTO> {

}
