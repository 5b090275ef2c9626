/*
 * Matches the "NETAPP" purge type and supplies the Spring-injected PurgeExecutor for it, so a
 * caller first checks acceptType and then calls getPurgeExecutor.
 */
package com.melrotra.dp.xsb.executor.purge.netapp;

import com.melrotra.dp.xsb.executor.purge.PurgeExecutor;
import com.melrotra.dp.xsb.executor.purge.PurgeExecutorInstanceFactory;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class NetAppPurgeExecutorInstanceFactory implements PurgeExecutorInstanceFactory {

	private static final String		PURGE_TYPE	=	"NETAPP";
	
	@Autowired
	private PurgeExecutor		purgeExecutor;
	
	/**
	 * Case-insensitive match. A null type throws NullPointerException.
	 */
	public boolean acceptType(String type) {

		return (type.equalsIgnoreCase(PURGE_TYPE));
	}
	
	public PurgeExecutor getPurgeExecutor() {

		// Returns the same injected instance on every call rather than building a new executor.
		return purgeExecutor;
	}

}
