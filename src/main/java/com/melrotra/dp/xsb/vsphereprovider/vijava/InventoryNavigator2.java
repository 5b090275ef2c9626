package com.melrotra.dp.xsb.vsphereprovider.vijava;

import com.vmware.vim25.InvalidProperty;
import com.vmware.vim25.RuntimeFault;
import com.vmware.vim25.mo.ContainerView;
import com.vmware.vim25.mo.ManagedEntity;
import com.vmware.vim25.mo.ManagedObject;
import com.vmware.vim25.mo.ServiceInstance;
import com.vmware.vim25.mo.View;
import com.vmware.vim25.mo.util.MorUtil;
import com.vmware.vim25.mo.util.PropertyCollectorUtil;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * InventoryNavigator2 performs efficient search on the given
 * managed object using ContainerView.
 * 
 * For basic search for ManagedEntity by name and type, use InvetoryNavigator
 * instead.
 */
public class InventoryNavigator2 {
	private static final Logger logger = LoggerFactory.getLogger(InventoryNavigator2.class);
	
	ManagedEntity root;

	public InventoryNavigator2(ManagedEntity meo) {
		this.root = meo;
	}

	public ManagedEntity[] searchManagedEntities(String type)
			throws RuntimeFault, RemoteException {
		ContainerView containerView = null;
		
		try {
			ServiceInstance si = root.getServerConnection().getServiceInstance();
			
			// create a object for recursive traversal
			containerView = si.getViewManager().createContainerView(this.root,	new String[]{type}, true);
			
			ManagedObject[] mos = containerView.getView();
			
			// One extra slot leaves room for root, which is appended last.
			List<ManagedEntity> mes = new ArrayList<ManagedEntity>(mos.length + 1);
			for(int i=0; i < mos.length; i++) {
				if(mos[i] != null) {
					mes.add((ManagedEntity) mos[i]);
				}
			}
			
			// In addition to that list, one more item is is required here.
			// The ContainerView will not contain the "root" specified.
			// So, if the root is of the same type, then:
			if(root.getMOR().getType().equalsIgnoreCase(type)) {
				// create a ME of similar type and add it to the list
				ManagedEntity exactRoot = 
					MorUtil.createExactManagedEntity(root.getServerConnection(), root.getMOR());
				mes.add(exactRoot);
			}
			
			return mes.toArray(new ManagedEntity[mes.size()]);
		} catch(Exception e) {
			logger.info("Error finding type: " + type, e);
			throw e;
		} finally {
			destoryView(containerView);
		}
	}

	/**
	 * Failures are logged and swallowed so cleanup cannot replace the search result or the
	 * original exception.
	 */
	public void destoryView(View view) {
		if(view == null) {
			return;
		}
		
		try {
			view.destroyView();
		} catch(Exception e) {
			logger.info("Failed to destroy view", e);
		}
	}

	public ManagedEntity searchManagedEntity(String type, String name)
			throws InvalidProperty, RuntimeFault, RemoteException {
		
		ManagedEntity[] mes = searchManagedEntities(type);

		// The properties are expected in the same order as mes, so props[i] belongs to mes[i].
		// Each table holds only "name".
		Hashtable[] props = PropertyCollectorUtil.retrieveProperties(mes, type, new String[] { "name" });
		
		for (int i = 0; i < props.length; i++) {
			
			String propName = (String) props[i].values().iterator().next();
			// The match ignores case and the first match wins; with no match, null is returned.
			if (propName.equalsIgnoreCase(name)) {
				return mes[i];
			}
		}
		return null;
	}
	
}
