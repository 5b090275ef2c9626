/*
 * Queries a remote host over WS-Management and turns the results into plain beans. For the
 * computer system, the operating system and the computer system product, it builds a resource URI
 * under the cimv2 namespace, enumerates it, and copies named properties from the first returned
 * instance into a typed object. getVirtualizationVersion probes two virtualization namespaces in
 * turn and either returns "2" or throws. Every public method casts the client's connection to
 * WsmanConnection, so the HypervClient must wrap one, as HypervProviderSession builds. An empty
 * result ends in an exception rather than a null return.
 */
package com.melrotra.dp.xsb.hypervprovider.wsman;

import static com.melrotra.dp.xsb.hypervprovider.wsman.HypervProviderExceptionHandler.createSpecificException;
import static com.melrotra.dp.xsb.hypervprovider.wsman.HypervProviderUtils.createHypervException;
import static com.melrotra.dp.xsb.hypervprovider.wsman.HypervProviderUtils.getHypervBooleanProperty;
import static com.melrotra.dp.xsb.hypervprovider.wsman.HypervProviderUtils.getHypervDateProperty;
import static com.melrotra.dp.xsb.hypervprovider.wsman.HypervProviderUtils.getHypervIntArrayProperty;
import static com.melrotra.dp.xsb.hypervprovider.wsman.HypervProviderUtils.getHypervIntProperty;
import static com.melrotra.dp.xsb.hypervprovider.wsman.HypervProviderUtils.getHypervLongProperty;
import static com.melrotra.dp.xsb.hypervprovider.wsman.HypervProviderUtils.getHypervStringArrayProperty;
import static com.melrotra.dp.xsb.hypervprovider.wsman.HypervProviderUtils.getHypervStringProperty;
import static com.melrotra.dp.xsb.hypervprovider.wsman.HypervProviderUtils.wsmanEnumerate;
import static com.melrotra.dp.xsb.hypervprovider.wsman.HypervProviderUtils.wsmanGetNextInstance;
import static com.melrotra.dp.xsb.hypervprovider.wsman.HypervProviderUtils.wsmanNewReference;

import com.melrotra.dp.xsb.hypervprovider.exception.HypervComputerSystemProductNotFoundException;
import com.melrotra.dp.xsb.hypervprovider.exception.HypervGetHostInfoException;
import com.melrotra.dp.xsb.hypervprovider.exception.HypervV1NotSupportedException;
import com.melrotra.dp.xsb.hypervprovider.type.HypervClient;
import com.melrotra.dp.xsb.hypervprovider.type.HypervComputerSystemProduct;
import com.melrotra.dp.xsb.hypervprovider.type.wmi.Win32ComputerSystem;
import com.melrotra.dp.xsb.hypervprovider.type.wmi.Win32ComputerSystemProduct;
import com.melrotra.dp.xsb.hypervprovider.type.wmi.Win32OperatingSystem;

import intel.management.wsman.ManagedInstance;
import intel.management.wsman.ManagedReference;
import intel.management.wsman.WsmanConnection;
import intel.management.wsman.WsmanEnumeration;
import intel.management.wsman.WsmanException;

import java.net.ConnectException;
import java.net.NoRouteToHostException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Has only static methods and a logger and keeps no per-call state, so the public methods may be
 * called in any order on the same client.
 */
public class HypervProviderInfo {

    private static final Logger logger = LoggerFactory.getLogger(HypervProviderInfo.class);

    /**
     * Resource URIs are formed by appending a class name directly, so the trailing slash is
     * required; for example, appending "Win32_OperatingSystem" gives
     * ".../root/cimv2/Win32_OperatingSystem".
     */
    public static final String WIN32_SCHEMA_NAMESPACE = "http://schemas.microsoft.com/wbem/wsman/1/wmi/root/cimv2/";

    /**
     * Enumerates Win32_ComputerSystem and builds the result from the first instance only; later
     * instances are ignored. A failed enumerate is converted by createSpecificException into an
     * unchecked exception, and an empty enumeration or a null first element throws
     * HypervGetHostInfoException.
     */
    public static Win32ComputerSystem getHostSystemInfomation(final HypervClient vClient) {
        final WsmanConnection connection = (WsmanConnection) vClient.getConnection();
        final String resourceURI = WIN32_SCHEMA_NAMESPACE+ "Win32_ComputerSystem";
        final ManagedReference ref = connection.newReference(resourceURI);
        WsmanEnumeration wsEnum;
        try {
            // Only the enumerate call goes through createSpecificException; exceptions from the
            // later hasNext or next calls are not converted here.
            wsEnum = ref.enumerate();
        } catch (Exception e) {
            throw createSpecificException(e);
        }
        if (wsEnum.hasNext()) {
            final ManagedInstance inst = (ManagedInstance) wsEnum.next();
            if (inst == null) {
                // A null element is treated the same as an empty enumeration, so callers never
                // receive a half-built object.
                throw new HypervGetHostInfoException("");
            }
            return buildWin32ComputerSystem(inst);

        }
        throw new HypervGetHostInfoException("");
    }
    /**
     * Follows the same flow as getHostSystemInfomation, but for Win32_OperatingSystem, with the
     * same exceptions for a failed, empty or null result.
     */
    public static Win32OperatingSystem getOperatingSystemInfomation(final HypervClient vClient) {
        final WsmanConnection connection = (WsmanConnection) vClient.getConnection();
        final String resourceURI = WIN32_SCHEMA_NAMESPACE+ "Win32_OperatingSystem";
        final ManagedReference ref = connection.newReference(resourceURI);
        WsmanEnumeration wsEnum;
        try {
            wsEnum = ref.enumerate();
        } catch (Exception e) {
            throw createSpecificException(e);
        }
        if (wsEnum.hasNext()) {
            final ManagedInstance inst = (ManagedInstance) wsEnum.next();
            if (inst == null) {
                throw new HypervGetHostInfoException("");
            }
            return buildWin32OperatingSystem(inst);

        }
        throw new HypervGetHostInfoException("");
    }
    /**
     * Copies only the caption, the host name (the CSName property) and the architecture; all other
     * properties of the instance are dropped.
     */
    private static Win32OperatingSystem buildWin32OperatingSystem(final ManagedInstance inst) {
        final Win32OperatingSystem system = new Win32OperatingSystem();
        system.setCaption(getHypervStringProperty(inst, "Caption"));
        system.setCsName(getHypervStringProperty(inst, "CSName"));
        system.setOsArchitecture(getHypervStringProperty(inst, "OSArchitecture"));
        return system;

    }
    /**
     * Passes each property name verbatim, so it must match the remote class's spelling, as in
     * "DNSHostName" and "PCSystemType". The getter chosen for each property fixes its Java type:
     * TotalPhysicalMemory and PauseAfterReset are read as longs, the processor counts and status
     * codes as ints, OEMLogoBitmap and PowerManagementCapabilities as int arrays, and InstallDate
     * as a date.
     */
    private static Win32ComputerSystem buildWin32ComputerSystem(final ManagedInstance inst) {
        final Win32ComputerSystem system = new Win32ComputerSystem();
        system.setCaption(getHypervStringProperty(inst, "Caption"));
        system.setDescription(getHypervStringProperty(inst, "Description"));
        system.setDnsHostName(getHypervStringProperty(inst, "DNSHostName"));
        system.setAdminPasswordStatus(getHypervIntProperty(inst, "AdminPasswordStatus"));
        system.setAutomaticManagedPagefile(getHypervBooleanProperty(inst, "AutomaticManagedPagefile"));
        system.setAutomaticResetBootOption(getHypervBooleanProperty(inst, "AutomaticResetBootOption"));
        system.setAutomaticResetCapability(getHypervBooleanProperty(inst, "AutomaticResetCapability"));
        system.setBootOptionOnLimit(getHypervIntProperty(inst, "BootOptionOnLimit"));
        system.setBootOptionOnWatchDog(getHypervIntProperty(inst, "BootOptionOnWatchDog"));
        system.setBootROMSupported(getHypervBooleanProperty(inst, "BootROMSupported"));
        system.setBootupState(getHypervStringProperty(inst, "BootupState"));
        system.setChassisBootupState(getHypervIntProperty(inst, "ChassisBootupState"));
        system.setCreationClassName(getHypervStringProperty(inst, "CreationClassName"));
        system.setCurrentTimeZone(getHypervIntProperty(inst, "CurrentTimeZone"));
        system.setDaylightInEffect(getHypervBooleanProperty(inst, "DaylightInEffect"));
        system.setDomain(getHypervStringProperty(inst, "Domain"));
        system.setDomainRole(getHypervIntProperty(inst, "DomainRole"));
        system.setEnableDaylightSavingsTime(getHypervBooleanProperty(inst, "EnableDaylightSavingsTime"));
        system.setFrontPanelResetStatus(getHypervIntProperty(inst, "FrontPanelResetStatus"));
        system.setInfraredSupported(getHypervBooleanProperty(inst, "InfraredSupported"));
        system.setInitialLoadInfo(getHypervStringProperty(inst, "InitialLoadInfo"));
        system.setInstallDate(getHypervDateProperty(inst, "InstallDate"));
        system.setKeyboardPasswordStatus(getHypervIntProperty(inst, "KeyboardPasswordStatus"));
        system.setLastLoadInfo(getHypervStringProperty(inst, "LastLoadInfo"));
        system.setManufacturer(getHypervStringProperty(inst, "Manufacturer"));
        system.setModel(getHypervStringProperty(inst, "Model"));
        system.setName(getHypervStringProperty(inst, "Name"));
        system.setNameFormat(getHypervStringProperty(inst, "NameFormat"));
        system.setNetworkServerModeEnabled(getHypervBooleanProperty(inst, "NetworkServerModeEnabled"));
        system.setNumberOfLogicalProcessors(getHypervIntProperty(inst, "NumberOfLogicalProcessors"));
        system.setNumberOfProcessors(getHypervIntProperty(inst, "NumberOfProcessors"));
        system.setOemLogoBitmap(getHypervIntArrayProperty(inst, "OEMLogoBitmap"));
        system.setOemStringArray(getHypervStringArrayProperty(inst, "OEMStringArray"));
        system.setPartOfDomain(getHypervBooleanProperty(inst, "PartOfDomain"));
        system.setPauseAfterReset(getHypervLongProperty(inst, "PauseAfterReset"));
        system.setPcSystemType(getHypervIntProperty(inst, "PCSystemType"));
        system.setPowerManagementCapabilities(getHypervIntArrayProperty(inst, "PowerManagementCapabilities"));
        system.setPowerManagementSupported(getHypervBooleanProperty(inst, "PowerManagementSupported"));
        system.setPowerOnPasswordStatus(getHypervIntProperty(inst, "PowerOnPasswordStatus"));
        system.setPowerState(getHypervIntProperty(inst, "PowerState"));
        system.setPowerSupplyState(getHypervIntProperty(inst, "PowerSupplyState"));
        system.setPrimaryOwnerContact(getHypervStringProperty(inst, "PrimaryOwnerContact"));
        system.setPrimaryOwnerName(getHypervStringProperty(inst, "PrimaryOwnerName"));
        system.setResetCapability(getHypervIntProperty(inst, "ResetCapability"));
        system.setResetCount(getHypervIntProperty(inst, "ResetCount"));
        system.setResetLimit(getHypervIntProperty(inst, "ResetLimit"));
        system.setRoles(getHypervStringArrayProperty(inst, "Roles"));
        system.setStatus(getHypervStringProperty(inst, "Status"));
        system.setSupportContactDescription(getHypervStringArrayProperty(inst, "SupportContactDescription"));
        system.setSystemStartupDelay(getHypervIntProperty(inst, "SystemStartupDelay"));
        system.setSystemStartupOptions(getHypervStringArrayProperty(inst, "SystemStartupOptions"));
        system.setSystemStartupSetting(getHypervIntProperty(inst, "SystemStartupSetting"));
        system.setSystemType(getHypervStringProperty(inst, "SystemType"));
        system.setThermalState(getHypervIntProperty(inst, "ThermalState"));
        system.setTotalPhysicalMemory(getHypervLongProperty(inst, "TotalPhysicalMemory"));
        system.setUserName(getHypervStringProperty(inst, "UserName"));
        system.setWakeUpType(getHypervIntProperty(inst, "WakeUpType"));
        system.setWorkgroup(getHypervStringProperty(inst, "Workgroup"));
        return system;

    }

    /**
     * Tells the host's virtualization generation by trying to enumerate in the older namespace
     * first and then in the v2 namespace. If the older namespace answers,
     * HypervV1NotSupportedException is thrown even when v2 would also work. If only v2 answers,
     * "2" is returned. If v2 fails, that failure is converted and thrown.
     */
    public static String getVirtualizationVersion(final HypervClient vClient) {
        final WsmanConnection connection = (WsmanConnection) vClient.getConnection();

        boolean isHypervV1 = false;
        try {
            // Only success or failure matters here; the enumeration result is discarded inside
            // tryToEnumVms.
            tryToEnumVms(connection, "http://schemas.microsoft.com/wbem/wsman/1/wmi/root/virtualization/");
            // This is reached only when the older namespace enumerated without an exception.
            isHypervV1 = true;
        } catch (WsmanException e) {
            final Throwable cause = e.getCause();
            // Unreachable-host and refused-connection causes are rethrown at once, since the v2
            // probe would hit the same connection. Any other WsmanException, or any
            // RuntimeException, is treated as the older namespace not being served, and control
            // falls through to the v2 probe.
            if (cause instanceof NoRouteToHostException || cause instanceof ConnectException) {
                throw createSpecificException(e);
            }
        } catch (RuntimeException e) {
        }
        if (isHypervV1) {
            throw new HypervV1NotSupportedException();
        }

        try {
            // This is the same probe against the v2 namespace; the literal "2" is the only value
            // this method returns.
            tryToEnumVms(connection, "http://schemas.microsoft.com/wbem/wsman/1/wmi/root/virtualization/v2/");

            return "2";
        } catch (WsmanException e) {
            // Both checked and runtime failures from the v2 probe go through
            // createSpecificException, so callers see the converted exception type.
            throw createSpecificException(e);
        } catch (RuntimeException e) {
            throw createSpecificException(e);
        }
    }
    /**
     * Builds the MSVM_ComputerSystem URI under the given namespace and enumerates it. The method
     * returns normally only if the remote side accepts the request, and it lets a WsmanException
     * or a runtime exception reach getVirtualizationVersion.
     */
    private static void tryToEnumVms(final WsmanConnection connection, final String namespace) throws WsmanException {
        // the class name is not important, we only want to test if any exceptions are raised
        final String resourceURI = namespace + "MSVM_ComputerSystem";

        final ManagedReference ref = connection.newReference(resourceURI);
        ref.enumerate();
    }

    /**
     * Reads the first Win32_ComputerSystemProduct instance through the wsman helper wrappers
     * rather than direct reference calls. It copies the instance first into the Win32 bean and
     * then into the HypervComputerSystemProduct it returns. An empty enumeration or a null first
     * element is logged and then ends in HypervComputerSystemProductNotFoundException, built by
     * createHypervException.
     */
    public static HypervComputerSystemProduct getComputerSystemProduct(final HypervClient vClient) {
        final WsmanConnection connection = (WsmanConnection) vClient.getConnection();

        final String resourceURI = WIN32_SCHEMA_NAMESPACE + "Win32_ComputerSystemProduct";
        final ManagedReference ref = wsmanNewReference(connection, resourceURI);

        final WsmanEnumeration wsEnum = wsmanEnumerate(ref);

        if (wsEnum.hasNext()) {
            final ManagedInstance inst = wsmanGetNextInstance(wsEnum);

            if (inst == null) {
                logger.error("failed to find class Win32_ComputerSystemProduct");
                throw createHypervException(HypervComputerSystemProductNotFoundException.class);
            }

            final Win32ComputerSystemProduct product = buildComputerSystemProduct(inst);

            // Converts the bean that mirrors the remote class into the type callers receive.
            return buildHypervComputerSystemProduct(product);
        }
        logger.error("failed to find class Win32_ComputerSystemProduct");
        throw createHypervException(HypervComputerSystemProductNotFoundException.class);
    }

    /**
     * Copies eight string properties; SKUNumber and UUID map onto the skuNumber and uuid setters.
     */
    private static Win32ComputerSystemProduct buildComputerSystemProduct(final ManagedInstance inst) {
        final Win32ComputerSystemProduct product = new Win32ComputerSystemProduct();
        product.setCaption(getHypervStringProperty(inst, "Caption"));
        product.setDescription(getHypervStringProperty(inst, "Description"));
        product.setIdentifyingNumber(getHypervStringProperty(inst, "IdentifyingNumber"));
        product.setName(getHypervStringProperty(inst, "Name"));
        product.setSkuNumber(getHypervStringProperty(inst, "SKUNumber"));
        product.setUuid(getHypervStringProperty(inst, "UUID"));
        product.setVendor(getHypervStringProperty(inst, "Vendor"));
        product.setVersion(getHypervStringProperty(inst, "Version"));
        return product;
    }

    /**
     * Copies the same eight fields one to one, with no filtering or defaults, so any null read
     * from the instance stays null.
     */
    private static HypervComputerSystemProduct buildHypervComputerSystemProduct(
                                                                         final Win32ComputerSystemProduct product) {
        final HypervComputerSystemProduct hypervProduct = new HypervComputerSystemProduct();
        hypervProduct.setCaption(product.getCaption());
        hypervProduct.setDescription(product.getDescription());
        hypervProduct.setIdentifyingNumber(product.getIdentifyingNumber());
        hypervProduct.setName(product.getName());
        hypervProduct.setSkuNumber(product.getSkuNumber());
        hypervProduct.setUuid(product.getUuid());
        hypervProduct.setVendor(product.getVendor());
        hypervProduct.setVersion(product.getVersion());
        return hypervProduct;
    }
}
