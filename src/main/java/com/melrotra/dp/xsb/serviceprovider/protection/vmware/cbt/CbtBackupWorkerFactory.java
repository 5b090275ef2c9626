/*
 * Hands out CbtBackupWorker beans built by Spring, each seeded with the given CbtBackupWorkerInfo;
 * Spring must call setApplicationContext before getCbtBackupWorker is used.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.vmware.cbt;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

@Component
public class CbtBackupWorkerFactory implements ApplicationContextAware {

	private ApplicationContext applicationContext;

	public CbtBackupWorker getCbtBackupWorker(CbtBackupWorkerInfo cbtBackupWorkerInfo) {        

		// The argument array goes to the bean's constructor or factory method when Spring creates
		// a new instance for this call.
		return (CbtBackupWorker)applicationContext.
				getBean("cbtBackupWorkerBean", 
						new Object[] {cbtBackupWorkerInfo});
	}

	@Override
	public void setApplicationContext(ApplicationContext appContext) throws BeansException {
		applicationContext = appContext;        
	}
}
