/*
 * Jackson-serializable snapshot of a RawLun. fromObject copies its URIs, disk details, order,
 * primary storage and volume ids and VM URI lists, and it converts the nested Lun into a
 * ContextLun through ContextUtil. toObject reverses this: it rebuilds the RawLun from its URI and
 * converts the ContextLun back. Unknown JSON properties are ignored when reading.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.context;

import com.melrotra.dp.xsb.serviceprovider.recovery.common.context.ContextObject;
import com.melrotra.dp.xsb.serviceprovider.recovery.common.context.ContextUtil;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.RawLun;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ContextRawLun implements ContextObject<RawLun> {
	
	@JsonProperty
	private String uri;
	
	@JsonProperty
	private String recoveryPointUri;
	
	/**
	 * The nested Lun is stored in its context form so that Jackson can serialize it along with
	 * this object.
	 */
	@JsonProperty
	private ContextLun lun;
	
	@JsonProperty
	private String diskId;

	@JsonProperty
	private String diskVendor;
	
	/**
	 * vmUris holds the RawLun's target VM URIs and proxyVmUris its target proxy VM URIs, so these
	 * JSON keys differ from the getter names. The empty-list defaults only remain when JSON omits
	 * the keys; fromObject overwrites them with whatever the RawLun returns.
	 */
	@JsonProperty
	private List<String> vmUris = new ArrayList<String>();

	@JsonProperty
	private List<String> proxyVmUris = new ArrayList<String>();

	@JsonProperty
	private String copiesUri;
	
	/**
	 * Unlike the other lists, copyUris has no default and stays null when it is absent from JSON.
	 */
	@JsonProperty
	private List<String> copyUris;
	
	@JsonProperty
	private Integer order;
	
	@JsonProperty
	private String primaryStorageId;

	@JsonProperty
	private String primaryVolumeId;
	
	@JsonProperty
	private List<String> sourceVmUris = new ArrayList<String>();
	
	public ContextRawLun() {
	}

	@Override
	public void fromObject(RawLun rawLun) {
		uri = rawLun.getUri();
		recoveryPointUri = rawLun.getRecoveryPointUri();
		// ContextUtil turns the nested Lun into a ContextLun.
		lun = ContextUtil.getContextObject(rawLun.getLun(), ContextLun.class);
		diskId = rawLun.getDiskId();
		diskVendor = rawLun.getDiskVendor();
		vmUris = rawLun.getTargetVmUris();
		proxyVmUris = rawLun.getTargetProxyVmUris();
		copiesUri = rawLun.getCopiesUri();
		copyUris = rawLun.getCopyUris();
		order = rawLun.getOrder();
		primaryStorageId = rawLun.getPrimaryStorageId();
		primaryVolumeId = rawLun.getPrimaryVolumeId();
		sourceVmUris = rawLun.getSourceVmUris();
	}

	@Override
	public RawLun toObject() {
		RawLun rawLun = new RawLun(uri);
		rawLun.setRecoveryPointUri(recoveryPointUri);
		// ContextUtil.getObject converts the stored ContextLun back into a Lun before it is
		// attached.
		rawLun.setLun(ContextUtil.getObject(lun));
		rawLun.setDiskId(diskId);
		rawLun.setDiskVendor(diskVendor);
		rawLun.setTargetVmUris(vmUris);
		rawLun.setTargetProxyVmUris(proxyVmUris);
		rawLun.setCopiesUri(copiesUri);
		rawLun.setCopyUris(copyUris);
		rawLun.setOrder(order);
		rawLun.setPrimaryStorageId(primaryStorageId);
		rawLun.setPrimaryVolumeId(primaryVolumeId);
		rawLun.setSourceVmUris(sourceVmUris);
		return rawLun;
	}

}
