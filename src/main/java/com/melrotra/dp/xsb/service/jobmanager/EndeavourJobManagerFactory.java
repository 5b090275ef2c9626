package com.melrotra.dp.xsb.service.jobmanager;

import com.melrotra.dp.xsb.service.commons.XSBServiceFactory;

/**
 * Factory interface that creates {@link EndeavourJobManager} instances.
 */
public interface EndeavourJobManagerFactory extends XSBServiceFactory<EndeavourJobManager>{
	

}
