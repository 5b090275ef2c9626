/*
 * Spring component that tells the common factory which executor bean to create and which job types
 * it covers, both read from this package's constants so they match the executor's @Component name.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp;

import com.melrotra.dp.xsb.serviceprovider.recovery.common.RecoveryJobExecutorInstanceFactory;
import org.springframework.stereotype.Component;

@Component
public class VMwareNetAppJobExecutorInstanceFactory extends
		RecoveryJobExecutorInstanceFactory {

	public String getExecutorBeanName() {
		return VMwareNetAppConstants.RECOVERY_JOB_EXECUTOR_BEAN_NAME;
	}

	public String[] getJobTypes() {
		return VMwareNetAppExecutorTypes.JOB_TYPES;
	}

}
