/*
 * Spring configuration exposing one EntityNameUtil bean, built by hand and filled with the node,
 * volume, snapshot, report and policy DAOs that Spring resolves as method parameters.
 */
package com.melrotra.dp.xsb.executor.purge.netapp;

import com.melrotra.dp.xsb.persistence.dao.EntityNameUtil;
import com.melrotra.dp.xsb.persistence.dao.NodeDAO;
import com.melrotra.dp.xsb.persistence.dao.PolicyDAO;
import com.melrotra.dp.xsb.persistence.dao.ReportDAO;
import com.melrotra.dp.xsb.persistence.dao.SnapshotDAO;
import com.melrotra.dp.xsb.persistence.dao.VolumeDAO;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * The EntityNameUtil the purge executor formats its log names with, over the entity DAOs.
 */
@Configuration
public class EntityNameConfig {

	@Bean
	public EntityNameUtil entityNameUtil(NodeDAO nodeDAO, VolumeDAO volumeDAO, SnapshotDAO snapshotDAO,
			ReportDAO reportDAO, PolicyDAO policyDAO) {
		// The util is filled through setters here, so all five DAOs are set before any other bean
		// receives it.
		EntityNameUtil util = new EntityNameUtil();
		util.setNodeDAO(nodeDAO);
		util.setVolumeDAO(volumeDAO);
		util.setSnapshotDAO(snapshotDAO);
		util.setReportDAO(reportDAO);
		util.setPolicyDAO(policyDAO);
		return util;
	}
}
