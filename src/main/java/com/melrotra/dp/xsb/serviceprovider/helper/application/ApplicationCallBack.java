package com.melrotra.dp.xsb.serviceprovider.helper.application;

import com.melrotra.dp.xsb.serviceprovider.helper.application.type.ApplicationStatus;

/**
 * What an application operation reports back while it runs: its status, and whether the job asked it to stop.
 */
public interface ApplicationCallBack {

	void statusUpdate(ApplicationStatus status);

	boolean isCancelled();
}
