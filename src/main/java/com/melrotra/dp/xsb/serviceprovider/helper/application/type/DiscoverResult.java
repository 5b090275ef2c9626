package com.melrotra.dp.xsb.serviceprovider.helper.application.type;

import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;

/**
 * What an application discovery finds: instances and their databases, as the catalog records them.
 */
public class DiscoverResult {

	public static class InstanceInfo extends DTOProviderBase {

		public static class DatabaseInfo extends DTOProviderBase {
		}
	}
}
