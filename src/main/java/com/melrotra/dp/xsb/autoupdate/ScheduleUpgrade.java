/*
 * Migrates schedule records from the SQL store into the MongoDB schedule store once, guarded by a
 * flag in the global config. upgrade checks the flag and, if it is unset, copies every SQL
 * schedule with its category set to SCHEDULE, then sets the flag and saves the config.
 */
package com.melrotra.dp.xsb.autoupdate;

import com.melrotra.dp.xsb.commons.XSBCategory;
import com.melrotra.dp.xsb.persistence.dao.ProductConfigDAO;
import com.melrotra.dp.xsb.persistence.dao.ScheduleDAO;
import com.melrotra.dp.xsb.persistence.dao.ScheduleSQLDAO;
import com.melrotra.dp.xsb.persistence.dto.GlobalConfigDTO;
import com.melrotra.dp.xsb.persistence.dto.ScheduleDTO;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Step to check schedules has already been upgraded and copied into MongoDB
 * If not, copies the schedule entries from SQL to MongoDB
 */

@Component
public class ScheduleUpgrade {
	
	private static final Logger logger = LoggerFactory.getLogger(ScheduleUpgrade.class);
	
	@Autowired
	private ScheduleDAO scheduleDAO;
	
	/**
	 * Optional bean: when it is absent the copy is skipped, yet upgradeSchdules still marks the
	 * migration as done.
	 */
	@Autowired(required = false)
	private ScheduleSQLDAO scheduleSQLDAO;
	
	@Autowired
	private ProductConfigDAO productConfigDAO;
		
	private void copySchedulesToMongodb() {
		 logger.info("Copying Schedules from SQL to MONGO");
		 if(scheduleSQLDAO != null) {
			List<ScheduleDTO> sList = scheduleSQLDAO.listAll();
			// Nothing is created when either DAO is missing or the SQL list is empty.
			if(scheduleDAO != null && sList.size() > 0) {
				for(ScheduleDTO s : sList) {
					s.setCategory(XSBCategory.SCHEDULE.name());
					logger.info("Copying schedule record:" + s.toString());
					Long id = scheduleDAO.create(s);
					logger.info("Created document id:"+id);
				}
			}
		 }
	}
	
	private void upgradeSchdules() {
		logger.info("Checking if Schedules need to be migrated from SQL to MONGO...");
		GlobalConfigDTO globalConfig = productConfigDAO.getGlobalConfig();
		if(globalConfig.schedulesMigratedToMongodb()) {
			logger.info("Schedule records are already migrated from SQL to MONGO");
		} else {
			copySchedulesToMongodb();
			// The flag is saved only after copying returns; an exception from create leaves it
			// unset, so the next run copies from the first record again.
			globalConfig.setSchedulesMigratedToMongodb(true);
			productConfigDAO.updateGlobalConfig(globalConfig);
		}
	}
	
	public void upgrade() {
		upgradeSchdules();
	}

}
