/*
 * Reads and changes iSCSI state on a remote Windows host over WS-Management, using the storage WMI
 * namespace held in schema. Each public method takes the connection from the HypervClient, builds
 * a reference to one MSFT class and goes through HypervProviderUtils wrappers, which turn library
 * failures into specific exceptions. The two list methods enumerate the instances and map those
 * with a non-empty key property into plain objects through the private builders. The add and
 * remove methods invoke New or Remove on MSFT_iSCSITargetPortal and throw a typed exception
 * carrying the portal address when the output does not show success.
 */
package com.melrotra.dp.xsb.hypervprovider.wsman;

import com.melrotra.dp.xsb.hypervprovider.exception.MsftAddIscsiTargetException;
import com.melrotra.dp.xsb.hypervprovider.exception.MsftRemoveIscsiTargetException;
import com.melrotra.dp.xsb.hypervprovider.type.HypervClient;
import com.melrotra.dp.xsb.hypervprovider.type.IscsiTargetParam;
import com.melrotra.dp.xsb.hypervprovider.type.WmiMsftInitiatorPort;
import com.melrotra.dp.xsb.hypervprovider.type.WmiMsftIscsiTarget;

import intel.management.wsman.ManagedInstance;
import intel.management.wsman.ManagedReference;
import intel.management.wsman.WsmanConnection;
import intel.management.wsman.WsmanEnumeration;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class contains the list of methods used to operate iSCSI targets and
 * initiators.
 * 
 */
public class IscsiProvider {

	/**
	 * The schema.
	 */
	private static String schema = "http://schemas.microsoft.com/wbem/wsman/1/wmi/root/microsoft/windows/storage/";

	/**
	 * The logger.
	 */
	private static final Logger logger = LoggerFactory.getLogger(IscsiProvider.class);

	/**
	 * Gets the iSCSI initiators.
	 * 
	 * @param vClient
	 *            the virtual client
	 * @return the iSCSI initiators
	 */
	public List<WmiMsftInitiatorPort> getIscsiInitiators(HypervClient vClient) {
		List<WmiMsftInitiatorPort> initiatorList = new ArrayList<WmiMsftInitiatorPort>();

		WsmanConnection connection = (WsmanConnection) vClient.getConnection();
		// newReference is called on the connection itself rather than through wsmanNewReference,
		// so whatever it throws reaches the caller unchanged.
		ManagedReference ref = connection.newReference(schema + "MSFT_InitiatorPort");

		WsmanEnumeration wsEnum = HypervProviderUtils.wsmanEnumerate(ref);
		while (wsEnum.hasNext()) {
			ManagedInstance inst = HypervProviderUtils.wsmanGetNextInstance(wsEnum);
			String instanceId = (String) inst.getProperty("ObjectId");
			// Ports whose ObjectId is null or empty are left out, so the list holds only ports
			// that carry an id; an empty enumeration gives an empty list, not null.
			if (null != instanceId && !instanceId.isEmpty()) {
				WmiMsftInitiatorPort initiator = buildMsftInitiatorPort(inst);
				initiatorList.add(initiator);
			}
		}

		return initiatorList;
	}

	/**
	 * Gets the iSCSI targets.
	 * 
	 * @param vClient
	 *            the virtual client
	 * @return the iSCSI targets
	 */
	public List<WmiMsftIscsiTarget> getIscsiTargets(HypervClient vClient) {
		List<WmiMsftIscsiTarget> targetList = new ArrayList<WmiMsftIscsiTarget>();

		WsmanConnection connection = (WsmanConnection) vClient.getConnection();
		ManagedReference ref = connection.newReference(schema + "MSFT_iSCSITarget");

		WsmanEnumeration wsEnum = HypervProviderUtils.wsmanEnumerate(ref);
		while (wsEnum.hasNext()) {
			ManagedInstance inst = HypervProviderUtils.wsmanGetNextInstance(wsEnum);
			String nodeAddr = (String) inst.getProperty("NodeAddress");
			// Targets without a NodeAddress are left out, mirroring the ObjectId filter for
			// initiator ports.
			if (null != nodeAddr && !nodeAddr.isEmpty()) {
				WmiMsftIscsiTarget target = buildTarget(inst);
				targetList.add(target);
			}
		}

		return targetList;
	}

	/**
	 * Adds an iSCSI target.
	 * 
	 * @param vClient
	 *            the virtual client
	 * @param param
	 *            the iSCSI parameters
	 */
	public void addIscsiTarget(HypervClient vClient, IscsiTargetParam param) {
		WsmanConnection connection = (WsmanConnection) vClient.getConnection();
		ManagedReference ref = connection.newReference(schema + "MSFT_iSCSITargetPortal");
		// New is given only TargetPortalAddress as input.
		ManagedInstance input = HypervProviderUtils.wsmanCreateMethodInput(ref, "New");
		HypervProviderUtils.wsmanAddProperty(input, "TargetPortalAddress", param.getTargetPortalAddress());
		ManagedInstance output = HypervProviderUtils.wsmanInvoke(ref, input);
		// Success is judged by the presence of CreatedTargetPortal in the output, not by a
		// ReturnValue as in removeIscsiTarget.
		ManagedInstance created = (ManagedInstance) output.getProperty("CreatedTargetPortal");
		if (created == null) {
			// createHypervException builds the exception through its no-argument constructor and
			// sets the portal address as its single parameter.
			throw HypervProviderUtils.createHypervException(MsftAddIscsiTargetException.class,
					param.getTargetPortalAddress());
		}
	}

	/**
	 * Removes an iSCSI Target.
	 * 
	 * @param vClient
	 *            the virtual client
	 * @param param
	 *            the iSCSI parameters
	 */
	public void removeIscsiTarget(HypervClient vClient, IscsiTargetParam param) {
		WsmanConnection connection = (WsmanConnection) vClient.getConnection();
		ManagedReference ref = connection.newReference(schema + "MSFT_iSCSITargetPortal");
		// The selector picks which existing portal instance Remove acts on; the same address is
		// also sent as an input property.
		HypervProviderUtils.wsmanAddSelector(ref, "TargetPortalAddress", param.getTargetPortalAddress());
		ManagedInstance input = HypervProviderUtils.wsmanCreateMethodInput(ref, "Remove");
		HypervProviderUtils.wsmanAddProperty(input, "TargetPortalAddress", param.getTargetPortalAddress());
		ManagedInstance output = HypervProviderUtils.wsmanInvoke(ref, input);
		// getHypervIntProperty yields null when ReturnValue is missing, not a string, or not an
		// integer; for example "abc" gives null, which takes the error path below.
		Integer retVal = HypervProviderUtils.getHypervIntProperty(output, "ReturnValue");
		// If retVal is 0 it means successful delete. Anything else, or a missing value, is an error.
		if (retVal == null || 0 != retVal) {
			logger.error("Failed to remove iscsi target " + param.getTargetPortalAddress() + " with return value " + retVal );
			throw HypervProviderUtils.createHypervException(MsftRemoveIscsiTargetException.class,
					param.getTargetPortalAddress());
		}
	}

	/**
	 * Builds the target.
	 * 
	 * @param inst
	 *            the instance
	 * @return the WMI MSFT iSCSI target
	 */
	private WmiMsftIscsiTarget buildTarget(ManagedInstance inst) {
		WmiMsftIscsiTarget target = new WmiMsftIscsiTarget();
		target.setNodeAddress(HypervProviderUtils.getHypervStringProperty(inst, "NodeAddress"));
		// getHypervBooleanProperty maps "true" or "TRUE" to true and "false" to false, and
		// anything else to null, so IsConnected may be null.
		target.setIsConnected(HypervProviderUtils.getHypervBooleanProperty(inst, "IsConnected"));
		return target;
	}

	/**
	 * Builds the MSFT initiator port.
	 * 
	 * @param inst
	 *            the inst
	 * @return the WMI MSFT initiator port
	 */
	private WmiMsftInitiatorPort buildMsftInitiatorPort(ManagedInstance inst) {
		WmiMsftInitiatorPort initiatorPort = new WmiMsftInitiatorPort();
		// A PortType or ConnectionType that is absent or does not parse as a short becomes null
		// instead of throwing.
		initiatorPort.setPortType(HypervProviderUtils.getHypervShortProperty(inst, "PortType"));
		initiatorPort.setConnectionType(HypervProviderUtils.getHypervShortProperty(inst, "ConnectionType"));
		initiatorPort.setInstanceName(HypervProviderUtils.getHypervStringProperty(inst, "InstanceName"));
		initiatorPort.setNodeAddress(HypervProviderUtils.getHypervStringProperty(inst, "NodeAddress"));
		initiatorPort.setObjectId(HypervProviderUtils.getHypervStringProperty(inst, "ObjectId"));
		initiatorPort.setOtherConnectionTypeDescription(HypervProviderUtils.getHypervStringProperty(inst,
				"OtherConnectionTypeDescription"));
		initiatorPort.setPortAddress(HypervProviderUtils.getHypervStringProperty(inst, "PortAddress"));

		// These arrays are read straight from the instance, not through the wrappers, so a failure
		// here is not converted by the exception handler.
		Object objAlternatePortAddress[] = inst.getPropertyArray("AlternatePortAddress");
		Object objAlternateNodeAddress[] = inst.getPropertyArray("AlternateNodeAddress");
		Object objOperationalStatus[] = inst.getPropertyArray("OperationalStatus");

		// A setter runs only when the array has at least one element, so a null or empty array
		// leaves that field of the port unset.
		if (objAlternatePortAddress != null && objAlternatePortAddress.length != 0) {
			String strAlternatePortAddress[] = new String[objAlternatePortAddress.length];
			for (int i = 0; i < objAlternatePortAddress.length; i++) {
				// Each element is cast to String, so a non-string element throws
				// ClassCastException out of this method.
				strAlternatePortAddress[i] = (String) objAlternatePortAddress[i];
			}
			initiatorPort.setAlternatePortAddress(strAlternatePortAddress);
		}

		if (objAlternateNodeAddress != null && objAlternateNodeAddress.length != 0) {
			String strAlternateNodeAddress[] = new String[objAlternateNodeAddress.length];
			for (int i = 0; i < objAlternateNodeAddress.length; i++) {
				strAlternateNodeAddress[i] = (String) objAlternateNodeAddress[i];
			}
			initiatorPort.setAlternateNodeAddress(strAlternateNodeAddress);
		}

		if (objOperationalStatus != null && objOperationalStatus.length != 0) {
			Short shortOperationalStatus[] = new Short[objOperationalStatus.length];
			for (int i = 0; i < objOperationalStatus.length; i++) {
				// Each entry is parsed as a short, for example "2" becomes 2; a non-numeric entry
				// throws NumberFormatException out of this method, whereas
				// getHypervShortArrayProperty would leave that slot null.
				shortOperationalStatus[i] = Short.parseShort((String) objOperationalStatus[i]);
			}
			initiatorPort.setOperationalStatus(shortOperationalStatus);
		}
		return initiatorPort;
	}
}
