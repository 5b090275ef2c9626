/*
 * Exposes the NetApp provider to the shared resource-provider framework with a fixed name,
 * endpoint, display name and permission strings. It builds RBAC paths from numeric site and
 * provider ids, and reads stored NetApp records through a NetappDAO to supply site ids, identity
 * hrefs and the enlisted list. The DAO must be set through setNetappDAO before any of those three
 * lookups are called.
 */
package com.melrotra.dp.xsb.api.netapp;

import com.melrotra.dp.xsb.commons.type.ObjWithHref;
import com.melrotra.dp.xsb.persistence.dao.NetappDAO;
import com.melrotra.dp.xsb.persistence.dto.NetappDTO;
import com.melrotra.dp.xsb.service.commons.AbstractResourceProviderInfo;
import com.melrotra.dp.xsb.service.commons.ResourceProviderInfo.Enlisted;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ResourceProviderInfoImpl extends AbstractResourceProviderInfo {
	/**
	 * Set only through setNetappDAO; while it is still null, getSiteId, getIdentityHrefs and
	 * getEnlisted fail with a NullPointerException.
	 */
	private NetappDAO netappDAO;
	@Override
	public String getName() {
		return "netapp";
	}

	@Override
	public String getDisplayName() {
		return "NetApp ONTAP";
	}

	@Override
	public String getEndpoint() {
		return "api/netapp";
	}

	@Override
	public String getRbacPath(String siteId) {
		// The {0,number,#} pattern prints the long with no grouping separators, so siteId "12"
		// gives "site:0/site:12/site.all.netapp:12". A non-numeric siteId throws
		// NumberFormatException.
		return MessageFormat.format(
				"site:0/site:{0,number,#}/site.all.netapp:{0,number,#}",
				Long.parseLong(siteId));
	}

	@Override
	public String getRbacPath(Enlisted enlisted, String siteId) {
		// This extends the site path with the provider id: site "3" and enlisted id "7" give
		// "site:0/site:3/site.all.netapp:3/netapp:7". Both ids must parse as longs.
		return MessageFormat
               .format(
                       "site:0/site:{0,number,#}/site.all.netapp:{0,number,#}/netapp:{1,number,#}",
                       Long.parseLong(siteId), Long.parseLong(enlisted.getId()));
	}

	@Override
	public String getSiteId(long providerId) {
		return netappDAO.read(providerId).getSiteId();
	}

	@Override
	public List<String> getIdentityHrefs(long providerId) {
		// The result is an empty list when either the record or its user is missing; otherwise it
		// is a one-element list holding the user's href.
		ObjWithHref user = null;
		NetappDTO dto = netappDAO.read(providerId);
		if (dto != null) {
			user = dto.getUser();
		}
		if (user == null)
			return Collections.emptyList();
		return Arrays.<String> asList(user.getHref());
	}

	@Override
	public List<Enlisted> getEnlisted() {
		List<NetappDTO> dtos = netappDAO.listAll();
		List<Enlisted> retVal = new ArrayList<Enlisted>();
		Enlisted e;
		for (NetappDTO dto : dtos) {
			e = new Enlisted();
			// Each stored record becomes one Enlisted entry. Its id is the record id in string
			// form, which getRbacPath later parses back to a long.
			e.setAddress(dto.getHostAddress());
			e.setComment(dto.getComment());
			e.setId(dto.getId().toString());
			e.setName(dto.getName());
			e.setProviderName(getName());
			// The per-item endpoint joins the base endpoint and the id, so id 42 gives
			// "api/netapp/42". getEditEndpoint and getDeleteEndpoint return this value unchanged.
			e.setEndpoint(String.format("%s/%s", getEndpoint(), dto.getId()));
			retVal.add(e);
		}
		return retVal;
	}

	@Override
	public String getCreateEndpoint() {
		// Creation posts to the collection endpoint "api/netapp" itself, not to a per-item path.
		return getEndpoint();
	}

	@Override
	public String getEditEndpoint(Enlisted enlisted) {
		return enlisted.getEndpoint();
	}

	@Override
	public String getDeleteEndpoint(Enlisted enlisted) {
		return enlisted.getEndpoint();
	}

	public NetappDAO getNetappDAO() {
		return netappDAO;
	}

	public void setNetappDAO(NetappDAO netappDAO) {
		this.netappDAO = netappDAO;
	}
	@Override
	public String getCreatePermissionString() {
		return "netapp.register";
	}

	@Override
	public String getEditPermissionString() {
		return "netapp.edit";
	}

	@Override
	public String getDeletePermissionString() {
		return "netapp.deregister";
	}

}
