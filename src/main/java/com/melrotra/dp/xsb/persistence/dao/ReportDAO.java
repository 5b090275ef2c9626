/*
 * Report persistence contract keyed by Long, adding name lookup and two insert variants returning
 * Long.
 */
package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.ReportDTO;

public interface ReportDAO extends GenericDAO<Long, ReportDTO> {

	public ReportDTO getByName(String name);

	public Long insert (ReportDTO dto);
	
	public Long create(ReportDTO report, Long reportInstanceId);
}
