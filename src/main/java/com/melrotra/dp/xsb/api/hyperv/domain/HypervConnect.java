/*
 * Opens and closes WMI sessions to a Hyper-V host for HypervRegistar, and queries the host through
 * WmiProvider. login builds the connection from the record's credentials and endpoint. It tags
 * connection failures with host and port so the controller exception handler can put them in the
 * error message. The remaining queries take the client that login returned, and logout only writes
 * a log line.
 */
package com.melrotra.dp.xsb.api.hyperv.domain;

import com.melrotra.dp.xsb.api.hyperv.messages.LogMessages;
import com.melrotra.dp.xsb.commons.XSBCommunicationException;
import com.melrotra.dp.xsb.commons.XSBCommunicationTimeOutException;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.hypervprovider.WmiProvider;
import com.melrotra.dp.xsb.hypervprovider.exception.HypervOpenSessionException;
import com.melrotra.dp.xsb.hypervprovider.type.HypervClient;
import com.melrotra.dp.xsb.hypervprovider.type.HypervComputerSystemProduct;
import com.melrotra.dp.xsb.hypervprovider.type.wmi.Win32ComputerSystem;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class HypervConnect {
	private static final Logger logger = LoggerFactory.getLogger(HypervConnect.class);

	@Autowired
	private WmiProvider wmiProvider;
	
	@Autowired
	private EnumMessageSource logMessages;

	private static final Locale LOCALE = XSBEnv.getLogLocale();
	
	
	public HypervConnect() {
	}


	public HypervClient login(Hyperv hyperv) {
		String user = hyperv.getUsername();
		String host = hyperv.getHostAddress();
		HypervClient vClient = null;
		try {
			// The password is sent exactly as held in hyperv, which is why HypervRegistar logs in
			// before encrypting it; the port goes as decimal text, e.g. 5986 becomes "5986".
			vClient = wmiProvider.createConnection(host,
					user,
					hyperv.getPassword(),
					hyperv.getSslConnection(),
					String.valueOf(hyperv.getPortNumber()),
					hyperv.getAuthScheme());
			// Success is logged only when a connection object exists, but the client is returned
			// either way.
			if (vClient.getConnection() != null) {
				logger.info(logMessages.getMessage(LOCALE, LogMessages.HV_LOGIN_SUCCESSFUL, new Object[]{user, host}));
			}
			return vClient;
		} catch (HypervOpenSessionException e) {
			// Params are host then port, and the exception is then rethrown unchanged; the other
			// two catch blocks do the same for their types.
			e.setParams(new String[]{hyperv.getHostAddress(), String.valueOf(hyperv.getPortNumber())});
			throw e;
		} catch (XSBCommunicationException e) {
			e.setParams(new String[]{hyperv.getHostAddress(), String.valueOf(hyperv.getPortNumber())});
			throw e;
		} catch (XSBCommunicationTimeOutException e) {
			e.setParams(new String[]{hyperv.getHostAddress(), String.valueOf(hyperv.getPortNumber())});
			throw e;
		}
	}


	public void logout(HypervClient vClient, Hyperv hyperv) {
		String user = hyperv.getUsername();
		String host = hyperv.getHostAddress();
		logger.info(logMessages.getMessage(LOCALE, LogMessages.HV_LOGOUT, new Object[]{user, host}));
	}
	
	public Win32ComputerSystem getHostSystemInfomation(HypervClient vClient) {
		return wmiProvider.getHostSystemInfomation(vClient);
	}
	
	
	public String getVirtualizationVersion(HypervClient vClient) {
		return wmiProvider.getVirtualizationVersion(vClient);
	}
	
	public HypervComputerSystemProduct getComputerSystemProduct(HypervClient vClient){
		return wmiProvider.getComputerSystemProduct(vClient);
	}


}
