/*
 * Finds inventory objects of one type at or below a root entity. searchManagedEntities has the
 * server build a recursive container view, reads its contents, destroys the view, and adds the
 * root itself when its type matches. searchManagedEntity runs that search, then returns the first
 * entity whose name matches, ignoring case. destoryView is shared by both, accepts null and only
 * logs failures.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.vmware.vijava;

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

public class InventoryNavigator2 {
	private static final Logger logger = LoggerFactory.getLogger(InventoryNavigator2.class.getSimpleName());

	ManagedEntity root;

	public InventoryNavigator2(ManagedEntity root) {
		this.root = root;
	}

	/**
	 * search a type of entity from current root
	 */
	public ManagedEntity[] searchManagedEntities(String type) throws RuntimeFault, RemoteException {
		ServiceInstance si = root.getServerConnection().getServiceInstance();
		// create a server-side ContainerView of the root containing all objects of the type
		ContainerView containerView = si.getViewManager().createContainerView(root, new String[] { type }, true);
		ManagedObject[] mos = containerView.getView();
		// The contents are read first, because they cannot be read once the view is destroyed.
		destoryView(containerView);

		// The extra slot leaves room for the root entity that may be appended below.
		List<ManagedEntity> mes = new ArrayList<>(mos.length + 1);
		for (int i = 0; i < mos.length; i++) {
			if (mos[i] != null) {
				mes.add((ManagedEntity) mos[i]);
			}
		}
		// case the root itself is the target type
		if (root.getMOR().getType().equalsIgnoreCase(type)) {
			ManagedEntity exactRoot = MorUtil.createExactManagedEntity(root.getServerConnection(), root.getMOR());
			mes.add(exactRoot);
		}
		return mes.toArray(new ManagedEntity[mes.size()]);
	}

	public static void destoryView(View view) {
		if (view == null)
			return;
		try {
			view.destroyView();
		} catch (Exception e) {
			logger.info("Failed to destroy view", e);
		}
	}

	public ManagedEntity searchManagedEntity(String type, String name)
			throws InvalidProperty, RuntimeFault, RemoteException {
		ManagedEntity[] mes = searchManagedEntities(type);
		Hashtable[] props = PropertyCollectorUtil.retrieveProperties(mes, type, new String[] { "name" });
		for (int i = 0; i < props.length; i++) {
			// Each table holds only the "name" property, so its first value is the name; table i
			// is taken to describe mes[i].
			String propName = (String) props[i].values().iterator().next();
			if (propName.equalsIgnoreCase(name))
				return mes[i];
		}
		return null;
	}
}
