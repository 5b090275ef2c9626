/*
 * Marks a request as a credentials source, adding nothing to CredentialsSource.
 */
package com.melrotra.dp.xsb.api.commons.web.auth;

import com.melrotra.dp.xsb.commons.auth.CredentialsSource;

public interface AuthorizedRequest extends CredentialsSource {

}
