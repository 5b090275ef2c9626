package com.melrotra.dp.xsb.serviceprovider.helper.protection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Holds the list of protected volumes per Filer name.
 * 
 */
public class ProtectedVolumes {

	/** Map of protected volumes, keys are the filer names, the values are the filer volume names */
	private Map<String, List<String>> protectedVolumes = new HashMap<String, List<String>>();

	/**
	 * Add a volume
	 */
	public void addVolume(String filerName, String volumeName) {
		// Creates a filer's list when its first volume is added, so addVolume never leaves an
		// empty list; duplicate volume names are kept.
		List<String> volNames = protectedVolumes.get(filerName);
		if (volNames == null) {
			volNames = new ArrayList<String>();
			protectedVolumes.put(filerName, volNames);
		}

		volNames.add(volumeName);
	}

	/**
	 * @return a map of Filer names and the protected volumes names
	 */
	public Map<String, List<String>> getProtectedVolumes() {
		// Returns the live map itself, so changes made through it change this object.
		return protectedVolumes;
	}

	/**
	 * @param filerVolumes a map of Filer names and the protected volumes names
	 */
	public void setProtectedVolumes(Map<String, List<String>> filerVolumes) {
		// Stores the caller's map without copying; a null map makes addVolume and toString throw.
		this.protectedVolumes = filerVolumes;
	}

	@Override
	public String toString() {
		StringBuilder op = new StringBuilder();

		// Entries come out in HashMap order, not insertion order, for example "f1(v1, v2),
		// f2(v3)".
		Iterator<Entry<String, List<String>>> filerVolumes = protectedVolumes.entrySet().iterator();
		while (filerVolumes.hasNext()) {
			Map.Entry<String, List<String>> entry = filerVolumes.next();

			if (op.length() > 1) {
				op.append(", ");
			}
			op.append(entry.getKey());

			StringBuilder vols = new StringBuilder();
			Iterator<String> volumes = entry.getValue().iterator();
			while (volumes.hasNext()) {
				if (vols.length() > 1) {
					vols.append(", ");
				}
				vols.append(volumes.next());
			}
			op.append("(");
			op.append(vols);
			op.append(")");
		}
		return op.toString();
	}
}
