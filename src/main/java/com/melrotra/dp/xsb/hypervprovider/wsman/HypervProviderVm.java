/*
 * Lists, reads, starts, stops, shuts down, renames, deletes, imports and migrates virtual machines
 * on a remote host over WS-Management. Reads fetch or enumerate MSVM_ComputerSystem instances,
 * copy their CIM properties into MsvmComputerSystem, and then copy those into the provider's
 * HypervVm. Operations build a reference to the VM or to a management service, fill a method
 * input, invoke it through HypervProviderUtils, and then either pass the output to handleHypervJob
 * or check its ReturnValue directly. Rename and migration arguments are embedded XML, made by
 * loading a template resource from the class path, appending VALUE elements to matching property
 * nodes and serializing the DOM. The class keeps no mutable state, and VM ids map to GUIDs through
 * generateId and getVmGuidFromId.
 */
package com.melrotra.dp.xsb.hypervprovider.wsman;

import com.melrotra.dp.xsb.hypervprovider.exception.HypervFindVmFromIdException;
import com.melrotra.dp.xsb.hypervprovider.exception.HypervImportVmException;
import com.melrotra.dp.xsb.hypervprovider.exception.HypervMethodInvokingException;
import com.melrotra.dp.xsb.hypervprovider.exception.HypervMigrateVmException;
import com.melrotra.dp.xsb.hypervprovider.exception.HypervRenameVmException;
import com.melrotra.dp.xsb.hypervprovider.exception.HypervShutdownVmException;
import com.melrotra.dp.xsb.hypervprovider.exception.HypervStartVmException;
import com.melrotra.dp.xsb.hypervprovider.exception.HypervStopVmException;
import com.melrotra.dp.xsb.hypervprovider.type.HypervClient;
import com.melrotra.dp.xsb.hypervprovider.type.HypervTask;
import com.melrotra.dp.xsb.hypervprovider.type.HypervVm;
import com.melrotra.dp.xsb.hypervprovider.type.ImportVmParam;
import com.melrotra.dp.xsb.hypervprovider.type.wmi.MsvmComputerSystem;

import intel.management.wsman.ManagedInstance;
import intel.management.wsman.ManagedReference;
import intel.management.wsman.WsmanConnection;
import intel.management.wsman.WsmanEnumeration;
import intel.management.wsman.WsmanException;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Each public method receives the client it works on, and every resource URI is built from the
 * shared namespace prefix, so instances carry no per-host data.
 */
public class HypervProviderVm
{
	private static final Logger logger = LoggerFactory.getLogger(HypervProviderVm.class);

	/**
	 * Prefix for every resource URI in the class. Class names are appended directly, as in
	 * namespace + "Msvm_VirtualSystemManagementService", and namespace + "*" is the wildcard
	 * target used by the association enumerations.
	 */
	private static final String namespace = HypervProviderUtils.getHypervSchemaNamespace();

	/**
	 * Passes null for the preloaded array, so this form always queries the host.
	 */
	public List<HypervVm> getVms( HypervClient vClient )
	{
		return getVms(vClient, null);
	}

	/**
	 * Converts a caller-supplied array, or a fresh enumeration from the host when vms is null,
	 * into HypervVm objects in the same order. A non-null empty array gives an empty list without
	 * contacting the host at all.
	 */
	public List<HypervVm> getVms( HypervClient vClient, MsvmComputerSystem[] vms)
	{
		List<HypervVm> hypervVms = new ArrayList<>();
		if ( vms == null)
		{
			vms = retrieveVms(vClient);
		}

		for (int i = 0; i < vms.length; i++){
			MsvmComputerSystem vm = vms[i];
			HypervVm hypervVm = buildHypervVm(vm);
			hypervVms.add(hypervVm);
		}

		return hypervVms;
	}

	/**
	 * Enumerates the MSVM_ComputerSystem instances the connection returns and keeps only those
	 * whose Name is non-null and passes verifyGuid. Each kept instance is built with the client's
	 * version string, which decides how many properties buildVm reads.
	 */
	private MsvmComputerSystem[] retrieveVms( HypervClient vClient)
	{
		List<MsvmComputerSystem> vms = new ArrayList<>();
		WsmanConnection connection = (WsmanConnection)vClient.getConnection();

		String resourceURI = namespace + "MSVM_ComputerSystem";
		ManagedReference vmRef = HypervProviderUtils.wsmanNewReference( connection, resourceURI );
		WsmanEnumeration wsEnum = HypervProviderUtils.wsmanEnumerate( vmRef );
		while ( wsEnum.hasNext() )
		{
			ManagedInstance inst = HypervProviderUtils.wsmanGetNextInstance(  wsEnum );
			// wsmanGetNextInstance can yield null. Such entries are skipped rather than ending the
			// loop, so hasNext alone decides when enumeration stops.
			if ( inst == null)
			{
				continue;
			}

			// filter out invalid vms
			String name = HypervProviderUtils.getHypervStringProperty( inst, "Name" );
			// The null check comes first, so verifyGuid is never handed a null Name. An instance
			// whose Name is not GUID-shaped is dropped from the result without any error.
			if ( name == null || !HypervProviderUtils.verifyGuid( name ))
			{
				continue;
			}

			MsvmComputerSystem vm = buildVm( vClient.getVersion(), inst );
			vms.add(  vm );
		}

		// The array is sized to the instances that were kept, so filtered entries leave no null
		// slots for getVms to trip over.
		return vms.toArray( new MsvmComputerSystem[vms.size()] );
	}

	/**
	 * Fetches one VM by id through retrieveVm and maps it with the same buildHypervVm used by
	 * getVms, so single and bulk reads produce identically filled objects.
	 */
	public HypervVm getVm( HypervClient vClient, String vmId)
	{
		 MsvmComputerSystem vm = retrieveVm( vClient, vmId);

		 return buildHypervVm( vm );
	}

	/**
	 * Performs a WS-Management Get on a reference keyed by CreationClassName and Name, so no
	 * enumeration or GUID filtering is involved, unlike retrieveVms.
	 */
	private MsvmComputerSystem  retrieveVm( HypervClient vClient, String vmId)
	{
		WsmanConnection connection = (WsmanConnection)vClient.getConnection();

		String resourceURI = namespace + "MSVM_ComputerSystem";
		ManagedReference vmRef = newVmReference( connection, resourceURI, vmId );

		ManagedInstance inst =null;
		// Any exception from the Get is logged with the id and replaced by a
		// HypervFindVmFromIdException built by createHypervException. This covers a transport
		// failure as well as an unknown VM, and the original exception is not passed to the
		// factory.
		try
		{
			inst = vmRef.get();
		}catch (Exception e ){
			logger.error("Failed to get virtual machine with id " + vmId);
			throw HypervProviderUtils.createHypervException(HypervFindVmFromIdException.class, vmId);
		}
		return buildVm( vClient.getVersion(), inst );
	}

	/**
	 * Copies one instance's properties into a new MsvmComputerSystem, reading each through the
	 * typed getter that matches its CIM type (string, int, long, date or arrays). The first block
	 * is read for every version. The second block is read only when version equals "2", so for
	 * other versions those fields are never set here.
	 */
	private MsvmComputerSystem buildVm(String version,  ManagedInstance inst)
	{
		MsvmComputerSystem vm = new MsvmComputerSystem();
		vm.setCaption( HypervProviderUtils.getHypervStringProperty( inst, "Caption" ));
		vm.setElementName( HypervProviderUtils.getHypervStringProperty( inst, "ElementName" ));
		vm.setName( HypervProviderUtils.getHypervStringProperty( inst, "Name" ));
		vm.setStatus( HypervProviderUtils.getHypervStringProperty( inst, "Status" ));
		vm.setEnabledState(  HypervProviderUtils.getHypervIntProperty( inst, "EnabledState" ));
		vm.setDescription( HypervProviderUtils.getHypervStringProperty( inst, "Description" ));
		vm.setInstallDate( HypervProviderUtils.getHypervDateProperty( inst, "InstallDate" ));
		vm.setOperationalStatus(  HypervProviderUtils.getHypervIntArrayProperty( inst, "OperationalStatus" ));
		vm.setStatusDescriptions(  HypervProviderUtils.getHypervStringArrayProperty( inst, "StatusDescriptions" ));
		vm.setHealthState(  HypervProviderUtils.getHypervIntProperty( inst, "HealthState" ));
		vm.setEnabledState(  HypervProviderUtils.getHypervIntProperty( inst, "EnabledState" ));
		vm.setOtherEnabledState( HypervProviderUtils.getHypervStringProperty( inst, "OtherEnabledState" ));
		vm.setRequestedState(  HypervProviderUtils.getHypervIntProperty( inst, "RequestedState" ));
		vm.setEnabledDefault( HypervProviderUtils.getHypervIntProperty( inst, "EnabledDefault" ));
		vm.setTimeOfLastStateChange(  HypervProviderUtils.getHypervDateProperty( inst, "TimeOfLastStateChange" ));
		vm.setCreationClassName( HypervProviderUtils.getHypervStringProperty( inst, "CreationClassName" ));
		vm.setPrimaryOwnerName( HypervProviderUtils.getHypervStringProperty( inst, "PrimaryOwnerName" ));
		vm.setPrimaryOwnerContact( HypervProviderUtils.getHypervStringProperty( inst, "PrimaryOwnerContact" ));
		vm.setRoles(HypervProviderUtils.getHypervStringArrayProperty( inst, "Roles" ));
		vm.setNameFormat( HypervProviderUtils.getHypervStringProperty( inst, "NameFormat" ));
		vm.setOtherIdentifyingInfo( HypervProviderUtils.getHypervStringArrayProperty( inst, "OtherIdentifyingInfo" ));
		vm.setIdentifyingDescriptions( HypervProviderUtils.getHypervStringArrayProperty( inst, "IdentifyingDescriptions" ));
		vm.setDedicated( HypervProviderUtils.getHypervIntArrayProperty( inst, "Dedicated" ));
		vm.setOtherDedicatedDescriptions( HypervProviderUtils.getHypervStringArrayProperty( inst, "OtherDedicatedDescriptions" ));
		vm.setResetCapability(  HypervProviderUtils.getHypervIntProperty( inst, "ResetCapability" ));
		vm.setPowerManagementCapabilities( HypervProviderUtils.getHypervIntArrayProperty( inst, "PowerManagementCapabilities" ));
		vm.setOnTimeInMilliseconds( HypervProviderUtils.getHypervLongProperty( inst, "OnTimeInMilliseconds" ));
		vm.setTimeOfLastConfigurationChange(  HypervProviderUtils.getHypervDateProperty( inst, "TimeOfLastConfigurationChange" ));
		vm.setProcessID( HypervProviderUtils.getHypervIntProperty( inst, "ProcessID" ));

		// The version is compared as an exact string, so a value such as "2.0" would not match and
		// the extra properties would be skipped.
		if (version.equals( "2" ))
		{
			vm.setInstanceID( HypervProviderUtils.getHypervStringProperty( inst, "InstanceID" ));
			vm.setCommunicationStatus(  HypervProviderUtils.getHypervIntProperty( inst, "CommunicationStatus" ));
			vm.setDetailedStatus(  HypervProviderUtils.getHypervIntProperty( inst, "DetailedStatus" ));
			vm.setOperatingStatus(  HypervProviderUtils.getHypervIntProperty( inst, "OperatingStatus" ));
			vm.setPrimaryStatus( HypervProviderUtils.getHypervIntProperty( inst, "PrimaryStatus" ));
			vm.setAvailableRequestedStates( HypervProviderUtils.getHypervIntArrayProperty( inst, "AvailableRequestedStates" ));
			vm.setTransitioningToState( HypervProviderUtils.getHypervIntProperty( inst, "TransitioningToState" ));
			vm.setNumberOfNumaNodes( HypervProviderUtils.getHypervIntProperty( inst, "NumberOfNumaNodes" ));
			vm.setReplicationState( HypervProviderUtils.getHypervIntProperty(inst, "ReplicationState"  ));
			vm.setReplicationHealth( HypervProviderUtils.getHypervIntProperty(inst, "ReplicationHealth"  ));
			vm.setReplicationMode( HypervProviderUtils.getHypervIntProperty(inst, "ReplicationMode"  ));
			vm.setFailedOverReplicationType(HypervProviderUtils.getHypervIntProperty(inst, "FailedOverReplicationType" ) );
			vm.setLastReplicationType( HypervProviderUtils.getHypervIntProperty(inst, "LastReplicationType"  ));
			vm.setLastApplicationConsistentReplicationTime(  HypervProviderUtils.getHypervDateProperty(inst, "LastApplicationConsistentReplicationTime" ));
			vm.setLastReplicationTime( HypervProviderUtils.getHypervDateProperty(inst, "LastReplicationTime" ) );
			vm.setLastSuccessfulBackupTime(HypervProviderUtils.getHypervDateProperty(inst, "LastSuccessfulBackupTime" ));
			vm.setEnhancedSessionModeState( HypervProviderUtils.getHypervIntProperty(inst, "EnhancedSessionModeState" ));
		}
		return vm;
	}

	/**
	 * Maps the CIM-shaped object to HypervVm. ElementName becomes the display name, and Name (the
	 * GUID) becomes both the guid and, through generateId, the id. Every other field is copied
	 * getter to setter without conversion.
	 */
	private HypervVm buildHypervVm( MsvmComputerSystem vm )
	{
		HypervVm hypervVm = new HypervVm();
		hypervVm.setName( vm.getElementName()  );
		// Id and guid come from the same Name value. With the identity generateId they are equal,
		// and getVmGuidFromId must stay its inverse, or later calls will send a different Name
		// selector than the one read here.
		hypervVm.setId( generateId( vm.getName()));
		hypervVm.setGuid(  vm.getName() );
		hypervVm.setStatus(  vm.getStatus() );
		hypervVm.setEnabledState(  vm.getEnabledState() );

		hypervVm.setCaption( vm.getCaption() );
		hypervVm.setDescription( vm.getDescription() );
		hypervVm.setInstallDate( vm.getInstallDate() );
		hypervVm.setOperationalStatus(  vm.getOperationalStatus() );
		hypervVm.setStatusDescriptions(  vm.getStatusDescriptions() );
		hypervVm.setHealthState(  vm.getHealthState() );
		hypervVm.setEnabledState(  vm.getEnabledState() );
		hypervVm.setTimeOfLastStateChange(  vm.getTimeOfLastStateChange() );
		hypervVm.setCreationClassName( vm.getCreationClassName() );
		hypervVm.setPrimaryOwnerName( vm.getPrimaryOwnerName() );
		hypervVm.setPrimaryOwnerContact( vm.getPrimaryOwnerContact() );
		hypervVm.setRoles(vm.getRoles());
		hypervVm.setNameFormat( vm.getNameFormat() );
		hypervVm.setOtherIdentifyingInfo( vm.getOtherIdentifyingInfo() );
		hypervVm.setIdentifyingDescriptions( vm.getIdentifyingDescriptions() );
		hypervVm.setDedicated( vm.getDedicated() );
		hypervVm.setOtherDedicatedDescriptions( vm.getOtherDedicatedDescriptions() );
		hypervVm.setResetCapability(  vm.getResetCapability() );
		hypervVm.setPowerManagementCapabilities( vm.getPowerManagementCapabilities() );
		hypervVm.setOnTimeInMilliseconds( vm.getOnTimeInMilliseconds() );
		hypervVm.setTimeOfLastConfigurationChange(  vm.getTimeOfLastConfigurationChange() );
		hypervVm.setProcessID( vm.getProcessID() );

        // The version-2 fields are copied unconditionally. For other host versions they carry
        // whatever buildVm left unset on the source object.
        hypervVm.setInstanceID( vm.getInstanceID() );
        hypervVm.setCommunicationStatus(  vm.getCommunicationStatus() );
        hypervVm.setDetailedStatus(  vm.getDetailedStatus() );
        hypervVm.setOperatingStatus(   vm.getOperatingStatus() );
        hypervVm.setPrimaryStatus( vm.getPrimaryStatus() );
        hypervVm.setAvailableRequestedStates( vm.getAvailableRequestedStates() );
        hypervVm.setTransitioningToState( vm.getTransitioningToState() );
        hypervVm.setNumberOfNumaNodes( vm.getNumberOfNumaNodes() );
        hypervVm.setReplicationState( vm.getReplicationState()  );
        hypervVm.setReplicationHealth( vm.getReplicationHealth() );
        hypervVm.setReplicationMode(   vm.getReplicationMode()  );
        hypervVm.setFailedOverReplicationType(vm.getFailedOverReplicationType()  );
        hypervVm.setLastReplicationType( vm.getLastReplicationType()  );
        hypervVm.setLastApplicationConsistentReplicationTime( vm.getLastApplicationConsistentReplicationTime()  );
        hypervVm.setLastReplicationTime( vm.getLastReplicationTime() );
        hypervVm.setLastSuccessfulBackupTime( vm.getLastSuccessfulBackupTime()  );
        hypervVm.setEnhancedSessionModeState( vm.getEnhancedSessionModeState() );

		return hypervVm;
	}

	/**
	 * Invokes RequestStateChange on the VM reference with RequestedState 2, then hands the output
	 * to handleHypervJob together with HypervStartVmException and the vm id, which turns it into a
	 * HypervTask.
	 */
	public HypervTask startVm(HypervClient vClient, String vmId)
	{
		WsmanConnection connection = (WsmanConnection)vClient.getConnection();

		String resourceURI = namespace + "MSVM_ComputerSystem";
		ManagedReference vmRef = newVmReference( connection, resourceURI, vmId );
		ManagedInstance input = HypervProviderUtils.wsmanCreateMethodInput(vmRef, "RequestStateChange");

		// The requested state is sent as its string form, like the other scalar method arguments
		// in this class.
		HypervProviderUtils.wsmanAddProperty(input, "RequestedState", "2");

		ManagedInstance output = HypervProviderUtils.wsmanInvoke( vmRef, input );

		return HypervProviderUtils.handleHypervJob(output, HypervStartVmException.class, vmId );
	}

	/**
	 * Identical to startVm except that RequestedState is 3 and the exception class given to
	 * handleHypervJob is HypervStopVmException.
	 */
	public HypervTask stopVm(HypervClient vClient, String vmId)
	{
		WsmanConnection connection = (WsmanConnection)vClient.getConnection();

		String resourceURI = namespace + "MSVM_ComputerSystem";
		ManagedReference vmRef = newVmReference( connection, resourceURI, vmId );
		ManagedInstance input = HypervProviderUtils.wsmanCreateMethodInput(vmRef, "RequestStateChange");

		HypervProviderUtils.wsmanAddProperty(input, "RequestedState", "3");

		ManagedInstance output = HypervProviderUtils.wsmanInvoke( vmRef, input );

		return HypervProviderUtils.handleHypervJob(output, HypervStopVmException.class, vmId );

	}

    /**
     * Builds a reference keyed by CreationClassName=Msvm_ComputerSystem and
     * Name=getVmGuidFromId(vmId). The resource URI comes from the caller, and each caller here
     * passes namespace + "MSVM_ComputerSystem".
     */
    private ManagedReference newVmReference(WsmanConnection connection, String resourceURI, String vmId)
    {
        ManagedReference ref = HypervProviderUtils.wsmanNewReference( connection, resourceURI  );
        HypervProviderUtils.wsmanAddSelector(ref, "CreationClassName", "Msvm_ComputerSystem" );
        HypervProviderUtils.wsmanAddSelector(ref, "Name", getVmGuidFromId(vmId)  );
        return ref;
    }

	/**
	 * Shuts the guest down through its shutdown component rather than through a state change. It
	 * enumerates every MSVM_ShutdownComponent on the host, picks the one whose SystemName matches
	 * the VM GUID, and invokes InitiateShutdown on it. When no component matches, it returns null
	 * instead of a task, so callers must handle that result.
	 */
	public HypervTask shutdownVm(HypervClient vClient, String vmId)
	{
        WsmanConnection connection = (WsmanConnection)vClient.getConnection();

		// Find the shutdown component of the vm
        String resourceURI = namespace +  "MSVM_ShutdownComponent";
        ManagedReference ref = HypervProviderUtils.wsmanNewReference( connection,resourceURI );
		WsmanEnumeration wsEnum = HypervProviderUtils.wsmanEnumerate( ref );
		while ( wsEnum.hasNext() ) {
			ManagedInstance inst = HypervProviderUtils.wsmanGetNextInstance(  wsEnum );

			// Both properties are cast straight to String. The comparison ignores case, so a GUID
			// passed in lowercase still matches one the host reports in uppercase.
			String SystemName =  (String)inst.getProperty( "SystemName"  );
			String DeviceID =  (String)inst.getProperty( "DeviceID"  );
			if ( SystemName.equalsIgnoreCase(  getVmGuidFromId(vmId)  ) == true ) {
				// Selectors are added to the very reference that was enumerated, turning it into a
				// keyed reference to this one component. The method returns right after the call,
				// so the enumeration is never resumed with the keyed reference.
				HypervProviderUtils.wsmanAddSelector( ref, "DeviceID", DeviceID);
				HypervProviderUtils.wsmanAddSelector( ref, "CreationClassName", "Msvm_ShutdownComponent");
				HypervProviderUtils.wsmanAddSelector( ref, "SystemCreationClassName", "Msvm_ComputerSystem");
				HypervProviderUtils.wsmanAddSelector( ref, "SystemName", SystemName);
				ManagedInstance input = HypervProviderUtils.wsmanCreateMethodInput( ref, "InitiateShutdown" );
				// Force is sent as the string true, together with a fixed Reason text.
				HypervProviderUtils.wsmanAddProperty( input, "Force", "true");
				HypervProviderUtils.wsmanAddProperty( input, "Reason", "No comment!");

				ManagedInstance output = HypervProviderUtils.wsmanInvoke( ref, input );
				// Only the first matching component is used; any later matches are never examined.
				return HypervProviderUtils.handleHypervJob(output, HypervShutdownVmException.class, vmId );
			}

		}

		// no shutdown component found for the vm
		return null;
	}

	/**
	 * Renames by rewriting the VM's settings. It fetches the VM's Msvm_VirtualSystemSettingData
	 * through getVmSettingData, reads its InstanceID, and passes that with the new name to the
	 * private overload. A null or empty InstanceID raises HypervRenameVmException before any
	 * modification is sent.
	 */
	public void renameVm(HypervClient vClient, String vmId, String name)
	{
        WsmanConnection connection = (WsmanConnection)vClient.getConnection();
        ManagedInstance settingData = getVmSettingData(connection, vmId);
        String instanceId = HypervProviderUtils.getHypervStringProperty(settingData, "InstanceID");
        if ( instanceId != null && !instanceId.isEmpty()) {
            renameVm(connection, vmId, name, instanceId);
            return;
        }

		throw new HypervRenameVmException("Failed to find InstanceID property for vm " + vmId);
	}

	/**
	 * Invokes ModifySystemSettings on the management service with an embedded XML settings
	 * instance that carries only ElementName and InstanceID.
	 */
	private void renameVm(WsmanConnection connection, String vmId, String name, String instanceId)
	{
        ManagedReference ref = newVSMSReference(connection);
        ManagedInstance input = ref.createMethodInput("ModifySystemSettings");

        String settingStr = getSettingInstanceStr(name, instanceId);
        input.addProperty("SystemSettings", settingStr);

        ManagedInstance output = HypervProviderUtils.wsmanInvoke( ref, input );
		Integer result = HypervProviderUtils.getHypervIntProperty( output, "ReturnValue" );
		// Only a ReturnValue of 0 counts as success; no job is followed here. Any other code
		// becomes a HypervMethodInvokingException naming the class, the method and the code as
		// text, so a ReturnValue of 5 appears as "5".
		if ( result == 0) {
			return;
		}
		throw HypervProviderUtils.createHypervException(
				HypervMethodInvokingException.class, "Msvm_VirtualSystemManagementService", "ModifySystemSettings", "" + result );
	}

    /**
     * Builds the SystemSettings argument for rename from MsvmVirtualSystemSettingData.xml, a
     * resource resolved relative to this class's package. Only direct children of the root element
     * are examined. A child whose NAME attribute is ElementName gets a VALUE holding the new name,
     * and one named InstanceID gets the instance id.
     */
    private String getSettingInstanceStr(String name, String instanceId)
    {
        InputStream is = HypervProviderVm.class.getResourceAsStream( "MsvmVirtualSystemSettingData.xml" );
        try {
            // load the xml as DOM tree
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse( is );
            // traverse the DOM tree
            Element root = document.getDocumentElement();
            // getChildNodes also returns text nodes such as indentation whitespace; the instanceof
            // Element check skips them.
            NodeList nodes = root.getChildNodes();

            // traverse the DOM to find needed value
            boolean setName = false;
            boolean setInstanceId = false;
            for ( int i = 0; i < nodes.getLength(); i++ ) {
                Node node = nodes.item( i );
                if ( node instanceof Element ) {
                    Element e = (Element) node;
                    String attrName = e.getAttribute( "NAME" );
                    if ( attrName != null && attrName.equals("ElementName")) {
                        appendValue( document, node, name);
                        setName = true;
                    } else if ( attrName != null && attrName.equals("InstanceID")) {
                        appendValue( document, node, instanceId);
                        setInstanceId = true;
                    }
                }
            }
            // XML is returned only if both properties were found in the template. If either is
            // missing, or parsing fails, control falls through to HypervRenameVmException, and
            // parse exceptions are only printed, not attached as the cause.
            if ( setName && setInstanceId) {
                Properties prop = new Properties();
                // The omit-xml-declaration output property drops the <?xml ...?> header, so the
                // string starts directly with the root element.
                prop.put( "omit-xml-declaration", "yes");
                return writeDomToString( prop, document );
            }

        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }

        throw new HypervRenameVmException("Failed to create xml input for ModifySystemSettings");
    }

    /**
     * Serializes a DOM with an identity Transformer configured from prop and returns the text. Any
     * exception from creating or running the transformer is caught here, and the method then
     * throws HypervRenameVmException. That is the type every caller receives on a serialization
     * failure, including the migration helpers.
     */
    private String writeDomToString( Properties prop, Document document)
    {
        Transformer transformer = null;
        StringWriter sw = null;
        StreamResult sr = null;
        try {
            transformer = TransformerFactory.newInstance().newTransformer();
            sw = new StringWriter();

            sr = new StreamResult( sw );

            transformer.setOutputProperties(prop);
            transformer.transform( new DOMSource( document ), sr );
            return sw.toString();
        }catch( Exception e )
        {

        }finally{
            // The finally block runs after sw.toString() has already produced the return value, so
            // closing the writer cannot change the result.
            if( sw != null )
            {
                try{
                    sw.close();
                }catch( IOException e ){}
            }
        }

        throw new HypervRenameVmException("failed to create XML input for ModifySystemSettings");
    }

    /**
     * Adds a <VALUE>text</VALUE> child to a property node. setTextContent stores the text
     * literally, and the transformer writes characters such as < and & as entities.
     */
    private void appendValue(Document document, Node node, String property) {
        Element valueElement = document.createElement( "VALUE" );
        valueElement.setTextContent( property );
        node.appendChild( valueElement );
    }

    /**
     * Adds one VALUE.ARRAY child holding a VALUE per non-empty string, so {"a", "", "b"} yields
     * two VALUE children. The VALUE.ARRAY wrapper is added even when every string is empty.
     */
    private void appendArray(Document document, Node node,  String[] values) {
        Element valueArrayElement = document.createElement( "VALUE.ARRAY" );
        node.appendChild( valueArrayElement );

        for ( int i = 0; i < values.length; i++) {
            if ( values[i].length() > 0) {
                Element valueElement = document.createElement( "VALUE" );
                valueElement.setTextContent( values[i] );
                valueArrayElement.appendChild( valueElement );
            }
        }
    }

    /**
     * Finds the VM's settings through an AssociatedInstances filter whose Object is the VM
     * reference, whose association class is Msvm_SettingsDefineState and whose result class is
     * Msvm_VirtualSystemSettingData. Only the first result is returned. An empty enumeration or a
     * WsmanException both end in HypervRenameVmException, including when migration methods call
     * this.
     */
    private ManagedInstance getVmSettingData(WsmanConnection connection, String vmId)
    {
        ManagedReference vmRef = createMsvmReference( connection,vmId );
        ManagedInstance AssocInst = connection.newInstance( "AssociatedInstances" );
        AssocInst.setProperty( "Object", vmRef);
        AssocInst.setProperty("AssociationClassName", "Msvm_SettingsDefineState" );
        AssocInst.setProperty("ResultClassName", "Msvm_VirtualSystemSettingData" );

        // The filter names the target classes itself, so the enumeration is sent to the wildcard
        // URI namespace + "*".
        ManagedReference ref = connection.newReference( namespace + "*" );
        try {
            WsmanEnumeration wsEnum = ref.enumerate( AssocInst, null );
            if ( wsEnum.hasNext() ) {
                return (ManagedInstance)wsEnum.next();
            }
        }catch (WsmanException e ) {
            e.printStackTrace();
            throw new HypervRenameVmException("failed to get Msvm_VirtualSystemSettingData", e);
        }
        throw new HypervRenameVmException("failed to get Msvm_VirtualSystemSettingData");
    }

    /**
     * Keys the management service by CreationClassName and the fixed Name "vmms". Rename, delete,
     * import and realize all invoke their methods through this reference.
     */
    private ManagedReference newVSMSReference(WsmanConnection connection)
    {
        // get the reference of Msvm_VirtualSystemManagementService
        String resourceURI = namespace +  "Msvm_VirtualSystemManagementService";
        ManagedReference ref = connection.newReference( resourceURI );
        ref.addSelector("CreationClassName", "Msvm_VirtualSystemManagementService" );
        ref.addSelector("Name", "vmms" );
        return ref;
    }

    /**
     * Keyed VM reference under the Msvm_ComputerSystem URI, used for the settings lookup and as
     * the migration target.
     */
    private ManagedReference createMsvmReference(WsmanConnection connection, String vmId )
    {
        return createVmReference( connection, vmId, "Msvm_ComputerSystem" );
    }

    /**
     * Keyed VM reference under the CIM_ComputerSystem URI. Only deleteVm uses it, as its
     * AffectedSystem argument.
     */
    private ManagedReference createCimvmReference(WsmanConnection connection, String vmId )
    {
        return createVmReference( connection, vmId, "CIM_ComputerSystem" );
    }

    /**
     * The URI follows className, but the CreationClassName selector is Msvm_ComputerSystem in both
     * cases. The two callers therefore produce identical selectors under different URIs.
     */
    private ManagedReference createVmReference(WsmanConnection connection, String vmId, String className )
    {
        ManagedReference vmRef = connection.newReference( namespace + className );
        vmRef.addSelector("CreationClassName", "Msvm_ComputerSystem" );
        vmRef.addSelector("Name", getVmGuidFromId(vmId)  );
        return vmRef;
    }

    /**
     * Package-private. Invokes DestroySystem on the management service with the CIM-URI VM
     * reference as AffectedSystem, and returns whatever handleHypervJob makes of the output.
     */
    HypervTask deleteVm(HypervClient vClient, String vmId ) {

        WsmanConnection connection = (WsmanConnection)vClient.getConnection();

        ManagedReference ref = newVSMSReference(connection);

        ManagedReference vmRef = createCimvmReference(connection, vmId );
        String methodName = "DestroySystem";
        ManagedInstance input = ref.createMethodInput( methodName );
        String argName = "AffectedSystem";
        input.addProperty( argName, vmRef );

        ManagedInstance output = HypervProviderUtils.wsmanInvoke( ref, input );

        return HypervProviderUtils.handleHypervJob(output, HypervStartVmException.class, vmId );
    }

    /**
     * Imports in two invocations. ImportSystemDefinition registers the definition file and its
     * output names an imported system, which realizePlannedVm then passes to RealizePlannedSystem;
     * the job from that second call is what gets returned.
     */
    HypervTask importVm(HypervClient vClient,  ImportVmParam vmConfig )
    {
        WsmanConnection connection = (WsmanConnection)vClient.getConnection();

        ManagedReference ref = newVSMSReference(connection);
        ManagedInstance input = ref.createMethodInput( "ImportSystemDefinition" );
        input.addProperty( "SystemDefinitionFile", vmConfig.getSystemDefinitionFile() );
        input.addProperty( "SnapshotFolder", vmConfig.getSnapshotFolder() );
        // A Boolean rather than a boolean, so null means the GenerateNewSystemIdentifier argument
        // is omitted and true or false is sent as text otherwise.
        Boolean genNewSystemId = vmConfig.getGenerateNewSystemIdentifier();
        if ( genNewSystemId != null) {
            input.addProperty( "GenerateNewSystemIdentifier",
                    genNewSystemId ? "true" : "false" );
        }

        ManagedInstance output = HypervProviderUtils.wsmanInvoke(  ref, input  );

        Integer result = HypervProviderUtils.getHypervIntProperty( output, "ReturnValue" );
        // The import step accepts only ReturnValue 0. Any other code throws
        // HypervMethodInvokingException straight away, whereas the realize step below goes through
        // handleHypervJob.
        if ( result != 0)
        {
            throw HypervProviderUtils.createHypervException(
                    HypervMethodInvokingException.class, "Msvm_VirtualSystemManagementService", "ImportSystemDefinition", "" + result );
        }

        // The planned system's name comes from the import output, not from anything the caller
        // supplied.
        String vmName = getPlannedVmName( output );

        // create the system
        return realizePlannedVm( connection, vmName );
    }

    /**
     * Reads the Name key selector from the ImportedSystem reference in the output. It throws
     * HypervImportVmException if that property is absent or not a reference, or if the Name
     * selector is not a String.
     */
    private String getPlannedVmName( ManagedInstance output )
    {
        Object o = output.getProperty( "ImportedSystem" );
        if ( o == null || !(o instanceof ManagedReference))
        {
            throw new HypervImportVmException( "Failed to get ImportedSystem");
        }

        ManagedReference resultRef = (ManagedReference)o;
        Object o1 = resultRef.getSelectorValue( "Name" );
        if ( o1 == null || !( o1 instanceof String ))
        {
            throw new HypervImportVmException( "Failed to get Name of ResultingSystem");
        }

        return (String)o1;
    }

    /**
     * Invokes RealizePlannedSystem with a reference to the planned system. handleHypervJob is
     * called in its two-argument form, without a vm id.
     */
    private HypervTask realizePlannedVm( WsmanConnection connection, String name ) {

        ManagedReference ref = newVSMSReference( connection );
        ManagedReference vmRef = createPlannedVmReference( connection, name );
        // invoke RealizePlannedSystem method
        ManagedInstance input = ref.createMethodInput( "RealizePlannedSystem" );
        input.addProperty( "PlannedSystem", vmRef );
        ManagedInstance output = HypervProviderUtils.wsmanInvoke(  ref, input );

        // get the result
        return HypervProviderUtils.handleHypervJob( output, HypervStartVmException.class );
    }

    /**
     * Planned systems use their own class for both the URI and the CreationClassName selector,
     * keyed by the Name taken from the import output.
     */
    private ManagedReference createPlannedVmReference(WsmanConnection connection, String name )
    {
        ManagedReference vmRef = connection.newReference( namespace + "Msvm_PlannedComputerSystem" );
        vmRef.addSelector("CreationClassName", "Msvm_PlannedComputerSystem" );
        vmRef.addSelector("Name", name  );
        return vmRef;
    }

    // to host only
    public static final int MIGRATION_TYPE_VIRTUAL_SYSTEM = 32768;
    // to storage only
    public static final int MIGRATION_TYPE_STORAGE = 32769;
    // to staged only
    public static final int MIGRATION_TYPE_STAGED = 32770;
    // to host and storage
    public static final int MIGRATION_TYPE_VIRTUAL_SYSTEM_AND_STORAGE = 32771;
    public static final int MIGRATION_TYPE_STORAGE_DEEP_CHECK = 32772;

    /**
     * Host-only migration that passes null as the new data root, so the VM's settings are not
     * sent.
     */
    public HypervTask migrateVmHost( HypervClient vClient, String vmId, String destinationHost)
    {
        return migrateVmHostWithNewDataRoot( vClient, vmId, destinationHost, null );
    }

    /**
     * Moves the VM to destinationHost using MIGRATION_TYPE_VIRTUAL_SYSTEM and
     * MIGRATION_TRANSPORT_TYPE_TCP, and sends no disk settings. When newDataRoot is given, the
     * VM's settings are fetched, their ConfigurationDataRoot is replaced, and the whole settings
     * instance is serialized as NewSystemSettingData.
     */
    public HypervTask migrateVmHostWithNewDataRoot( HypervClient vClient, String vmId,
                        String destinationHost, String newDataRoot)
    {
        WsmanConnection connection = (WsmanConnection)vClient.getConnection();
        ManagedReference vmmService = getVirtualMachineMigrationService( connection );

        ManagedReference vmRef = createMsvmReference( connection, vmId );
        ManagedInstance input = vmmService.createMethodInput("MigrateVirtualSystemToHost");
        input.addProperty( "ComputerSystem", vmRef );
        input.addProperty( "DestinationHost", destinationHost );

        // With the constants as declared, this yields migration-settings XML whose MigrationType
        // VALUE is 32768 and whose TransportType VALUE is 5.
        String migrationSetting =
                formatVSMigrateSettingData(  String.valueOf( MIGRATION_TYPE_VIRTUAL_SYSTEM ) ,  String.valueOf( MIGRATION_TRANSPORT_TYPE_TCP ) );

        String vssdText = null;
        if ( newDataRoot != null) {
            ManagedInstance vmSettingData = getVmSettingData( connection, vmId );
            // setProperty has to come before getSettingDataXml, because that method reads the
            // properties back from this same instance when it builds the XML.
            vmSettingData.setProperty( "ConfigurationDataRoot", newDataRoot );
            vssdText = getSettingDataXml( vmSettingData );
        }

        return migrate( connection, vmRef, destinationHost,  migrationSetting,  vssdText,  null );
    }

    /**
     * Final step shared by every migration method. It resolves the migration service, builds a
     * MigrateVirtualSystemToHost input and returns the job through handleHypervJob with
     * HypervMigrateVmException. Null optional arguments are left out entirely: DestinationHost for
     * storage-only moves, NewSystemSettingData when no settings change, and NewResourceSettingData
     * when there is no array.
     */
    private HypervTask migrate(WsmanConnection connection, ManagedReference vmRef,
             String destinationHost, String migrationSetting , String vssd, String[] rasds )
    {
        ManagedReference vmmService = getVirtualMachineMigrationService( connection );

        // call the method MigrateVirtualSystemToHost
        String methodName = "MigrateVirtualSystemToHost";
        // The input is created on the service reference resolved just above, and the same
        // reference is the one it is invoked on.
        ManagedInstance input = HypervProviderUtils.wsmanCreateMethodInput( vmmService, methodName );
        HypervProviderUtils.wsmanAddProperty(  input, "ComputerSystem", vmRef );
        if (  destinationHost != null ) {
            HypervProviderUtils.wsmanAddProperty(  input, "DestinationHost", destinationHost );
        }
        // MigrationSettingData is always present; it is the XML string from
        // formatVSMigrateSettingData.
        HypervProviderUtils.wsmanAddProperty(  input, "MigrationSettingData", migrationSetting );

        if ( vssd != null ) {
            HypervProviderUtils.wsmanAddProperty(  input, "NewSystemSettingData", vssd );
        }


        // Each disk-setting string is added as its own NewResourceSettingData value, in list
        // order. An empty array adds none.
        if ( rasds !=null ) {
            for ( String rasd : rasds ) {
                HypervProviderUtils.wsmanAddProperty( input, "NewResourceSettingData", rasd );
            }
        }

        ManagedInstance output = HypervProviderUtils.wsmanInvoke( vmmService, input );

        return HypervProviderUtils.handleHypervJob(output, HypervMigrateVmException.class );
    }

    /**
     * Transport codes for the TransportType setting. The host and host-plus-storage migrations
     * send MIGRATION_TRANSPORT_TYPE_TCP; the storage-only migrations send no transport.
     */
    public static final int MIGRATION_TRANSPORT_TYPE_UNKNOWN = 0;
    public static final int MIGRATION_TRANSPORT_TYPE_OTHER = 1;
    public static final int MIGRATION_TRANSPORT_TYPE_SSH = 2;
    public static final int MIGRATION_TRANSPORT_TYPE_TLS = 3;
    public static final int MIGRATION_TRANSPORT_TYPE_TLS_STRICT = 4;
    public static final int MIGRATION_TRANSPORT_TYPE_TCP = 5;
    public static final int MIGRATION_TRANSPORT_TYPE_IPC = 6;
    public static final int MIGRATION_TRANSPORT_TYPE_VENDOR_RESERVED = 32768;

    /**
     * Builds MigrationSettingData from the MsvmVirtualSystemMigrationSettingData.xml template,
     * appending a VALUE to the MigrationType and TransportType nodes. A null argument leaves its
     * node without a value. Unlike the rename template, the XML is returned even if neither node
     * is found; parse errors are printed and end in HypervMigrateVmException.
     */
    private String formatVSMigrateSettingData( String migrationType, String transportType )
    {
        InputStream is = HypervProviderVm.class.getResourceAsStream( "MsvmVirtualSystemMigrationSettingData.xml" );
        try {
            // load the xml as DOM tree
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse( is );
            // traverse the DOM tree
            Element root = document.getDocumentElement();
            NodeList nodes = root.getChildNodes();

            // traverse the DOM to find needed value
            for ( int i = 0; i < nodes.getLength(); i++ ) {
                Node node = nodes.item( i );
                if ( node instanceof Element ) {
                    Element e = (Element) node;
                    String attrName = e.getAttribute("NAME");
                    if ( attrName != null ) {
                        if (attrName.equals(  "MigrationType" )) {
                            if(migrationType != null) {
                                appendValue(document, node, migrationType);
                            }
                        }else if (attrName.equals(  "TransportType" )) {
                            if (  transportType != null) {
                                appendValue( document, node, transportType);
                            }
                        }

                    }
                }
            }

            // generate the xml of result
            Properties prop = new Properties();
            prop.put( "omit-xml-declaration", "yes" );
            return writeDomToString( prop, document );
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }

        throw new HypervMigrateVmException( "Failed to create xml input for ModifySystemSettings" );
    }

    /**
     * Enumerates the migration service class and turns the first instance into a reference keyed
     * by its four key properties. The selector values therefore come from the host rather than
     * being fixed as in newVSMSReference. If there is no instance, it throws
     * HypervMigrateVmException.
     */
    private ManagedReference getVirtualMachineMigrationService( WsmanConnection connection )
    {
        String resourceURI = namespace +  "Msvm_VirtualSystemMigrationService";
        ManagedReference ref = connection.newReference( resourceURI );
        WsmanEnumeration wsEnum = HypervProviderUtils.wsmanEnumerate( ref );
        if ( wsEnum.hasNext() ) {
            ManagedInstance inst = (ManagedInstance) wsEnum.next();
            return inst.toReference( new String[]{ "CreationClassName", "Name",
                    "SystemCreationClassName", "SystemName" } );
        }
        throw new HypervMigrateVmException("Failed to get Msvm_VirtualSystemMigrationService");
    }

    /**
     * Storage-only move of the VM's files to newLocation. Each related disk setting gets a
     * rewritten path and an emptied PoolID and is serialized. The VM settings get their
     * configuration, snapshot and swap-file roots set to newLocation. Both are sent with
     * MIGRATION_TYPE_STORAGE, with no transport type and no destination host.
     */
    public HypervTask migrateVmStorageLocation( HypervClient vClient, String vmId, String newLocation)
    {
        WsmanConnection connection = (WsmanConnection)vClient.getConnection();
        ManagedInstance vmSettingData = getVmSettingData( connection, vmId );

        // get ref of Msvm_VirtualSystemSettingData
        ManagedReference vmSettingRef = createVmSettingReference( connection, vmSettingData );

        List<ManagedInstance> vhds = getRelatedVhds( connection, vmSettingRef );

        List<String> sasds = new ArrayList<String>();
        for( ManagedInstance vhd : vhds )
        {
            // update VHD location
            Object[] resources =  HypervProviderUtils.getHypervPropertyArray(vhd, "HostResource"  );
            // Only the first HostResource entry is rewritten, and only when it is a String; the
            // property is then set to a single string. For example, D:\old\disk.vhdx moved to
            // E:\new becomes E:\new\disk.vhdx. A disk with no entries keeps HostResource as read.
            if ( resources.length > 0 && resources[0] instanceof String ) {
                String newPath = newLocation + "\\" + getFileName( (String) resources[0] );
                vhd.setProperty( "HostResource", newPath );
            }

            // PoolID is cleared on every disk, whether or not its path was rewritten.
            vhd.setProperty( "PoolID", "" );

            String sasdText = formSasdText( vhd );
            sasds.add(sasdText);
        }

        // update Msvm_VirtualSystemSettingData
        vmSettingData.setProperty( "ConfigurationDataRoot", newLocation);
        vmSettingData.setProperty( "SnapshotDataRoot", newLocation);
        vmSettingData.setProperty( "SwapFileDataRoot", newLocation);

        String vssdText = getSettingDataXml( vmSettingData );
        ManagedReference vmRef = createMsvmReference( connection, vmId );

        // MIGRATION_TYPE_STORAGE with a null transport, so formatVSMigrateSettingData writes no
        // TransportType value.
        String migrationSetting =
                formatVSMigrateSettingData(  String.valueOf( MIGRATION_TYPE_STORAGE) , null );

        // A null destination host makes migrate omit DestinationHost.
        return migrate(connection, vmRef, null,  migrationSetting,  vssdText, sasds.toArray( new String[0] ));
    }

    /**
     * Works like migrateVmStorageLocation, but disks move under basePath and take newPoolId as
     * their PoolID. The VM's own settings are fetched only to locate the disks and are never sent.
     */
    public HypervTask migrateVmStoragePool( HypervClient vClient, String vmId, String newPoolId, String basePath)
    {
        WsmanConnection connection = (WsmanConnection)vClient.getConnection();
        ManagedInstance vmSettingData = getVmSettingData( connection, vmId );

        // get ref of Msvm_VirtualSystemSettingData
        ManagedReference vmSettingRef = createVmSettingReference(connection, vmSettingData);

        List<ManagedInstance> vhds = getRelatedVhds( connection, vmSettingRef );

        // update VHD PoolId
        List<String> sasds = new ArrayList<String>();
        for( ManagedInstance vhd : vhds )
        {
            // update VHD location
            Object[] resources =  HypervProviderUtils.getHypervPropertyArray(vhd, "HostResource"  );
            if ( resources.length > 0 && resources[0] instanceof String ) {
                String newPath = basePath + "\\" + getFileName( (String) resources[0] );
                vhd.setProperty( "HostResource", newPath );
            }

            vhd.setProperty( "PoolID", newPoolId );

            String sasdText = formSasdText( vhd );
            sasds.add(sasdText);
        }

        // call migrate
        ManagedReference vmRef = createMsvmReference( connection, vmId );

        String migrationSetting =
                formatVSMigrateSettingData(  String.valueOf( MIGRATION_TYPE_STORAGE) , null );

        // vssd is null here, so migrate omits NewSystemSettingData and only the disk settings go
        // out.
        return migrate(connection, vmRef, null,  migrationSetting,  null, sasds.toArray( new String[0] ));
    }

    public HypervTask migrateVmHostAndStorage( HypervClient vClient, String vmId, String destinationHost)
    {
        return migrateVmHostAndStorageWithNewDataRoot( vClient, vmId, destinationHost, null );
    }

    /**
     * Moves the VM and its storage to destinationHost in one migration of type
     * MIGRATION_TYPE_VIRTUAL_SYSTEM_AND_STORAGE over TCP. With newLocation, disk paths and the
     * three data roots are redirected there and PoolID is cleared. Without it, each disk's
     * HostResource is set to the empty string and the data roots stay as read.
     */
    public HypervTask migrateVmHostAndStorageWithNewDataRoot( HypervClient vClient, String vmId,
               String destinationHost, String newLocation)
    {
        WsmanConnection connection = (WsmanConnection)vClient.getConnection();
        ManagedInstance vmSettingData = getVmSettingData( connection, vmId );
        // get ref of Msvm_VirtualSystemSettingData
        ManagedReference vmSettingRef = createVmSettingReference(connection, vmSettingData);

        List<ManagedInstance> vhds = getRelatedVhds( connection, vmSettingRef );

        // update VHD PoolId
        List<String> sasds = new ArrayList<String>();
        for( ManagedInstance vhd : vhds )
        {
            if ( newLocation != null) {
                // update VHD location
                Object[] resources = HypervProviderUtils.getHypervPropertyArray(vhd, "HostResource");
                if (resources.length > 0 && resources[0] instanceof String) {
                    String newPath = newLocation + "\\" + getFileName((String) resources[0]);
                    vhd.setProperty("HostResource", newPath);
                }

                vhd.setProperty("PoolID", "");
            } else {
                // With no new location, the path is blanked while PoolID keeps its current value.
                // The blank value is then read back through setNodeValues in formSasdText.
                vhd.setProperty("HostResource", "");
            }

            String sasdText = formSasdText( vhd );
            sasds.add(sasdText);
        }

        String vssdText = null;

        if ( newLocation != null) {
            vmSettingData.setProperty("ConfigurationDataRoot", newLocation);
            vmSettingData.setProperty("SnapshotDataRoot", newLocation);
            vmSettingData.setProperty("SwapFileDataRoot", newLocation);
        }

        // The settings XML is built in both branches, so this migration always carries
        // NewSystemSettingData.
        vssdText = getSettingDataXml( vmSettingData );

        ManagedReference vmRef = createMsvmReference( connection, vmId );

        String migrationSetting =
                formatVSMigrateSettingData(  String.valueOf( MIGRATION_TYPE_VIRTUAL_SYSTEM_AND_STORAGE ) ,  String.valueOf( MIGRATION_TRANSPORT_TYPE_TCP ) );

        return migrate(connection, vmRef, destinationHost,  migrationSetting,  vssdText, sasds.toArray( new String[0] ));
    }

    /**
     * Keys a settings reference by the InstanceID read from the fetched settings instance;
     * getRelatedVhds uses it as the association's source object.
     */
    private ManagedReference createVmSettingReference(WsmanConnection connection, ManagedInstance vmSettingData)
    {
        ManagedReference vmRef = connection.newReference( namespace + "Msvm_VirtualSystemSettingData" );
        String instanceId = HypervProviderUtils.getHypervStringProperty( vmSettingData, "InstanceID" );
        vmRef.addSelector("InstanceID", instanceId );
        return vmRef;
    }

    /**
     * Serializes one disk-settings instance into the MsvmStorageAllocationSettingData.xml
     * template. For each top-level node whose NAME matches a listed property, the value is copied
     * from vhd. Connection and HostResource are read as string arrays through setNodeValues, and
     * all the others as single strings. Template nodes not listed here are emitted as they appear
     * in the template.
     */
    private String formSasdText(ManagedInstance vhd)
    {
        InputStream is = HypervProviderVm.class.getResourceAsStream( "MsvmStorageAllocationSettingData.xml" );
        try {
            // load the xml as DOM tree
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse( is );
            // traverse the DOM tree
            Element root = document.getDocumentElement();
            NodeList nodes = root.getChildNodes();
            // traverse the DOM to find needed value
            for ( int i = 0; i < nodes.getLength(); i++ ) {
                Node node = nodes.item( i );
                if ( node instanceof Element ) {
                    Element e = (Element) node;
                    String attrName = e.getAttribute("NAME");
                    if ( attrName != null ) {
                        if (attrName.equals("Access"))
                            setNodeValue( document, node, vhd, "Access");
                        else if (attrName.equals("Address"))
                            setNodeValue( document, node, vhd, "Address");
                        else if (attrName.equals("AddressOnParent"))
                            setNodeValue(document, node, vhd, "AddressOnParent");
                        else if (attrName.equals("AllocationUnits"))
                            setNodeValue(document, node, vhd, "AllocationUnits");
                        else if (attrName.equals("AutomaticAllocation"))
                            setNodeValue(document, node, vhd, "AutomaticAllocation");
                        else if (attrName.equals("AutomaticDeallocation"))
                            setNodeValue(document, node, vhd, "AutomaticDeallocation");
                        else if (attrName.equals("Caption"))
                            setNodeValue(document, node, vhd, "Caption");
                        else if (attrName.equals("Connection")) {
                            setNodeValues(document, node, vhd, "Connection");
                        } else if (attrName.equals("ConsumerVisibility"))
                            setNodeValue(document, node, vhd, "ConsumerVisibility");
                        else if (attrName.equals("Description"))
                            setNodeValue(document, node, vhd, "Description");
                        else if (attrName.equals("ElementName"))
                            setNodeValue(document, node, vhd, "ElementName");
                        else if (attrName.equals("HostExtentName"))
                            setNodeValue(document, node, vhd, "HostExtentName");
                        else if (attrName.equals("HostExtentNameFormat"))
                            setNodeValue(document, node, vhd, "HostExtentNameFormat");
                        else if (attrName.equals("HostExtentNameNamespace"))
                            setNodeValue(document, node, vhd, "HostExtentNameNamespace");
                        else if (attrName.equals("HostExtentStartingAddress"))
                            setNodeValue(document, node, vhd, "HostExtentStartingAddress");
                        else if (attrName.equals("HostResource")) {
                            setNodeValues(document, node, vhd, "HostResource");
                        } else if (attrName.equals("HostResourceBlockSize"))
                            setNodeValue(document, node, vhd, "HostResourceBlockSize");
                        else if (attrName.equals("InstanceID"))
                            setNodeValue(document, node, vhd, "InstanceID");
                        else if (attrName.equals("IOPSAllocationUnits"))
                            setNodeValue(document, node, vhd, "IOPSAllocationUnits");
                        else if (attrName.equals("IOPSLimit"))
                            setNodeValue(document, node, vhd, "IOPSLimit");
                        else if (attrName.equals("IOPSReservation"))
                            setNodeValue(document, node, vhd, "IOPSReservation");
                        else if (attrName.equals("Limit"))
                            setNodeValue(document, node, vhd, "Limit");
                        else if (attrName.equals("MappingBehavior"))
                            setNodeValue(document, node, vhd, "MappingBehavior");
                        else if (attrName.equals("OtherHostExtentNameFormat"))
                            setNodeValue(document, node, vhd, "OtherHostExtentNameFormat");
                        else if (attrName.equals("OtherHostExtentNameNamespace"))
                            setNodeValue(document, node, vhd, "OtherHostExtentNameNamespace");
                        else if (attrName.equals("OtherResourceType"))
                            setNodeValue(document, node, vhd, "OtherResourceType");
                        else if (attrName.equals("Parent"))
                            setNodeValue(document, node, vhd, "Parent");
                        else if (attrName.equals("PersistentReservationsSupported"))
                            setNodeValue(document, node, vhd, "PersistentReservationsSupported");
                        else if (attrName.equals("PoolID"))
                            setNodeValue(document, node, vhd, "PoolID");
                        else if (attrName.equals("Reservation"))
                            setNodeValue(document, node, vhd, "Reservation");
                        else if (attrName.equals("ResourceSubType"))
                            setNodeValue(document, node, vhd, "ResourceSubType");
                        else if (attrName.equals("ResourceType"))
                            setNodeValue(document, node, vhd, "ResourceType");
                        else if (attrName.equals("VirtualQuantity"))
                            setNodeValue(document, node, vhd, "VirtualQuantity");
                        else if (attrName.equals("VirtualQuantityUnits"))
                            setNodeValue(document, node, vhd, "VirtualQuantityUnits");
                        else if (attrName.equals("VirtualResourceBlockSize"))
                            setNodeValue(document, node, vhd, "VirtualResourceBlockSize");
                        else if (attrName.equals("Weight"))
                            setNodeValue(document, node, vhd, "Weight");
                    }
                }
            }
            // generate the xml of result
            Properties prop = new Properties();
            prop.put( "omit-xml-declaration", "yes" );
            return writeDomToString( prop, document );
        } catch (SAXException e) {
            e.printStackTrace();
            throw new HypervMigrateVmException( "Failed to create sasdText of vhd", e );
        }catch (IOException e) {
            e.printStackTrace();
            throw new HypervMigrateVmException( "Failed to create sasdText of vhd", e );
        }catch (ParserConfigurationException e) {
            e.printStackTrace();
            throw new HypervMigrateVmException( "Failed to create sasdText of vhd", e );
        }
    }

    // get the name of file
    private String getFileName(String path)
    {
        // Splits on the last backslash only, so a path using forward slashes comes back whole.
        // Examples: C:\vms\a.vhdx gives a.vhdx, a.vhdx gives a.vhdx, and C:\vms\ ends in the
        // separator and throws RuntimeException.
        int lastBackSlash = path.lastIndexOf('\\');
        if ( lastBackSlash < 0) {
            return path;
        }

        if ( lastBackSlash < (path.length() -1)) {
            return path.substring( lastBackSlash + 1);
        }

        throw new RuntimeException( "Path of origin vhd file is invalid" );
    }

    /**
     * Finds the settings instances linked to a VM settings reference through
     * Msvm_VirtualSystemSettingDataComponent, restricted to Msvm_StorageAllocationSettingData. It
     * keeps those whose ResourceType reads as the string 31. If none match, the list is empty and
     * the migration methods send an empty disk array.
     */
    private List<ManagedInstance> getRelatedVhds(WsmanConnection connection, ManagedReference vmSettingData)
    {
        ManagedInstance AssocInst = connection.newInstance( "AssociatedInstances" );
        AssocInst.setProperty( "Object", vmSettingData  );
        AssocInst.setProperty("AssociationClassName", "Msvm_VirtualSystemSettingDataComponent" );
        AssocInst.setProperty("ResultClassName", "Msvm_StorageAllocationSettingData" );

        ManagedReference ref = connection.newReference( namespace + "*" );
        WsmanEnumeration wsEnum = HypervProviderUtils.wsmanEnumerate( ref, AssocInst, null );

        // filter on resource type
        List<ManagedInstance> result = new LinkedList<ManagedInstance>();
        while ( wsEnum.hasNext() )
        {
            ManagedInstance inst = HypervProviderUtils.wsmanGetNextInstance( wsEnum );
            // Null entries from the enumeration are skipped, as in retrieveVms.
            if ( inst == null)
            {
                continue;
            }

            String resourceType = HypervProviderUtils.getHypervStringProperty( inst, "ResourceType" );
            // The test is on the string form of ResourceType, and a null value is excluded before
            // equals is called.
            if ( resourceType != null && resourceType.equals( "31" ))
            {
                result.add(  inst );
            }
        }

        return result;
    }

    /**
     * Serializes a VM settings instance into the MsvmVirtualSystemSettingData.xml template, which
     * rename also uses. Notes, BootOrder and BootSourceOrder are written as arrays and the rest as
     * single values. It reads the instance as it is at call time, so values changed beforehand
     * with setProperty, such as the data roots, are the ones written.
     */
    private String getSettingDataXml(ManagedInstance setting)
    {
        InputStream is = HypervProviderVm.class.getResourceAsStream( "MsvmVirtualSystemSettingData.xml" );
        try {
            // load the xml as DOM tree
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse( is );
            // traverse the DOM tree
            Element root = document.getDocumentElement();
            NodeList nodes = root.getChildNodes();

            // traverse the DOM to find needed value
            for ( int i = 0; i < nodes.getLength(); i++ ) {
                Node node = nodes.item( i );
                if ( node instanceof Element ) {
                    Element e = (Element) node;
                    String attrName = e.getAttribute("NAME");
                    // Each branch copies the property of the same name. A template node that is
                    // not listed is emitted unchanged.
                    if ( attrName != null && attrName.equals(  "InstanceID" )) {
                        setNodeValue( document, node, setting, "InstanceID");
                    } else if ( attrName != null && attrName.equals(  "Caption" )) {
                        setNodeValue(document, node, setting, "Caption");
                    } else if ( attrName != null && attrName.equals(  "Description" )) {
                        setNodeValue(document, node, setting, "Description");
                    } else if ( attrName != null && attrName.equals(  "ElementName" )) {
                        setNodeValue(document, node, setting, "ElementName");
                    } else if ( attrName != null && attrName.equals(  "VirtualSystemIdentifier" )) {
                        setNodeValue(document, node, setting, "VirtualSystemIdentifier");
                    } else if ( attrName != null && attrName.equals(  "VirtualSystemType" )) {
                        setNodeValue(document, node, setting, "VirtualSystemType");
                    } else if ( attrName != null && attrName.equals(  "Notes" )) {
                        setNodeValues(document, node, setting, "Notes");
                    } else if ( attrName != null && attrName.equals(  "CreationTime" )) {
                        setNodeValue(document, node, setting, "CreationTime");
                    } else if ( attrName != null && attrName.equals(  "ConfigurationID" )) {
                        setNodeValue(document, node, setting, "ConfigurationID");
                    } else if ( attrName != null && attrName.equals(  "ConfigurationDataRoot" )) {
                        setNodeValue(document, node, setting, "ConfigurationDataRoot");
                    } else if ( attrName != null && attrName.equals(  "ConfigurationFile" )) {
                        setNodeValue(document, node, setting, "ConfigurationFile");
                    } else if ( attrName != null && attrName.equals(  "SnapshotDataRoot" )) {
                        setNodeValue(document, node, setting, "SnapshotDataRoot");
                    } else if ( attrName != null && attrName.equals(  "SuspendDataRoot" )) {
                        setNodeValue(document, node, setting, "SuspendDataRoot");
                    } else if ( attrName != null && attrName.equals(  "SwapFileDataRoot" )) {
                        setNodeValue(document, node, setting, "SwapFileDataRoot");
                    } else if ( attrName != null && attrName.equals(  "LogDataRoot" )) {
                        setNodeValue(document, node, setting, "LogDataRoot");
                    } else if ( attrName != null && attrName.equals(  "AutomaticStartupAction" )) {
                        setNodeValue(document, node, setting, "AutomaticStartupAction");
                    } else if ( attrName != null && attrName.equals(  "AutomaticStartupActionDelay" )) {
                        setNodeValue(document, node, setting, "AutomaticStartupActionDelay");
                    } else if ( attrName != null && attrName.equals(  "AutomaticStartupActionSequenceNumber" )) {
                        setNodeValue(document, node, setting, "AutomaticStartupActionSequenceNumber");
                    } else if ( attrName != null && attrName.equals(  "AutomaticShutdownAction" )) {
                        setNodeValue(document, node, setting, "AutomaticShutdownAction");
                    } else if ( attrName != null && attrName.equals(  "AutomaticRecoveryAction" )) {
                        setNodeValue(document, node, setting, "AutomaticRecoveryAction");
                    } else if ( attrName != null && attrName.equals(  "RecoveryFile" )) {
                        setNodeValue(document, node, setting, "RecoveryFile");
                    } else if ( attrName != null && attrName.equals(  "BIOSGUID" )) {
                        setNodeValue(document, node, setting, "BIOSGUID");
                    } else if ( attrName != null && attrName.equals(  "BIOSSerialNumber" )) {
                        setNodeValue(document, node, setting, "BIOSSerialNumber");
                    } else if ( attrName != null && attrName.equals(  "BaseBoardSerialNumber" )) {
                        setNodeValue(document, node, setting, "BaseBoardSerialNumber");
                    } else if ( attrName != null && attrName.equals(  "ChassisSerialNumber" )) {
                        setNodeValue(document, node, setting, "ChassisSerialNumber");
                    } else if ( attrName != null && attrName.equals(  "ChassisAssetTag" )) {
                        setNodeValue(document, node, setting, "ChassisAssetTag");
                    } else if ( attrName != null && attrName.equals(  "BIOSNumLock" )) {
                        setNodeValue(document, node, setting, "BIOSNumLock");
                    } else if ( attrName != null && attrName.equals(  "BootOrder" )) {
                        setNodeValues(document, node, setting, "BootOrder");
                    } else if ( attrName != null && attrName.equals(  "Parent" )) {
                        setNodeValue(document, node, setting, "Parent");
                    } else if ( attrName != null && attrName.equals(  "IsSaved" )) {
                        setNodeValue(document, node, setting, "IsSaved");
                    } else if ( attrName != null && attrName.equals("AdditionalRecoveryInformation")) {
                        setNodeValue(document, node, setting, "AdditionalRecoveryInformation");
                    } else if ( attrName != null && attrName.equals("AllowFullSCSICommandSet")) {
                        setNodeValue(document, node, setting, "AllowFullSCSICommandSet");
                    } else if ( attrName != null && attrName.equals("DebugChannelId")) {
                        setNodeValue(document, node, setting, "DebugChannelId");
                    } else if ( attrName != null && attrName.equals("DebugPortEnabled")) {
                        setNodeValue(document, node, setting, "DebugPortEnabled");
                    } else if ( attrName != null && attrName.equals("DebugPort")) {
                        setNodeValue(document, node, setting, "DebugPort");
                    } else if ( attrName != null && attrName.equals("Version")) {
                        setNodeValue(document, node, setting, "Version");
                    } else if ( attrName != null && attrName.equals("IncrementalBackupEnabled")) {
                        setNodeValue(document, node, setting, "IncrementalBackupEnabled");
                    } else if ( attrName != null && attrName.equals("VirtualNumaEnabled")) {
                        setNodeValue(document, node, setting, "VirtualNumaEnabled");
                    } else if ( attrName != null && attrName.equals("AllowReducedFcRedundancy")) {
                        setNodeValue(document, node, setting, "AllowReducedFcRedundancy");
                    } else if ( attrName != null && attrName.equals("VirtualSystemSubType")) {
                        setNodeValue(document, node, setting, "VirtualSystemSubType");
                    } else if ( attrName != null && attrName.equals("BootSourceOrder")) {
                        setNodeValues(document, node, setting, "BootSourceOrder");
                    } else if ( attrName != null && attrName.equals("PauseAfterBootFailure")) {
                        setNodeValue(document, node, setting, "PauseAfterBootFailure");
                    } else if ( attrName != null && attrName.equals("NetworkBootPreferredProtocol")) {
                        setNodeValue(document, node, setting, "NetworkBootPreferredProtocol");
                    } else if ( attrName != null && attrName.equals("SecureBootEnabled")) {
                        setNodeValue(document, node, setting, "SecureBootEnabled");
                    } else if ( attrName != null && attrName.equals("LowMmioGapSize")) {
                        setNodeValue(document, node, setting, "LowMmioGapSize");
                    }
                }
            }

            // generate the xml of result
            Properties prop = new Properties();
            prop.put( "omit-xml-declaration", "yes" );
            return writeDomToString( prop, document );
        } catch (SAXException e) {
            // The migration methods are the only callers, and parse failures reach them as
            // HypervMigrateVmException with the cause attached.
            e.printStackTrace();
            throw new HypervMigrateVmException( "Failed to create xml input for ModifySystemSettings", e );
        }catch (IOException e) {
            e.printStackTrace();
            throw new HypervMigrateVmException( "Failed to create xml input for ModifySystemSettings", e );
        }catch (ParserConfigurationException e) {
            e.printStackTrace();
            throw new HypervMigrateVmException( "Failed to create xml input for ModifySystemSettings", e );
        }
    }

    /**
     * Writes one VALUE child only when the property reads back as a non-empty string. A null or
     * empty value leaves the template node without a value.
     */
    private void setNodeValue( Document document, Node node, ManagedInstance setting, String name ) {
        String s =  HypervProviderUtils.getHypervStringProperty(setting, name  );
        if (  s != null && s.length() > 0 ) {
            appendValue( document, node, s);
        }
    }

    /**
     * Array counterpart of setNodeValue: a null or zero-length array adds nothing, otherwise
     * appendArray writes a VALUE.ARRAY.
     */
    private void setNodeValues( Document document, Node node, ManagedInstance setting, String name ) {
        String[] ss =  HypervProviderUtils.getHypervStringArrayProperty(setting, name  );
        if ( ss != null && ss.length > 0 ) {
            appendArray(  document, node, ss );
        }
    }

	/**
	 * Identity mapping, so the public VM id is the GUID itself. Ids handed to callers come from
	 * here, while every Name selector is built with getVmGuidFromId, so the two must change
	 * together.
	 */
	public String generateId( String guid )
	{
		return guid;
	}

	/**
	 * Inverse of generateId. All VM references and the shutdown-component match go through it, so
	 * any new id format has to be reversed here.
	 */
	public String getVmGuidFromId( String vmId )
	{
		return vmId;
	}
}
