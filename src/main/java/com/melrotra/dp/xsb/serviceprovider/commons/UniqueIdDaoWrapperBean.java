/*
 * Exposes the Spring-injected UniqueIdDAO through a static getter, for code outside the container.
 * The first bean instance to finish construction sets the static field, later instances leave it
 * unchanged, and the getter returns null until then.
 */
package com.melrotra.dp.xsb.serviceprovider.commons;

import com.melrotra.dp.xsb.persistence.dao.UniqueIdDAO;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class UniqueIdDaoWrapperBean {

	@Autowired
	private  UniqueIdDAO uniqueIdDao;
	
	private static UniqueIdDAO instance;
	
	@PostConstruct
	private void SetUniqueIdDaoBeanValue() {
		if (instance == null) {
			instance = uniqueIdDao;
		}
	}
	
	public static UniqueIdDAO getUniqueIdDao() {
		return instance;
	}
}
