/*
 * Maps a requested file-listing kind to a provider bean, fetched by name from the Spring
 * application context that Spring injects through setApplicationContext. The context must be set
 * before getProvider is called, because every matched case reads from it, and an unmatched kind
 * yields null.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.netapp.file.factory;

import com.melrotra.dp.xsb.serviceprovider.helper.netapp.file.NetappFileFactory;
import com.melrotra.dp.xsb.serviceprovider.helper.netapp.file.NetappFilesProvider;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class NetappFileFactoryImpl implements NetappFileFactory,
		ApplicationContextAware {
	
	private ApplicationContext myCtx = null;

	@Override
	public NetappFilesProvider getProvider(FileImplementation fileType) {
		NetappFilesProvider provider = null;
		
		switch(fileType)  {
		case NETAPP_FILEPROV_SNAPDIFF:
			//Snapdiff
			provider = (NetappFilesProvider) myCtx.getBean("netappFilesSnapdiff");
			break;
		case NETAPP_FILEPROV_FILEWALK:
			//Filewalk
			provider = (NetappFilesProvider) myCtx.getBean("netappFilesWalk");
			break;
		case NETAPP_FILEPROV_FILEWALK_WITH_USERID:
			//Filewalk with user id
			provider = (NetappFilesProvider) myCtx.getBean("netappUseridWalk");
			break;
		// Any enum constant without a case here leaves provider null, so callers must check the
		// result.
		default:
			break;
			
		}
		
		
		return provider;
	}
	
	@Override
	public void setApplicationContext(ApplicationContext ctx) throws BeansException {
		myCtx = ctx;
	}

}
