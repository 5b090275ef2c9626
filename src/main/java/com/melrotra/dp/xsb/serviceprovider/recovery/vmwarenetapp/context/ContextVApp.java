/*
 * Mirrors a VApp, with its per-entity start and stop settings, target placement and mount state,
 * as Jackson-annotated fields for JSON storage. As in the other context classes, fromObject copies
 * from the domain object and toObject builds a new one. The nested EntityConfig, Target and
 * Mounted classes do the same for their parts and are reached through ContextUtil. Every class
 * here has a no-argument constructor for Jackson and a second constructor that fills itself by
 * calling fromObject. Unlike ContextRecoveryPoint, toObject copies every field straight across
 * with no fallbacks.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.context;

import com.melrotra.dp.xsb.serviceprovider.recovery.common.context.ContextObject;
import com.melrotra.dp.xsb.serviceprovider.recovery.common.context.ContextUtil;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.VApp;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ContextVApp implements ContextObject<VApp> {

	@JsonProperty
	private String uri;
	@JsonProperty
	private String sourceUri;
	/**
	 * Boxed, so an absent order stays null rather than becoming zero; it is passed unchanged to
	 * VApp.setOrder.
	 */
	@JsonProperty
	private Integer order;
	@JsonProperty
	private String name;
	@JsonProperty
	private String instanceUuid;
	@JsonProperty
	private String mor;
	/**
	 * One stored entry per VApp.EntityConfig, converted with ContextUtil.getContextList and back
	 * with getObjectList.
	 */
	@JsonProperty
	private List<EntityConfig> entityConfig;
	@JsonProperty
	private String parentVAppUri;
	@JsonProperty
	private String vCenterUri;
	@JsonProperty
	private String path;
	@JsonProperty
	private String pathType;
	@JsonProperty
	private String recoveryPointUri;
	@JsonProperty
	private boolean isOverwritten;
	@JsonProperty
	private Target target;
	@JsonProperty
	private Mounted mounted;

	public ContextVApp() {}

	/**
	 * Builds the context directly from a live VApp, the same as the no-argument constructor
	 * followed by fromObject.
	 */
	public ContextVApp(VApp vApp) {
		fromObject(vApp);
	}

	@Override
	public void fromObject(VApp o) {
		uri = o.getUri();
		sourceUri = o.getSourceUri();
		order = o.getOrder();
		name = o.getName();
		instanceUuid = o.getInstanceUuid();
		mor = o.getMor();
		entityConfig = ContextUtil.getContextList(o.getEntityConfig(), EntityConfig.class);
		parentVAppUri = o.getParentVAppUri();
		vCenterUri = o.getVCenterUri();
		path = o.getPath();
		pathType = o.getPathType();
		recoveryPointUri = o.getRecoveryPointUri();
		isOverwritten = o.isOverwritten();
		target = ContextUtil.getContextObject(o.getTarget(), Target.class);
		mounted = ContextUtil.getContextObject(o.getMounted(), Mounted.class);
	}

	@Override
	public VApp toObject() {
		// The uri is supplied to the VApp constructor and the remaining fields through setters.
		VApp o = new VApp(uri);
		o.setSourceUri(sourceUri);
		o.setOrder(order);
		o.setName(name);
		o.setInstanceUuid(instanceUuid);
		o.setMor(mor);
		o.setEntityConfig(ContextUtil.getObjectList(entityConfig));
		o.setParentVAppUri(parentVAppUri);
		o.setVCenterUri(vCenterUri);
		o.setPath(path);
		o.setPathType(pathType);
		o.setRecoveryPointUri(recoveryPointUri);
		o.setOverwritten(isOverwritten);
		o.setTarget(ContextUtil.getObject(target));
		o.setMounted(ContextUtil.getObject(mounted));
		return o;
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class EntityConfig implements ContextObject<VApp.EntityConfig> {

		@JsonProperty String mor;
		@JsonProperty String type;
		@JsonProperty String startAction;
		@JsonProperty Integer startDelay;
		@JsonProperty Integer startOrder;
		@JsonProperty String stopAction;
		@JsonProperty Integer stopDelay;
		@JsonProperty Boolean waitingForGuest;

		public EntityConfig() {}

		public EntityConfig(VApp.EntityConfig entityConfig) {
			fromObject(entityConfig);
		}

		@Override
		public void fromObject(VApp.EntityConfig o) {
			mor = o.getMor();
			type = o.getType();
			startAction = o.getStartAction();
			startDelay = o.getStartDelay();
			startOrder = o.getStartOrder();
			stopAction = o.getStopAction();
			stopDelay = o.getStopDelay();
			waitingForGuest = o.getWaitingForGuest();
		}

		@Override
		public VApp.EntityConfig toObject() {
			VApp.EntityConfig o = new VApp.EntityConfig();
			o.setMor(mor);
			o.setType(type);
			o.setStartAction(startAction);
			o.setStartDelay(startDelay);
			o.setStartOrder(startOrder);
			o.setStopAction(stopAction);
			o.setStopDelay(stopDelay);
			o.setWaitingForGuest(waitingForGuest);
			return o;
		}

	}

	/**
	 * Target placement details for the VApp: name, VM folder path, parent VApp uri and ESX host
	 * uri, copied verbatim both ways.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Target implements ContextObject<VApp.Target> {

		@JsonProperty
		private String name;
		@JsonProperty
		private String vmFolderPath;
		@JsonProperty
		private String parentVAppUri;
		@JsonProperty
		private String esxHostUri;

		public Target() {}

		public Target(VApp.Target target) {
			fromObject(target);
		}

		@Override
		public void fromObject(VApp.Target o) {
			name = o.getName();
			vmFolderPath = o.getVMFolderPath();
			parentVAppUri = o.getParentVAppUri();
			esxHostUri = o.getEsxHostUri();
		}

		@Override
		public VApp.Target toObject() {
			VApp.Target o = new VApp.Target();
			o.setName(name);
			o.setVMFolderPath(vmFolderPath);
			o.setParentVAppUri(parentVAppUri);
			o.setEsxHostUri(esxHostUri);
			return o;
		}

	}

	/**
	 * Mount state of the VApp: the instance uuid and whether it was moved to the clone, both
	 * copied verbatim.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Mounted implements ContextObject<VApp.Mounted> {

		@JsonProperty
		private String instanceUuid;
		@JsonProperty
		private boolean isMovedToClone;

		public Mounted() {}

		public Mounted(VApp.Mounted mounted) {
			fromObject(mounted);
		}

		@Override
		public void fromObject(VApp.Mounted o) {
			instanceUuid = o.getInstanceUuid();
			isMovedToClone = o.isMovedToClone();
		}

		@Override
		public VApp.Mounted toObject() {
			VApp.Mounted o = new VApp.Mounted();
			o.setInstanceUuid(instanceUuid);
			o.setMovedToClone(isMovedToClone);
			return o;
		}

	}

}
