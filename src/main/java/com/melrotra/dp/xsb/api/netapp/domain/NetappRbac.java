/*
 * Builds authorization paths for NetApp systems and for the SVMs, volumes and aggregates inside
 * them, then checks or grants permissions on those paths through AuthorizationLib. A netapp's path
 * comes from its site id and numeric id. Each child path adds a typed segment to that path, so
 * every lookup by string id first reads the netapp from NetappStore to find its site. Checks on a
 * volume or aggregate by id first fetch the object through NetappQuery and then build its path. A
 * check against several permissions passes when any one of them is held, and the filter methods
 * return new collections of the permitted items in input order.
 */
package com.melrotra.dp.xsb.api.netapp.domain;

import com.melrotra.dp.xsb.netappprovider.type.NetappAggregate;
import com.melrotra.dp.xsb.netappprovider.type.NetappVolume;
import com.melrotra.dp.xsb.netappprovider.type.NetappVserver;
import com.melrotra.dp.xsb.persistence.dto.NetappDTO;
import com.melrotra.dp.xsb.service.commons.XSBAuthorizationException;
import com.melrotra.dp.xsb.service.commons.security.AuthorizationLib;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class NetappRbac {

    public static final String PERM_REGISTER = "netapp.register";
    public static final String PERM_VIEW = "netapp.view";
    public static final String PERM_EDIT = "netapp.edit";
    public static final String PERM_DEREGISTER = "netapp.deregister";

    public static final String PERM_LIMITED = "system.limitedview";

    /**
     * These permissions are granted to the registering principal on a new netapp's path.
     * Registration itself is checked separately, on the site's parent path.
     */
    public static final String[] DEFAULT_OWNERSHIP = { PERM_VIEW, PERM_EDIT, PERM_DEREGISTER };

    /**
     * The SVM permission names are the same strings as the netapp ones, so a grant of netapp.view
     * on an SVM path satisfies a check for PERM_SVM_VIEW.
     */
    public static final String PERM_SVM_CREATE = "netapp.register";
    public static final String PERM_SVM_VIEW = "netapp.view";
    public static final String PERM_SVM_EDIT = "netapp.edit";
    public static final String PERM_SVM_DELETE = "netapp.deregister";

    public static final String[] DEFAULT_SVM_OWNERSHIP = { PERM_SVM_VIEW, PERM_SVM_EDIT, PERM_SVM_DELETE };


    /**
     * The site id fills both site segments, and {0,number,#} prints digits with no grouping, so
     * site 3 gives site:0/site:3/site.all.netapp:3.
     */
    public static final String NETAPP_PARENT_PATH_FMT = "site:0/site:{0,number,#}/site.all.netapp:{0,number,#}";
    /**
     * Example: site 3 and netapp 17 give site:0/site:3/site.all.netapp:3/netapp:17. The child
     * formats below append to this string.
     */
    public static final String NETAPP_PATH_FMT = "site:0/site:{0,number,#}/site.all.netapp:{0,number,#}/netapp:{1,number,#}";

    public static final String NETAPPSVM_PATH = "{0}/netappsvm:{1}";
    public static final String NETAPPVOLUME_PATH = "{0}/netappvolume:{1}";
    public static final String NETAPPAGGREGATE_PATH = "{0}/netappaggregate:{1}";

    public static final String[] PERM_DEFAULT_VIEW = new String[] { PERM_VIEW, PERM_VIEW };
    public static final String[] PERM_DEFAULT_EDIT = new String[] { PERM_EDIT, PERM_EDIT };

    @Autowired
    private AuthorizationLib authorizationLib;

    @Autowired
    private NetappStore netappStore;

    @Autowired
    private NetappQuery netappQuery;

    private String getRbacPath(long siteId, long netappId) {
	return MessageFormat.format(NETAPP_PATH_FMT, siteId, netappId);
    }

    private String getParentRbacPath(long siteId) {
	return MessageFormat.format(NETAPP_PARENT_PATH_FMT, siteId);
    }

    private String getRbacPath(Netapp netapp) {
	// The site and netapp ids are parsed with Integer.valueOf here, so an id that is not numeric
	// raises NumberFormatException before any permission check.
	return getRbacPath(Integer.valueOf(netapp.getSiteId()), Integer.valueOf(netapp.getId()));
    }

    private String getRbacPath(NetappDTO netapp) {
	return getRbacPath(Integer.valueOf(netapp.getSiteId()), netapp.getId());
    }

    private String getRbacPathSVM(String netappId, String vserverId) {
	// The SVM path nests under the netapp path. For netapp 17 at site 3 with SVM uuid U it gives
	// site:0/site:3/site.all.netapp:3/netapp:17/netappsvm:U.
	return MessageFormat.format(NETAPPSVM_PATH, getRbacPath(netappId), vserverId);
    }

    private String getRbacPath(String netappId, String volumeId) {
	return MessageFormat.format(NETAPPVOLUME_PATH, getRbacPath(netappId), volumeId);
    }

    /**
     * Puts the volume below its SVM path, as .../netapp:17/netappsvm:V/netappvolume:X. The
     * two-argument volume path instead hangs the volume directly under the netapp.
     */
    private String getRbacpath(String netappId, String volumeId, String vserverId) {
	return MessageFormat.format(NETAPPVOLUME_PATH, getRbacPathSVM(netappId, vserverId), volumeId);
    }

    private String getRbacPathByAggregateId(String netappId, String aggregateId) {
	return MessageFormat.format(NETAPPAGGREGATE_PATH, getRbacPath(netappId), aggregateId);
    }

    /**
     * Every path built from a string id goes through here, and each call reads the netapp from the
     * store so the site segment comes from stored data.
     */
    public String getRbacPath(String netappId) {
	return getRbacPath(netappStore.read(netappId));
    }

    public String getRbacPath(String netappId, NetappContent content) {
	// Only content whose resource type is vserver, compared without case, gets a child path.
	// Content of any other type is checked on the whole netapp's path.
	if (content.getResourceType().equalsIgnoreCase("vserver"))
	    return getRbacPathSVM(netappId, content.getId());

	return getRbacPath(netappId);
    }

    public String getRbacPath(String netappId, NetappVserver vserver) {
	return getRbacPathSVM(netappId, vserver.getUuid());
    }

    public String getRbacPath(String netappId, NetappVolume netappVolume) {
	String vserverId = netappVolume.getVserverUuid();
	// The instance uuid is used when present, and the plain uuid only when the instance uuid is
	// null.
	String volumeId = (netappVolume.getInstanceUuid() != null) ? netappVolume.getInstanceUuid() : netappVolume.getUuid();

	// A volume with an SVM uuid is checked under that SVM, otherwise directly under the netapp, so
	// the choice depends on the fetched volume and not on the caller.
	if (vserverId != null)
	    return getRbacpath(netappId, volumeId, vserverId);

	return getRbacPath(netappId, volumeId);
    }

    public void assertPermission(Netapp netapp, String permission) {
	this.authorizationLib.assertPermission(getRbacPath(netapp), permission);
    }

    public void assertPermissionByNetappId(String netappId, String permission) {
	this.authorizationLib.assertPermission(getRbacPath(netappId), permission);
    }

    /**
     * The path is built once, then the method returns on the first permission held. An empty
     * array, or no permission held, throws XSBAuthorizationException.
     */
    public void assertPermissionByNetappId(String netappId, String[] permissions) {
	String rbacPath = getRbacPath(netappId);
	for (String permission : permissions) {
	    if (this.authorizationLib.hasPermission(rbacPath, permission))
		return;
	}
	throw new XSBAuthorizationException();
    }

    public boolean hasPermission(Netapp netapp, String permission) {
	// Turns the assert into a boolean. Only XSBAuthorizationException maps to false; other
	// failures from the store lookup or path parsing still propagate.
	try {
	    this.authorizationLib.assertPermission(getRbacPath(netapp), permission);
	    return true;
	} catch (XSBAuthorizationException e) {
	    return false;
	}
    }

    public boolean hasPermission(Netapp netapp, String[] permissions) {
	for (String permission : permissions) {
	    if (hasPermission(netapp, permission))
		return true;
	}
	return false;
    }

    public boolean hasPermissionByNetappId(String netappId, String permission) {
	return this.authorizationLib.hasPermission(getRbacPath(netappId), permission);
    }

    /**
     * Keeps input order. A netapp holding none of the permissions is left out, and with an empty
     * permission array every netapp is left out.
     */
    public List<Netapp> filterNetapps(List<Netapp> netapps, String[] permissions) {
	List<Netapp> retVal = new ArrayList<Netapp>();
	for (Netapp netapp : netapps) {
	    if (hasPermission(netapp, permissions))
		retVal.add(netapp);
	}
	return retVal;
    }

    public void assertPermission(NetappVserver netappVserver, String netappId, String permission) {
	this.authorizationLib.assertPermission(getRbacPath(netappId, netappVserver), permission);
    }

    public void assertPermissionByVserverId(String vserverId, String netappId, String permission) {
	this.authorizationLib.assertPermission(getRbacPathSVM(netappId, vserverId), permission);
    }

    public boolean hasPermission(NetappVserver netappVserver, String netappId, String permission) {
	return this.authorizationLib.hasPermission(getRbacPath(netappId, netappVserver), permission);
    }

    public NetappVserver[] filterNetappVservers(String netappId, NetappVserver[] vservers, String permission) {
	List<NetappVserver> retVal = new ArrayList<NetappVserver>();
	for (NetappVserver vserver : vservers) {
	    if (hasPermission(vserver, netappId, permission))
		retVal.add(vserver);
	}
	return retVal.toArray(new NetappVserver[retVal.size()]);
    }

    public boolean hasPermission(NetappContent netappContent, String[] permissions) {
	String netappId = netappContent.getNetappId();
	for (String permission : permissions) {
	    // The path is rebuilt for each permission, and each rebuild reads the netapp through
	    // getRbacPath(String).
	    if (this.authorizationLib.hasPermission(getRbacPath(netappId, netappContent), permission))
		return true;
	}
	return false;
    }

    public NetappContent[] filterNetappContents(NetappContent[] contents, String[] permissions) {
	List<NetappContent> retVal = new ArrayList<NetappContent>();
	for (NetappContent content : contents) {
	    if (hasPermission(content, permissions))
		retVal.add(content);
	}
	return retVal.toArray(new NetappContent[retVal.size()]);
    }

    public boolean hasPermission(NetappVolume netappVolume, String netappId, String[] permissions) {
	for (String permission : permissions) {
	    if (this.authorizationLib.hasPermission(getRbacPath(netappId, netappVolume), permission))
		return true;
	}
	return false;
    }

    public boolean hasPermissionByVolumeId(String volumeId, String netappId, String[] permissions) {
	// The volume is loaded first because its path depends on its SVM and instance uuids, not only
	// on the id passed in.
	NetappVolume volume = this.netappQuery.getVolumePermissionSummaryById(netappId, volumeId);
	return hasPermission(volume, netappId, permissions);
    }

    public void assertPermission(NetappVolume netappVolume, String netappId, String[] permissions) {
	if (hasPermission(netappVolume, netappId, permissions))
	    return;

	throw new XSBAuthorizationException();
    }

    public void assertPermissionByVolumeId(String netappId, String volumeId, String[] permissions) {
	NetappVolume volume = this.netappQuery.getVolumePermissionSummaryById(netappId, volumeId);
	if (hasPermission(volume, netappId, permissions))
	    return;

	throw new XSBAuthorizationException();
    }

    public NetappVolume[] filterNetappVolumes(String netappId, NetappVolume[] volumes) {
	List<NetappVolume> retVal = new ArrayList<NetappVolume>();
	for (NetappVolume volume : volumes) {
	    // A volume is kept only when view is held on its own path, which nests under its SVM when
	    // it has one.
	    if (hasPermission(volume, netappId, PERM_DEFAULT_VIEW))
		retVal.add(volume);
	}
	return retVal.toArray(new NetappVolume[retVal.size()]);
    }


    public void assertRegisterPermission(String siteId) {
	// Registration is checked on the site's parent path because the netapp has no id or path of
	// its own yet. The site id must parse as a long.
	this.authorizationLib.assertPermission(getParentRbacPath(Long.valueOf(siteId)), "netapp.register");
    }


    public void giveOwnershipPermissions(Netapp netapp) {
	// Grants view, edit and deregister on the new netapp's path to the principal of the current
	// request.
	this.authorizationLib.givePermissionsToCurrentPrincipal(getRbacPath(netapp), DEFAULT_OWNERSHIP);
    }

    public void giveOwnershipPermissions(NetappVserver netappVserver, String netappId) {
	// Grants the SVM ownership set on the SVM path built from the vserver's uuid.
	this.authorizationLib.givePermissionsToCurrentPrincipal(getRbacPath(netappId, netappVserver), DEFAULT_SVM_OWNERSHIP);
    }


    public boolean hasPermission(NetappAggregate netappAggregate, String netappId, String[] permissions) {
	for (String permission : permissions) {
	    if (this.authorizationLib.hasPermission(getRbacPathByAggregateId(netappId, netappAggregate.getUuid()), permission))
		return true;
	}
	return false;
    }

    public boolean hasPermission(NetappAggregate netappAggregate, String netappId, String permission) {
	if (this.authorizationLib.hasPermission(getRbacPathByAggregateId(netappId, netappAggregate.getUuid()), permission))
	    return true;
	return false;
    }

    public boolean hasPermissionByAggregateId(String aggreagteId, String netappId, String[] permissions) {
	// The aggregate is fetched by uuid, and its own uuid then forms the path segment.
	NetappAggregate aggregate = this.netappQuery.getAggregateByUUID(netappId, aggreagteId);
	return hasPermission(aggregate, netappId, permissions);
    }

    public NetappAggregate[] filterNetappAggregates(String netappId, NetappAggregate[] aggregates, String permission) {
	List<NetappAggregate> retVal = new ArrayList<NetappAggregate>();
	for (NetappAggregate aggregate : aggregates) {
	    if (hasPermission(aggregate, netappId, permission))
		retVal.add(aggregate);
	}
	return retVal.toArray(new NetappAggregate[retVal.size()]);
    }
}
