/*
 * Declares alert lookup, listing, counting, criteria search, add, delete and update operations for
 * a monitor service, all exchanging AlertDTO values.
 */
package com.melrotra.dp.xsb.service.monitor;

import com.melrotra.dp.xsb.persistence.dto.AlertDTO;
import com.melrotra.dp.xsb.persistence.dto.AlertSearchCriteria;
import com.melrotra.dp.xsb.service.commons.XSBBaseService;

import java.util.List;

public interface MonitorService extends XSBBaseService {

	AlertDTO getAlert(String alertId);
	
	List<AlertDTO> listAlerts();
	
	long getTotalAlertCount();
	
	List<AlertDTO> searchAlerts(AlertSearchCriteria alertCriteria);

	/**
	 * The declared result is plain Object, unlike updateAlert's AlertDTO.
	 */
	Object addAlert(AlertDTO alert);

	void deleteAlert(String id);

	AlertDTO updateAlert(String id, AlertDTO update);
}
