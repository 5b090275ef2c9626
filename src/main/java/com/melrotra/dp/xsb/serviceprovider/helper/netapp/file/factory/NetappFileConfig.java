package com.melrotra.dp.xsb.serviceprovider.helper.netapp.file.factory;

import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.serviceprovider.helper.netapp.file.NetappFileFactory;
import com.melrotra.dp.xsb.serviceprovider.helper.netapp.file.impl.snapdiff.NetappSnapdiff;
import com.melrotra.dp.xsb.serviceprovider.helper.netapp.file.impl.userid.NetappUseridWalk;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;

/**
 * Registers the file factory and, under the names it asks for, its providers: one new provider
 * for each catalog task, as each holds the state of its walk.
 */
@Configuration
public class NetappFileConfig {

	@Bean
	public NetappFileFactory netappFileFactory() {
		return new NetappFileFactoryImpl();
	}

	@Bean
	@Scope("prototype")
	public NetappSnapdiff netappFilesSnapdiff(EnumMessageSource messages) {
		NetappSnapdiff snapdiff = new NetappSnapdiff();
		snapdiff.setMessages(messages);
		return snapdiff;
	}

	@Bean
	@Scope("prototype")
	public NetappUseridWalk netappUseridWalk(EnumMessageSource messages) {
		NetappUseridWalk walk = new NetappUseridWalk();
		walk.setMessages(messages);
		return walk;
	}
}
