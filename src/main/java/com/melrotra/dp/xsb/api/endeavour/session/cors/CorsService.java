package com.melrotra.dp.xsb.api.endeavour.session.cors;

import com.melrotra.dp.xsb.api.commons.web.cors.Origin;
import com.melrotra.dp.xsb.api.commons.web.cors.UnknownOriginException;

/**
 * Implementations give the origin external clients must allow for CORS; failure is reported as
 * UnknownOriginException.
 */
public interface CorsService {

	/**
	 * Retrieves the current origin, so it can be shared with external clients to properly configure Cross-Origin Resource Sharing (CORS).
	 * This will be the base URL to where the Session requests are being sent.
	 * @return The url in which the Session service is reachable
	 * @throws UnknownOriginException
	 */
	public Origin getCurrentOrigin() throws UnknownOriginException;
	
}
