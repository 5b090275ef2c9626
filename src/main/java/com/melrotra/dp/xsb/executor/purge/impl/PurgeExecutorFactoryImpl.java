/*
 * Picks a purge executor for a type by asking each PurgeExecutorInstanceFactory from the injected
 * ServiceInstances whether it accepts that type; the first that accepts creates the executor.
 */
package com.melrotra.dp.xsb.executor.purge.impl;

import com.melrotra.dp.xsb.commons.plugin.ServiceInstances;
import com.melrotra.dp.xsb.executor.purge.PurgeExecutor;
import com.melrotra.dp.xsb.executor.purge.PurgeExecutorFactory;
import com.melrotra.dp.xsb.executor.purge.PurgeExecutorInstanceFactory;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class PurgeExecutorFactoryImpl implements PurgeExecutorFactory {

	private ServiceInstances<PurgeExecutorInstanceFactory> deInstanceFactories;
	
	@Autowired
	PurgeExecutorFactoryImpl(ServiceInstances<PurgeExecutorInstanceFactory> deInstanceFactories){
		this.deInstanceFactories = deInstanceFactories;
	}

	@Override
	public PurgeExecutor getPurgeExecutor(String type) {
		List<PurgeExecutorInstanceFactory> all = deInstanceFactories.getAvailableSvcInstances();
		
	
		// The list's order decides which factory wins when several accept the same type.
		for(PurgeExecutorInstanceFactory f: all){
			if(f.acceptType(type)){
				return f.getPurgeExecutor();
			}
		}
		
		// Returns null, not an exception, when no factory accepts the type or none are available,
		// so callers must check.
		return null;
	}



}
