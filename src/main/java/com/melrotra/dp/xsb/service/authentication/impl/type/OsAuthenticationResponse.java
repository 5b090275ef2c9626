/*
 * Wraps an AuthenticationOutput under the JSON property "authoutput" and ignores any other
 * properties in the response.
 */
package com.melrotra.dp.xsb.service.authentication.impl.type;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OsAuthenticationResponse {
	
	AuthenticationOutput authoutput;

	public AuthenticationOutput getAuthoutput() {
		return authoutput;
	}

	public void setAuthoutput(AuthenticationOutput authoutput) {
		this.authoutput = authoutput;
	}

}
