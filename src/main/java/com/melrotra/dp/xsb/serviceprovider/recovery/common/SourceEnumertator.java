package com.melrotra.dp.xsb.serviceprovider.recovery.common;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the sources a recovery policy names, in its order: a source that holds others (a folder, a
 * vApp) gives the VMs it holds, of its own copy; a vApp itself is a source too, and its VMs name it.
 */
public class SourceEnumertator {

	protected final CatalogCache cache;
	protected final String siteId;

	/** A source of the policy, or one that a source of it holds. */
	public static class Source {
		private final PolicySpecTypes.Source policySource;
		private final String vAppHref;

		public Source(PolicySpecTypes.Source policySource, String vAppHref) {
			this.policySource = policySource;
			this.vAppHref = vAppHref;
		}

		public PolicySpecTypes.Source getPolicySource() {
			return policySource;
		}

		/** The vApp that holds the source, or null. */
		public String getvAppHref() {
			return vAppHref;
		}

		/** Whether the source holds other sources. */
		public boolean hasSubContent() {
			return false;
		}

		/** Whether the source may be held by another one. */
		public boolean isSubContent() {
			return false;
		}

		public boolean isVApp() {
			return false;
		}
	}

	public SourceEnumertator(CatalogCache cache, String siteId) {
		this.cache = cache;
		this.siteId = siteId;
	}

	public Source newSource(PolicySpecTypes.Source source, String vAppHref) {
		return new Source(source, vAppHref);
	}

	public List<Source> enumSources(List<PolicySpecTypes.Source> policySources) {
		List<Source> sources = new ArrayList<Source>();
		for (PolicySpecTypes.Source policySource : policySources) {
			add(newSource(policySource, null), sources);
		}
		return sources;
	}

	private void add(Source source, List<Source> sources) {
		if (!source.hasSubContent() || source.isVApp()) {
			sources.add(source);
		}
		if (!source.hasSubContent()) {
			return;
		}
		PolicySpecTypes.Source policySource = source.getPolicySource();
		PolicySpecTypes.Version version = policySource.getVersion();
		if (version == null || version.getHref() == null) {
			return;
		}
		Catalog.Named holder = cache.getCatalogObject(version.getHref(), Catalog.Named.class);
		String vmsHref = holder.getLinks() != null ? holder.getLinks().getVMs() : null;
		if (vmsHref == null) {
			return;
		}
		String vAppHref = source.isVApp() ? policySource.getHref() : source.getvAppHref();
		Catalog.VMVersions vms = cache.getCatalogObject(vmsHref, Catalog.VMVersions.class);
		if (vms.getVMs() != null) {
			for (Catalog.VM vm : vms.getVMs()) {
				add(newSource(new PolicySpecTypes.Source(vm.getLinks().getSelf(), "vm", version.getCopy()), vAppHref), sources);
			}
		}
	}
}
