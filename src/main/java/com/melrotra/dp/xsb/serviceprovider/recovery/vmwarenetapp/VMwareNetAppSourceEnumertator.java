/*
 * Turns policy source entries into typed sources by resource type, matched case-insensitively. The
 * types vm, folder and vapp get the classes defined here, and any other type goes to the base
 * enumerator. The three classes differ only in their flags: all three count as sub-content, only
 * folders and vApps have sub-content of their own, and only the vApp class reports isVApp.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp;

import com.melrotra.dp.xsb.serviceprovider.recovery.common.CatalogCache;
import com.melrotra.dp.xsb.serviceprovider.recovery.common.PolicySpecTypes;
import com.melrotra.dp.xsb.serviceprovider.recovery.common.SourceEnumertator;

public class VMwareNetAppSourceEnumertator extends SourceEnumertator {

	/**
	 * The cache and site ID are passed unchanged to the base enumerator.
	 */
	public VMwareNetAppSourceEnumertator(CatalogCache cache, String siteId) {
		super(cache, siteId);
	}

	@Override
	public Source newSource(PolicySpecTypes.Source source, String vAppHref) {
		String type = source.getResourceType();
		if ("vm".equalsIgnoreCase(type)) {
			return new VmSource(source, vAppHref);
		} else if ("folder".equalsIgnoreCase(type)) {
			return new FolderSource(source, vAppHref);
		} else if ("vapp".equalsIgnoreCase(type)) {
			return new VAppSource(source, vAppHref);
		} else {
			return super.newSource(source, vAppHref);
		}
	}
	
	/**
	 * A single VM is a leaf with no sub-content.
	 */
	public static class VmSource extends Source {
		public VmSource(PolicySpecTypes.Source source, String vAppHref) {
			super(source, vAppHref);
		}

		public boolean hasSubContent() {
			return false;
		}

		public boolean isSubContent() {
			return true;
		}

		public boolean isVApp() {
			return false;
		}
	}

	/**
	 * Has sub-content like a vApp, but isVApp stays false.
	 */
	public static class FolderSource extends Source {
		public FolderSource(PolicySpecTypes.Source source, String vAppHref) {
			super(source, vAppHref);
		}

		public boolean hasSubContent() {
			return true;
		}

		public boolean isSubContent() {
			return true;
		}

		public boolean isVApp() {
			return false;
		}
	}

	public static class VAppSource extends Source {
		public VAppSource(PolicySpecTypes.Source source, String vAppHref) {
			super(source, vAppHref);
		}

		public boolean hasSubContent() {
			return true;
		}

		public boolean isSubContent() {
			return true;
		}

		public boolean isVApp() {
			return true;
		}
	}

}
