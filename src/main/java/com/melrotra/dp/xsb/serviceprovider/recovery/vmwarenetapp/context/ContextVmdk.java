/*
 * Converts a Vmdk into a Jackson-serializable snapshot and back. fromObject reads values from a
 * Vmdk through its getters, and toObject builds a fresh Vmdk from the stored values through its
 * setters. The nested Target and Mounted classes do the same for Vmdk.Target and Vmdk.Mounted, and
 * ContextUtil converts them one object or one map at a time. Unknown JSON properties are skipped
 * on read, so records carrying extra fields still load. A single mounted field is read from JSON
 * but never set by fromObject, and toObject turns it into a one-entry map only when no mounted map
 * was stored.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.context;

import com.melrotra.dp.xsb.serviceprovider.recovery.common.context.ContextObject;
import com.melrotra.dp.xsb.serviceprovider.recovery.common.context.ContextUtil;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.VMwareNetAppJobContext;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.Vmdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ContextVmdk implements ContextObject<Vmdk> {

    @JsonProperty
    private String uri;
    @JsonProperty
    private String sourceUri;
    @JsonProperty
    private String copiesUri;
    @JsonProperty
    private List<String> copyUris;
    @JsonProperty
    private Integer order;

    @JsonProperty
    private String name;

    @JsonProperty
    private String vCenterUri;
    @JsonProperty
    private List<String> vmUris;
    @JsonProperty
    private String datastoreUri;

    @JsonProperty
    private String filename;
    @JsonProperty
    private String baseFilename;
    @JsonProperty
    private int key;
    @JsonProperty
    private int controllerKey;
    @JsonProperty
    private int unitNumber;
    @JsonProperty
    private long capacityInKB;
    @JsonProperty
    private String uuid;
    /**
     * Protection method copied to and from Vmdk.getProtectionMethod and setProtectionMethod;
     * unlike the other fields it has package access.
     */
    @JsonProperty
    VMwareNetAppJobContext.Source.ProtectionMethod pm;

    @JsonProperty
    private String recoveryPointUri;
    @JsonProperty
    private String fcmId;

    @JsonProperty
    private String sourceVmUuid;

    @JsonProperty
    private String sourceVmInstanceUuid;
    @JsonProperty
    private String sourceVCenterId;    

    @JsonProperty
    private Target target;
    /**
     * Filled only when deserialized from JSON, since fromObject writes mountedMap instead;
     * toObject reads it only in the fallback at its end.
     */
    @JsonProperty
    private Mounted mounted;
    /**
     * Starts as an empty map so a record without this property is treated as having no entries;
     * fromObject replaces it with whatever ContextUtil.getContextMap returns.
     */
    @JsonProperty
    private Map<String, Mounted> mountedMap = new HashMap<String, Mounted>();

    @JsonProperty
    private boolean isToBeRelocated;

    /**
     * The controller, LUN, mode, shared and load-balanced fields hold the Vmdk's source-side
     * values: fromObject reads them from the getSource* getters and toObject writes them back
     * through the matching setSource* setters.
     */
    @JsonProperty
    private String controllerType;
    /**
     * Defaults to -1 when the property is absent from the JSON; fromObject overwrites it with the
     * Vmdk's source value.
     */
    @JsonProperty
    private int controllerAddress = -1;
    /**
     * Defaults to -1 when the property is absent from the JSON, like controllerAddress.
     */
    @JsonProperty
    private int lun = -1;
    @JsonProperty
    private String mode;
    @JsonProperty
    private boolean isShared;
    @JsonProperty
    private boolean isLoadBalanced;

    @JsonProperty
    private List<String> sourceVmUris = new ArrayList<String>();

    @JsonProperty
    private boolean isProdVolumeDismounted;

    /**
     * Plain fields are assigned straight from the getters; the target and the mounted map go
     * through ContextUtil so they are stored as the nested Target and Mounted snapshot types.
     */
    public void fromObject(Vmdk vmdk) {
        this.uri = vmdk.getUri();
        this.sourceUri = vmdk.getSourceUri();
        this.copiesUri = vmdk.getCopiesUri();
        this.copyUris = vmdk.getCopyUris();
        this.order = vmdk.getOrder();
        this.name = vmdk.getName();
        this.vCenterUri = vmdk.getVCenterUri();
        this.vmUris = vmdk.getVmUris();
        this.datastoreUri = vmdk.getDatastoreUri();
        this.filename = vmdk.getFilename();
        this.baseFilename = vmdk.getBaseFilename();
        this.key = vmdk.getKey();
        this.controllerKey = vmdk.getControllerKey();
        this.unitNumber = vmdk.getUnitNumber();
        this.capacityInKB = vmdk.getCapacityInKB();
        this.uuid = vmdk.getUuid();
        this.pm = vmdk.getProtectionMethod();
        this.recoveryPointUri = vmdk.getRecoveryPointUri();
        this.fcmId = vmdk.getFcmId();

        this.sourceVmUuid = vmdk.getSourceVmUuid();
        this.sourceVmInstanceUuid = vmdk.getSourceVmInstanceUuid();
        this.sourceVCenterId = vmdk.getSourceVCenterId();
        // ContextUtil builds a Target snapshot from the Vmdk's target, and the next call builds a
        // map of Mounted snapshots under the same keys.
        this.target = ContextUtil.getContextObject(vmdk.getTarget(),
                Target.class);
        this.mountedMap = ContextUtil.getContextMap(vmdk.getMounted(),
                Mounted.class);
        this.isToBeRelocated = vmdk.isToBeRelocated();
        this.controllerType = vmdk.getSourceControllerType();
        this.controllerAddress = vmdk.getSourceControllerAddress();
        this.lun = vmdk.getSourceLun();
        this.mode = vmdk.getSourceMode();
        this.isShared = vmdk.isSourceShared();
        this.isLoadBalanced = vmdk.isSourceLoadBalanced();
        this.sourceVmUris = vmdk.getSourceVmUris();
        this.isProdVolumeDismounted = vmdk.isProdVolumeDismounted();
    }

    /**
     * Starts from a Vmdk built with the stored uri and applies every stored field through setters;
     * target and mounted map are turned back into Vmdk types through ContextUtil.getObject and
     * getObjectMap before the fallback below may replace the map.
     */
    public Vmdk toObject() {
        Vmdk vmdk = new Vmdk(this.uri);
        vmdk.setSourceUri(this.sourceUri);
        vmdk.setCopiesUri(this.copiesUri);
        vmdk.setCopyUris(this.copyUris);
        vmdk.setOrder(this.order);
        vmdk.setName(this.name);
        vmdk.setVCenterUri(this.vCenterUri);
        vmdk.setVmUris(this.vmUris);
        vmdk.setDatastoreUri(this.datastoreUri);
        vmdk.setFilename(this.filename);
        vmdk.setBaseFilename(this.baseFilename);
        vmdk.setKey(this.key);
        vmdk.setControllerKey(this.controllerKey);
        vmdk.setUnitNumber(this.unitNumber);
        vmdk.setCapacityInKB(this.capacityInKB);
        vmdk.setUuid(this.uuid);
        vmdk.setProtectionMethod(this.pm);
        vmdk.setRecoveryPointUri(this.recoveryPointUri);
        vmdk.setFcmId(this.fcmId);

        vmdk.setSourceVmUuid(this.sourceVmUuid);
        vmdk.setSourceVmInstanceUuid(this.sourceVmInstanceUuid);
        vmdk.setSourceVCenterId(this.sourceVCenterId);
        vmdk.setTarget(ContextUtil
                .getObject(this.target));
        vmdk.setMounted(ContextUtil
                .getObjectMap(this.mountedMap));
        vmdk.setToBeRelocated(this.isToBeRelocated);
        vmdk.setSourceControllerType(this.controllerType);
        vmdk.setSourceControllerAddress(this.controllerAddress);
        vmdk.setSourceLun(this.lun);
        vmdk.setSourceMode(this.mode);
        vmdk.setSourceShared(this.isShared);
        vmdk.setSourceLoadBalanced(this.isLoadBalanced);
        vmdk.setSourceVmUris(this.sourceVmUris);
        vmdk.setProdVolumeDismounted(this.isProdVolumeDismounted);

        // Fall back to the single mounted entry, keyed by the first target VM
        if ((mountedMap == null || mountedMap.isEmpty()) && mounted != null) {
            // This check runs after setTarget and setMounted; when getTargetVmUris returns an
            // empty list no fallback happens and the Vmdk keeps the map getObjectMap returned.
            if (!vmdk.getTargetVmUris().isEmpty()) {
                final Map<String, Vmdk.Mounted> map = new HashMap<String, Vmdk.Mounted>();
                // For example, with no stored map, mounted set and target VM URIs [vmA, vmB], the
                // Vmdk ends up with the single entry vmA mapped to the converted mounted record.
                map.put(vmdk.getTargetVmUris().get(0),
                        ContextUtil.getObject(mounted));
                vmdk.setMounted(map);
            }
        }

        return vmdk;
    }

    /**
     * vmUris and proxyVmUris start empty and controllerAddress and lun start at -1, so a JSON
     * record missing them gets those values; isShared is a boxed Boolean here and can hold null,
     * unlike the outer class's primitive flag.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Target implements ContextObject<Vmdk.Target> {
        @JsonProperty
        private List<String> vmUris = new ArrayList<String>();
        @JsonProperty
        private List<String> proxyVmUris = new ArrayList<String>();

        @JsonProperty
        private String controllerType;
        @JsonProperty
        private int controllerAddress = -1;
        @JsonProperty
        private int lun = -1;
        @JsonProperty
        private String mode;
        @JsonProperty
        private Boolean isShared;

        public void fromObject(final Vmdk.Target target) {
            this.vmUris = target.getVmUris();
            this.proxyVmUris = target.getProxyVmUris();
            this.controllerType = target.getControllerType();
            this.controllerAddress = target.getControllerAddress();
            this.lun = target.getLun();
            this.mode = target.getMode();
            this.isShared = target.isShared();
        }

        public Vmdk.Target toObject() {
            final Vmdk.Target target = new Vmdk.Target();
            target.setVmUris(this.vmUris);
            target.setProxyVmUris(this.proxyVmUris);
            target.setControllerType(this.controllerType);
            target.setControllerAddress(this.controllerAddress);
            target.setLun(this.lun);
            target.setMode(this.mode);
            target.setShared(this.isShared);
            return target;
        }
    }

    /**
     * Its fields have no initial values, so absent JSON properties read as 0, null or false;
     * toObject passes controllerAddress, unitNumber and uuid to the Vmdk.Mounted constructor and
     * sets isSource afterwards.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Mounted implements ContextObject<Vmdk.Mounted> {
        @JsonProperty
        private int controllerAddress;
        @JsonProperty
        private int unitNumber;
        @JsonProperty
        private String uuid;
        @JsonProperty
        private boolean isSource;

        public void fromObject(final Vmdk.Mounted mounted) {
            this.controllerAddress = mounted.getControllerAddress();
            this.unitNumber = mounted.getUnitNumber();
            this.uuid = mounted.getUuid();
            this.isSource = mounted.isSource();
        }

        public Vmdk.Mounted toObject() {
            final Vmdk.Mounted mounted = new Vmdk.Mounted(this.controllerAddress,
                    this.unitNumber, this.uuid);
            mounted.setIsSource(this.isSource);
            return mounted;
        }
    }
}
