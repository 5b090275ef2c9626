package com.melrotra.dp.xsb.serviceprovider.recovery.netapp;

import com.melrotra.dp.xsb.serviceprovider.common.netapp.NetAppUtil;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.impl.NetAppUtilImpl;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Registers the NetApp lookup the recovery steps are wired with (the registered NetApp systems,
 * each as a NetApp session); the bean keeps the name a component scan of NetAppUtilImpl gives it.
 */
@Configuration
public class RecoveryNetAppConfig {

	@Bean("netAppUtilImpl")
	public NetAppUtil netAppUtil() {
		return new NetAppUtilImpl();
	}
}
