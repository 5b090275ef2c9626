/*
 * Declares operations on application server nodes: looking one up by id, gathering a node's
 * details as string pairs, and running a guest script or command that returns a long.
 */
package com.melrotra.dp.xsb.serviceprovider.commons;

import com.melrotra.dp.xsb.serviceprovider.helper.application.type.AppServer;
import com.melrotra.dp.xsb.commons.SessionIdentifier;
import com.melrotra.dp.xsb.commons.UserContext;
import com.melrotra.dp.xsb.persistence.dto.EndeavourPolicyDTO;

import java.nio.file.Path;
import java.util.Map;

public interface Utils {

	AppServer getAppNodeInfo(String id, UserContext userContext);

	Map<String, String> getAppNodeInfo(AppServer server, UserContext userContext);

	Map<String, String> getAppNodeInfo(AppServer server, UserContext userContext, boolean unregOnChecked);

	/**
	 * Two forms take the caller either as a UserContext or as a SessionIdentifier.
	 */
	long runScriptOnGuest(final EndeavourPolicyDTO.GuestScript scriptType,
			final Map<String, String> params, final UserContext userContext);

	long runScriptOnGuest(EndeavourPolicyDTO.GuestScript scriptType,
			Map<String, String> params, SessionIdentifier sessionIdentifier);

	long runCmdOnGuest(AppServer guestNode, String command, Path cmdInputFile,
			Path cmdOutputFile, UserContext userContext);

	/**
	 * This form and the next take the same types in swapped order. Unlike the three-argument form
	 * above, their unregOnChecked is a String, not a boolean.
	 */
	Map<String, String> getAppNodeInfo(AppServer server, boolean throwExceptionShowOptions, String unregOnChecked);

	Map<String, String> getAppNodeInfo(AppServer server, String unregOnChecked, boolean throwExceptionShowOptions);

}
