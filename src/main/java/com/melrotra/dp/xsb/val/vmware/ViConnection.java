package com.melrotra.dp.xsb.val.vmware;

import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.val.VirtualizationProviderInfo;
import com.melrotra.dp.xsb.val.vmware.messages.LogMessages;
import com.vmware.vim25.AboutInfo;
import com.vmware.vim25.mo.Folder;
import com.vmware.vim25.mo.InventoryNavigator;
import com.vmware.vim25.mo.ManagedEntity;
import com.vmware.vim25.mo.ServiceInstance;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.MessageSource;

/**
 * This class is used to connect to VMWare VI API (aka
 * vSphere API)
 */
public class ViConnection {

	private static final Logger logger = LoggerFactory
			.getLogger(ViConnection.class);

	private static final String URL_TO_CONNECT = "{0}://{1}:{2}/sdk";

	private static final String APITYPE_ESX = "HostAgent";
	private static final String APITYPE_VCENTER = "VirtualCenter";
	private MessageSource messageResource;

	// Enumeration Type Supported.
	private static enum SERVER_TYPE {
		VCENTER, ESX, UNKNOWN;
	}

	private static final Locale LOCALE = XSBEnv.getLogLocale();

	private String hostName; // ESX/VCenter Host Name

	private String userName; // VSphere API User Name

	private String passWord; // VSPhere API Password

	private int portNumber; // VSphere API Port Number

	private String urlScheme; // VSPhere API URL Scheme

	private VirtualizationProviderInfo providerInfo;

	// VI API Service Instance
	private ServiceInstance serviceInstance = null;

	// ManagedEntity to search the VSphere API Objects
	private Folder rootFolder;

	// Version Information
	private AboutInfo aboutInfo;

	// UUID for different ESX or VCenter
	private String uuid;

	// default server is set to unknown server type
	private SERVER_TYPE serverType = SERVER_TYPE.UNKNOWN;

	/**
	 * This is to disable the certificate verifier in the Axis Connector module
	 */
	public static void disableCertificateVerifier() {
		System.setProperty("org.apache.axis.components.net.SecureSocketFactory",
				"org.apache.axis.components.net.SunFakeTrustSocketFactory");
	}

	/**
	 * 
	 * @param hostName
	 *            -The host of the the VI API Provider
	 * @param portNumber
	 *            -The port of the VI API Provider
	 * @param userName
	 *            -The user of the VI API Provider
	 * @param passWord
	 *            -The password of the VI API Provider
	 * @param urlScheme
	 *            -The URL Scheme of the VI API Provider
	 */
	ViConnection(String hostName, int portNumber, String userName,
			String passWord, String urlScheme) {
		this.hostName = hostName;
		this.userName = userName;
		this.passWord = passWord;
		this.portNumber = portNumber;
		this.urlScheme = urlScheme;
	}

	// helper to connect to Server
	private void connectToServer() {
		try {
			// port is passed as a string so that no digit grouping is applied
			String urlToConnect = MessageFormat.format(URL_TO_CONNECT,
					new Object[] { urlScheme, hostName, String.valueOf(portNumber) });
			String message = messageResource.getMessage(
					LogMessages.VAL_VMWARE_URL_TO_CONNECT.name(),
					new Object[] { urlToConnect }, LOCALE);
			logger.info(message);

			serviceInstance = new ServiceInstance(new URL(urlToConnect),
					userName, passWord, false);
			rootFolder = serviceInstance.getRootFolder();

		} catch (MalformedURLException e) {
			logAndThrowCommunicationException(e);
		} catch (RemoteException e) {
			logAndThrowCommunicationException(e);
		}
	}

	/**
	 * Helper to log and throw the Exception
	 * 
	 * @throws XSBException
	 */
	private void logAndThrowCommunicationException(Exception e) {
        logger.error(getMessageWithHost(LogMessages.VAL_VMWARE_FAILED_TO_CONNECT), e);
		throw ViApiUtilities.getSpecificException(e);
	}

	/**
	 * connect method connects with the VI API provider, initializes the
	 * server type and uuid and creates the provider Info
	 */
	public void connect() {
		String message = messageResource.getMessage(
				LogMessages.VAL_VMWARE_CONNECT_TO_PROVIDER.name(), null, LOCALE);
		logger.info(message);
		connectToServer();
		aboutInfo = serviceInstance.getAboutInfo();
		setServerType(aboutInfo);
		setUuid(aboutInfo);
        createProviderInfo();
        logger.info(getMessageWithHost(LogMessages.VAL_VMWARE_CONNECT_TO_PROVIDER_SUCCESSFUL));

	}

	/**
	 * Sets the server type to VCenter or ESX
	 * 
	 * @param aboutInfo
	 *            is the VI API about information
	 */
	private void setServerType(AboutInfo aboutInfo) {

		String apiType = aboutInfo.getApiType();

		if (apiType.equals(APITYPE_VCENTER)) {
			this.serverType = SERVER_TYPE.VCENTER;
		} else if (apiType.equals(APITYPE_ESX)) {
			this.serverType = SERVER_TYPE.ESX;
		}
	}

	/**
	 * Sets the uuid for both ESX and VCenter. For ESX the uuid obtained from VI
	 * will be null. This will be computed using canonical hostname. Lower case
	 * conversion is performed for both VCenter UUID and ESX UUID.
	 * 
	 * @param aboutInfo
	 */
	private void setUuid(AboutInfo aboutInfo) {
		uuid = aboutInfo.getInstanceUuid();
		if (uuid == null || uuid.length() == 0) {
			if (serverType == SERVER_TYPE.ESX) {
				uuid = computeUuidForESX();
			} else {
				// there is no other alternative , so throw an exception

				throw new XSBException(
						getMessageWithHost(LogMessages.VAL_VMWARE_COULD_NOT_GET_UUID));

			}
		} else {
			uuid = uuid.toLowerCase();
		}
	}

	/**
	 * Compute uuid for ESX.
	 * 
	 * @return The canonical host name of the ESX.
	 */
	private String computeUuidForESX() {
		try {
			InetAddress ia = InetAddress.getByName(hostName);
			return ia.getCanonicalHostName().toLowerCase();
		} catch (UnknownHostException e) {
			throw new XSBException("", e);
		}
	}

	/**
	 * Returns the uuid of the provider (VCenter or ESX).
	 * 
	 * @return the uuid
	 */
	public String getUuid() {
		return uuid;
	}

	/**
	 * Helper method to append the hostname to the error/info message
	 * 
	 * @param logmsg
	 *            log message to get from resource map
	 * @return log message appended with host name
	 */
	private String getMessageWithHost(LogMessages logmsg) {
		return messageResource.getMessage(logmsg.name(),
				new Object[] { hostName }, LOCALE);

	}

	/**
	 * Disconnects from the VI API provider using the server connection.
	 * If this call fails, it catches the exception and logs an error
	 */

	public void disconnect() {
		try {
			logger.info(getMessageWithHost(LogMessages.VAL_VMWARE_DISCONNECT_FROM_PROVIDER));
			serviceInstance.getServerConnection().logout();
			logger.info(getMessageWithHost(LogMessages.VAL_VMWARE_DISCONNECT_FROM_PROVIDER_SUCCESSFUL));
		} catch (Exception e) {
			logger.error(getMessageWithHost(LogMessages.VAL_VMWARE_DISCONNECT_FROM_PROVIDER_FAILED), e);
		}
	}

	/**
	 * Creates the provider-info from the VI API provider
	 */
	private void createProviderInfo() {
		providerInfo = new VmwareVirtualizationProviderInfoImpl("", "",
				hostName, userName);
	}

	/**
	 * Returns the vm Provider Information.
	 * 
	 * @return providerInfo
	 */
	public VirtualizationProviderInfo getProviderInfo() {
		return providerInfo;
	}

	/**
	 * Sets the resource Message
	 * 
	 * @param messageResource
	 */
	public void setMessageResource(MessageSource messageResource) {
		this.messageResource = messageResource;
	}

	/**
	 * Method to get the VM Objects.
	 * 
	 * @param objectType
	 *            - VM Object type to be retrieved.
	 * @return ManagedEntity
	 */
	public ManagedEntity[] getVMObjects(String objectType) {

		logger.debug(messageResource.getMessage(
						LogMessages.VAL_VMWARE_API_REQUEST.toString(),
						new Object[] { objectType, hostName }, LOCALE));

		try {
			ManagedEntity[] mEntity = new InventoryNavigator(rootFolder)
					.searchManagedEntities(new String[][] { { objectType,
							"name" }, }, true);

			logger.debug(messageResource.getMessage(
							LogMessages.VAL_VMWARE_API_RESPONSE_SUCCESSFUL
									.toString(),
							new Object[] { objectType, hostName }, LOCALE));
			return mEntity;
			} catch (Exception e) {
                XSBException exp = ViApiUtilities.getSpecificException(e);
				logger.error(messageResource.getMessage(
								LogMessages.VAL_VMWARE_API_RESPONSE_FAILED
										.toString(),
								new Object[] { objectType, hostName }, LOCALE),
						exp);
				throw exp;
			}
		}

	/**
	 * Method to get the VM Object.
	 * 
	 * @param objectType
	 *            - VM Object type to be retrieved.
	 * @param objectName
	 *            - Name of the object.
	 * @return ManagedEntity
	 */
	public ManagedEntity getVMObject(String objectType, String objectName) {

		logger.debug(messageResource.getMessage(
						LogMessages.VAL_VMWARE_API_REQUEST.toString(),
						new Object[] { objectName, hostName }, LOCALE));

		try {
			ManagedEntity mEntity = new InventoryNavigator(rootFolder)
					.searchManagedEntity(objectType, objectName);

			logger.debug(messageResource.getMessage(
					LogMessages.VAL_VMWARE_API_RESPONSE_SUCCESSFUL.toString(),
					new Object[] { objectName, hostName }, LOCALE));
			return mEntity;
			} catch (Exception e) {
                XSBException  exp = ViApiUtilities.getSpecificException(e);
				logger.error(messageResource.getMessage(
								LogMessages.VAL_VMWARE_API_RESPONSE_FAILED
										.toString(),
								new Object[] { objectName, hostName }, LOCALE),
						exp);
				throw exp;

			}
		}

	/**
	 * Return the aboutInfo Information.
	 * 
	 * @return aboutInfo
	 */
	public AboutInfo getAboutInfo() {
		return aboutInfo;
	}

	/**
	 * Returns the Host Name
	 * 
	 * @return hostName
	 */
	public String getHostName() {
		return hostName;
	}
}
