/*
 * Binds the generic group DAO to Long keys, ReportGroupDTO and ReportDTO.
 */
package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.ReportDTO;
import com.melrotra.dp.xsb.persistence.dto.ReportGroupDTO;

public interface ReportGroupDAO extends GenericGroupDAO<Long, ReportGroupDTO, ReportDTO> {

}
