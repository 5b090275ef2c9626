package com.melrotra.dp.xsb.serviceprovider.common.application.domain;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import com.melrotra.dp.xsb.persistence.dao.ApplicationServerDAO;
import com.melrotra.dp.xsb.persistence.dto.ApplicationServerDTO;

/**
 * Reads registered application servers from the store by id.
 */
@Component
public class ApplicationServerRegistar {

	@Autowired
	private ApplicationServerDAO applicationServerDAO;

	/** The servers of these ids; an id that names none is skipped, or fails the read when failOnMissing. */
	public List<ApplicationServer> read(Collection<String> ids, boolean failOnMissing) {
		List<ApplicationServer> servers = new ArrayList<>();
		for (String id : ids) {
			ApplicationServerDTO dto = applicationServerDAO.read(Long.valueOf(id));
			if (dto == null) {
				if (failOnMissing) {
					throw new IllegalArgumentException("No application server " + id);
				}
				continue;
			}
			ApplicationServer server = new ApplicationServer();
			server.setId(id);
			server.setName(dto.getName());
			server.setHostAddress(dto.getHostAddress());
			server.setPortNumber(dto.getPortNumber());
			server.setOsType(dto.getOsType());
			server.setApplicationType(dto.getApplicationType());
			servers.add(server);
		}
		return servers;
	}
}
