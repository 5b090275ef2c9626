/*
 * Holds the job's VMs, found by image ID or old MOR ID, and can list them in order.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp;

import java.util.Collection;
import java.util.List;

public interface VmRepository {
	Collection<VM> getVMs();
	List<VM> getVMsInOrder();
	VM getVM(String imageId);
	VM getVmByOldMor(String oldMorId);
	VM addVM(VM vm);
	void removeVM(VM vm);
}
