/*
 * Wraps cluster vserver management: builds ONTAP API requests with NaElement, sends them through
 * the session's callAPI and turns replies into NetappVserver objects or strings. Every lookup uses
 * vserver-get-iter; getVserversImpl unmarshals each vserver-info node whole, while
 * getVserversSummaryImpl requests chosen attributes and copies them field by field. Both list
 * helpers add a vserver-type data filter to the query and stamp host and primary key through
 * setDTOBase. The lifecycle methods each issue one API call; start and stop treat one specific
 * error number as success and rethrow every other failure.
 */
package com.melrotra.dp.xsb.netappprovider.ontap.impl;

import com.melrotra.dp.xsb.netappprovider.NetappSession;
import com.melrotra.dp.xsb.netappprovider.exception.NetappAPIFailedException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappInvalidInputException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappInvalidOutputException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappVserverNotFoundException;
import com.melrotra.dp.xsb.netappprovider.type.NetappVserver;
import com.melrotra.dp.xsb.netappprovider.type.NetappVserverCreate;
import com.melrotra.dp.xsb.netappprovider.type.NetappVserverModify;

import java.util.ArrayList;
import java.util.List;

import netapp.manage.NaAPIFailedException;
import netapp.manage.NaElement;

/**
 * 
 * The vserver impl class.
 * 
 */

public class NetappVserverImpl {

	// properties
	private NetappSessionImpl session = null;

	/**
	 * Constant names must match caller strings exactly, because getDesiredAttributes resolves them
	 * with valueOf; each maps to one requested vserver-info child.
	 */
	private enum DesiredAttribute {
		id,
		name,
		allowedProtocols,
		state,
		vserverType,
		isRepositoryServer
	}

	/**
	 * 
	 * VServerImpl - construction.
	 * 
	 * @param session
	 */
	public NetappVserverImpl(NetappSession session) {
		// The session is cast to the implementation class; another session type fails here with
		// ClassCastException.
		this.session = (NetappSessionImpl) session;
	}

	/**
	 * 
	 * setDTOBase - setDTOBase
	 * 
	 * @param vserver
	 */
	private void setDTOBase(NetappVserver vserver) {
		vserver.setHost(this.session.getHostName());
		// The primary key is copied from the uuid already on the object, so this must run after
		// the uuid has been filled in.
		vserver.setPrimaryKey(vserver.getUuid());
	}

	/**
	 * 
	 * setQueryAttributes - setQueryAttributes
	 * 
	 * @param cmd
	 * @param type
	 * @param value
	 */
	private void setQueryAttributes(NaElement cmd, String type, String value) {
		// Finds or creates query and then vserver-info, so a query built earlier by the caller is
		// extended instead of duplicated; for getVserverById the result is one vserver-info
		// holding uuid plus vserver-type data.
		NaElement query = cmd.getChildByName("query");
		if (query == null) {
			query = new NaElement("query");
			cmd.addChildElem(query);
		}
		NaElement vserver_info = query.getChildByName("vserver-info");
		if (vserver_info == null) {
			vserver_info = new NaElement("vserver-info");
			query.addChildElem(vserver_info);
		}
		// addNewChild appends, so calling twice with the same type adds two children rather than
		// replacing one.
		vserver_info.addNewChild(type, value);
	}
	
	/**
	 * getVserversImpl - getVserversImpl
	 * @param cmd
	 * @return
	 */
	private List<NetappVserver> getVserversImpl(NaElement cmd){
		List<NetappVserver> list = new ArrayList<NetappVserver>();
		// Restricts every listing built here to data vservers.
		this.setQueryAttributes(cmd,"vserver-type","data");
		NaElement results = this.session.callAPI(cmd);
		NaElement attributes = results.getChildByName("attributes-list");
		// A reply with no attributes-list means no matches and gives an empty list.
		if (attributes==null) {
			return list;
		}
		for (Object item:attributes.getChildren()){
			NaElement node = (NaElement)item;
			// Only vserver-info children are converted; any other element in the list is skipped.
			if (!node.getName().equals("vserver-info")) {
				continue;
			}
			// The whole node is serialized to XML text and unmarshalled, so every returned field
			// is mapped at once.
			NetappVserver vserver = XmlUtility.unmarshal(NetappVserver.class, node.toString());
			this.setDTOBase(vserver);
			list.add(vserver);
		}
		return list;
	}

	/*
	 * getVservers
	 */
	public NetappVserver[] getVservers() {
		// Vservers exist only on cluster sessions, so other sessions get an empty array with no
		// API call.
		if (!this.session.isCluster()){
			return new NetappVserver[0];
		}
		NaElement cmd = new NaElement("vserver-get-iter");
		// Asks for up to 2147483647 records in one request; the reply is read once with no
		// follow-up request.
		cmd.addNewChild("max-records",new Integer(Integer.MAX_VALUE).toString());
		return this.getVserversImpl(cmd).toArray(new NetappVserver[0]);
		
	}

	/**
	 * getDesiredAttributes
	 * 
	 * @param desiredAttributes
	 * @return
	 */
	private NaElement getDesiredAttributes(String[] desiredAttributes) {
		// Example: {"name","state"} yields desired-attributes containing vserver-info with
		// vserver-name and state children.
		NaElement vserver_info = new NaElement("vserver-info");
		if (desiredAttributes != null && desiredAttributes.length > 0) {
			for (String attribute : desiredAttributes) {
				// An unknown string makes valueOf throw IllegalArgumentException, and a null entry
				// throws NullPointerException.
				DesiredAttribute enumAttr = DesiredAttribute.valueOf(attribute);
				switch (enumAttr) {
				case name:
					vserver_info.addChildElem(new NaElement("vserver-name"));
					break;
				case id:
					vserver_info.addChildElem(new NaElement("uuid"));
					break;
				case allowedProtocols: {
					NaElement protocols = new NaElement("allowed-protocols");
					// An empty protocol child inside allowed-protocols asks for the protocol
					// entries to be returned.
					protocols.addChildElem(new NaElement("protocol"));
					vserver_info.addChildElem(protocols);
					break;
				}
				case state:
					vserver_info.addChildElem(new NaElement("state"));
					break;
				case vserverType:
					vserver_info.addChildElem(new NaElement("vserver-type"));
					break;
				case isRepositoryServer:
					vserver_info.addChildElem(new NaElement("is-repository-vserver"));
					break;
				default:
					break;
				}
			}
		} else {
			// A null or empty array requests all six attributes.
			vserver_info.addChildElem(new NaElement("vserver-name"));
			vserver_info.addChildElem(new NaElement("uuid"));
			vserver_info.addChildElem(new NaElement("state"));
			vserver_info.addChildElem(new NaElement("vserver-type"));
			vserver_info.addChildElem(new NaElement("is-repository-vserver"));
			NaElement protocols = new NaElement("allowed-protocols");
			protocols.addChildElem(new NaElement("protocol"));
			vserver_info.addChildElem(protocols);
			
		}
		NaElement desired = new NaElement("desired-attributes");
		desired.addChildElem(vserver_info);
		return desired;
	}
	
	/**
	 * setVserverSummaryFields
	 * @param vserver
	 * @param node
	 */
	private void setVserverSummaryFields(NetappVserver vserver, NaElement node){
		// Any attribute not returned reads as null here.
		vserver.setName(node.getChildContent("vserver-name"));
		vserver.setUuid(node.getChildContent("uuid"));
		vserver.setVserverType(node.getChildContent("vserver-type"));
		vserver.setState(node.getChildContent("state"));
		// Boolean.valueOf turns an absent or non-true value into false, so this field is never
		// null.
		vserver.setIsRepositoryVserver(Boolean.valueOf(node.getChildContent("is-repository-vserver")));
		NaElement protocols = node.getChildByName("allowed-protocols");
		// Allowed protocols are set only when the reply includes that element; otherwise the field
		// stays unset.
		if (protocols!=null) {
			List<String> allowedProtocols = new ArrayList<String>();
			for (Object item:protocols.getChildren()){
				NaElement protocol = (NaElement)item;
				allowedProtocols.add(protocol.getContent());
			}
			vserver.setAllowedProtocols(allowedProtocols);
		}
	}
	
	/**
	 * 
	 * getVserversSummaryImpl
	 * @param cmd
	 * @param desired_attributes
	 * @return
	 */
	private List<NetappVserver> getVserversSummaryImpl(NaElement cmd, String[] desired_attributes){
		List<NetappVserver> list = new ArrayList<NetappVserver>();
		this.setQueryAttributes(cmd,"vserver-type","data");
		// The desired-attributes element must be attached before the call, or the server would not
		// know which fields to return.
		cmd.addChildElem(this.getDesiredAttributes(desired_attributes));
		NaElement results = this.session.callAPI(cmd);
		NaElement attributes = results.getChildByName("attributes-list");
		if (attributes==null) {
			return list;
		}
		for (Object item:attributes.getChildren()){
			NaElement node = (NaElement)item;
			if (!node.getName().equals("vserver-info")) {
				continue;
			}
			NetappVserver vserver = new NetappVserver();
			this.setVserverSummaryFields(vserver, node);
			// Runs after the fields are copied so the uuid is present for the primary key.
			this.setDTOBase(vserver);
			list.add(vserver);
		}
		return list;				
	}

	/*
	 * getVserversSummary
	 */
	public NetappVserver[] getVserversSummary(String[] desiredAttributes) {		
		if (!this.session.isCluster()){
			return new NetappVserver[0];
		}
		NaElement cmd = new NaElement("vserver-get-iter");
		cmd.addNewChild("max-records", new Integer(Integer.MAX_VALUE).toString());
		return this.getVserversSummaryImpl(cmd, desiredAttributes).toArray(new NetappVserver[0]);
	}	

	/*
	 * getVserverSummaryById
	 */
	public NetappVserver getVserverSummaryById(String uuid, String[] desiredAttributes) {
		NaElement vserver_info = new NaElement("vserver-info");
		// The uuid is placed in the query; getVserversSummaryImpl then adds the data-type filter
		// into this same vserver-info.
		vserver_info.addNewChild("uuid", uuid);
		NaElement query = new NaElement("query");
		query.addChildElem(vserver_info);
		NaElement cmd = new NaElement("vserver-get-iter");
		cmd.addChildElem(query);
		List<NetappVserver> list = this.getVserversSummaryImpl(cmd, desiredAttributes);
		// Zero matches and more than one match are both reported as not found.
		if (list.size()!=1){
			throw new NetappVserverNotFoundException();
		}
		return list.get(0);
	}

	/* 
	 * getVserverById
	 */
	public NetappVserver getVserverById(String uuid) {
		NaElement vserver_info = new NaElement("vserver-info");
		vserver_info.addNewChild("uuid", uuid);
		NaElement query = new NaElement("query");
		query.addChildElem(vserver_info);
		NaElement cmd = new NaElement("vserver-get-iter");
		cmd.addChildElem(query);
		// Same uuid query as the summary variant, but each match is unmarshalled in full.
		List<NetappVserver> list = this.getVserversImpl(cmd);
		if (list.size()!=1){
			throw new NetappVserverNotFoundException();
		}
		return list.get(0);
	}
	
	public NetappVserver getVserver(String name) {
		NaElement vserver_info = new NaElement("vserver-info");
		vserver_info.addNewChild("vserver-name", name);
		NaElement query = new NaElement("query");
		query.addChildElem(vserver_info);
		NaElement cmd = new NaElement("vserver-get-iter");
		cmd.addChildElem(query);
		// Throws unless exactly one data vserver has this name.
		List<NetappVserver> list = this.getVserversImpl(cmd);
		if (list.size()!=1){
			throw new NetappVserverNotFoundException();
		}
		return list.get(0);
	}
	
	/* 
	 * getVserverNameById
	 */
	public String getVserverNameById(String uuid) {
		NaElement vserver_info = new NaElement("vserver-info");
		// An empty vserver-name child under desired-attributes limits the reply to that single
		// field.
		vserver_info.addNewChild("vserver-name", "");
		NaElement desired = new NaElement("desired-attributes");
		desired.addChildElem(vserver_info);
		NaElement vserver_info2 = new NaElement("vserver-info");
		vserver_info2.addNewChild("uuid", uuid);
		// This request bypasses setQueryAttributes, so the data-type filter is written into the
		// query directly.
		vserver_info2.addNewChild("vserver-type", "data");
		NaElement query = new NaElement("query");
		query.addChildElem(vserver_info2);
		NaElement cmd = new NaElement("vserver-get-iter");
		cmd.addChildElem(desired);
		cmd.addChildElem(query);
		NaElement results = this.session.callAPI(cmd);
		NaElement attributesList = results.getChildByName("attributes-list");
		if (attributesList==null) {
			throw new NetappVserverNotFoundException();
		}
		// Only the first vserver-info node is read; missing list, node or name each raise not
		// found.
		NaElement node = attributesList.getChildByName("vserver-info");
		if (node==null){
			throw new NetappVserverNotFoundException();			
		}
		String name = node.getChildContent("vserver-name");
		if (name==null) {
			throw new NetappVserverNotFoundException();						
		}
		return name;
	}

	/*
	 * getVserverIdByName
	 */
	public String getVserverIdByName(String name) {
		NaElement vserver_info = new NaElement("vserver-info");
		// Mirrors getVserverNameById with the roles swapped: the name is the filter and only uuid
		// is requested.
		vserver_info.addNewChild("uuid", "");
		NaElement desired = new NaElement("desired-attributes");
		desired.addChildElem(vserver_info);
		NaElement vserver_info2 = new NaElement("vserver-info");
		vserver_info2.addNewChild("vserver-name", name);
		vserver_info2.addNewChild("vserver-type", "data");
		NaElement query = new NaElement("query");
		query.addChildElem(vserver_info2);
		NaElement cmd = new NaElement("vserver-get-iter");
		cmd.addChildElem(desired);
		cmd.addChildElem(query);
		NaElement results = this.session.callAPI(cmd);
		NaElement attributesList = results.getChildByName("attributes-list");
		if (attributesList==null) {
			throw new NetappVserverNotFoundException();
		}
		NaElement node = attributesList.getChildByName("vserver-info");
		if (node==null){
			throw new NetappVserverNotFoundException();			
		}
		// The uuid text is returned as read from the node.
		String uuid = node.getChildContent("uuid");
		if (name==null) {
			throw new NetappVserverNotFoundException();						
		}
		return uuid;
	}

	/**
	 * startVserver
	 * 
	 * @param name
	 */
	public void startVserver(String name) {
		NaElement cmd = new NaElement("vserver-start");
		cmd.addNewChild("vserver-name", name);
		try {
			this.session.callAPI(cmd);
		} catch (NetappAPIFailedException e) {
			// Only a failure caused by NaAPIFailedException with errno 14923 ends quietly; the
			// start request is treated as done.
			if (e.getCause() instanceof NaAPIFailedException) {
				NaAPIFailedException failed = (NaAPIFailedException) e.getCause();
				if (failed.getErrno() == 14923) {
					return;
				}
			}
			// Any other failure, including one with a different cause, propagates unchanged.
			throw e;
		}
	}

	/**
	 * stopVserver
	 * 
	 * @param name
	 */
	public void stopVserver(String name) {
		NaElement cmd = new NaElement("vserver-stop");
		cmd.addNewChild("vserver-name", name);
		try {
			this.session.callAPI(cmd);
		} catch (NetappAPIFailedException e) {
			if (e.getCause() instanceof NaAPIFailedException) {
				NaAPIFailedException failed = (NaAPIFailedException) e.getCause();
				// Same pattern as startVserver, but errno 14924 is the one treated as success.
				if (failed.getErrno() == 14924) {
					return;
				}
			}
			throw e;
		}
	}

	/*
	 * destroyVserver
	 */
	public void destroyVserver(String name) {
		NaElement cmd = new NaElement("vserver-destroy");
		cmd.addNewChild("vserver-name", name);
		// No error is absorbed here, unlike start and stop; a failed call propagates from callAPI.
		this.session.callAPI(cmd);
	}

	/*
	 * renameVserver
	 */
	public void renameVserver(String oldName, String newName) {
		NaElement cmd = new NaElement("vserver-rename");
		cmd.addNewChild("vserver-name", oldName);
		// The old name identifies the vserver and new-name carries the replacement.
		cmd.addNewChild("new-name", newName);
		this.session.callAPI(cmd);
	}


	/*
	 * createVserver
	 */
	public NetappVserver createVserver(NetappVserverCreate vserver) {
		// Validation happens first, so an invalid request sends nothing to the server.
		if (!vserver.isValid()) throw new NetappInvalidInputException();
		NaElement cmd = new NaElement("vserver-create");
		// Optional settings are sent only when non-null, leaving the server to choose values for
		// the rest.
		if (vserver.getAntivirusOnAccessPolicy()!=null) cmd.addNewChild("antivirus-on-access-policy", vserver.getAntivirusOnAccessPolicy());
		if (vserver.getComment()!=null) cmd.addNewChild("comment", vserver.getComment());
		// The Boolean is written as the text true or false.
		if (vserver.getIsRepositoryVserver()!=null) cmd.addNewChild("is-repository-vserver", vserver.getIsRepositoryVserver()?"true":"false");
		if (vserver.getLanguage()!=null) cmd.addNewChild("language", vserver.getLanguage());
		if (vserver.getNameMappingSwitches()!=null){
			NaElement child = new NaElement("name-mapping-switch");
			for (String item:vserver.getNameMappingSwitches()){
				child.addNewChild("nmswitch", item);
			}
			cmd.addChildElem(child);
		}
		// Unlike name-mapping-switch, the name-server-switch element is always sent.
		NaElement child = new NaElement("name-server-switch");
		for (String item:vserver.getNameServerSwitches()){
			child.addNewChild("nsswitch",item);
		}
		cmd.addChildElem(child);
		if (vserver.getQuotaPolicy()!=null) cmd.addNewChild("quota-policy", vserver.getQuotaPolicy());
		// Asks the server to echo the new record, which is what the result parsing below reads.
		cmd.addNewChild("return-record", "true");
		// Root volume, its aggregate, its security style and the vserver name are added
		// unconditionally.
		cmd.addNewChild("root-volume", vserver.getRootVolume());
		cmd.addNewChild("root-volume-aggregate", vserver.getRootVolumeAggregate());
		cmd.addNewChild("root-volume-security-style", vserver.getRootVolumeSecurityStyle());
		if (vserver.getSnapshotPolicy()!=null) cmd.addNewChild("snapshot-policy",vserver.getSnapshotPolicy());
		cmd.addNewChild("vserver-name", vserver.getName());
		NaElement results = this.session.callAPI(cmd);
		NaElement result = results.getChildByName("result");
		// A reply without result or without result/vserver-info raises
		// NetappInvalidOutputException.
		if (result==null){
			throw new NetappInvalidOutputException();
		}
		NaElement node = result.getChildByName("vserver-info");
		if (node == null) {
			throw new NetappInvalidOutputException();
		}
		// The new vserver is unmarshalled without setDTOBase, so host and primary key are not
		// filled in here.
		return XmlUtility.unmarshal(NetappVserver.class, node.toString());
	}

	/*
	 * modifyVserver
	 */
	public void modifyVserver(NetappVserverModify vserver) {
		// Validation comes first; an invalid modification sends nothing.
		if (!vserver.isValid()) throw new NetappInvalidInputException();
		NaElement cmd = new NaElement("vserver-modify");
		// Each list is wrapped only when non-null; a non-null empty list still sends an empty
		// wrapper element.
		if (vserver.getAggrNames()!=null) {
			NaElement child = new NaElement("aggr-list");
			for (String item:vserver.getAggrNames()){
				child.addNewChild("aggr-name",item);
			}
			cmd.addChildElem(child);
		}
		if (vserver.getAllowedProtocols()!=null){
			NaElement child = new NaElement("allowed-protocols");
			for (String item:vserver.getAllowedProtocols()){
				child.addNewChild("protocol", item);
			}
			cmd.addChildElem(child);
		}
		if (vserver.getAntivirusOnAccessPolicy()!=null) cmd.addNewChild("antivirus-on-access-policy", vserver.getAntivirusOnAccessPolicy());
		if (vserver.getComment()!=null) cmd.addNewChild("comment", vserver.getComment());
		if (vserver.getDisallowedProtocols()!=null){
			NaElement child = new NaElement("disallowed-protocols");
			for (String item:vserver.getDisallowedProtocols()){
				child.addNewChild("protocol",item);
			}
			cmd.addChildElem(child);
		}
		if (vserver.getLanguage()!=null) cmd.addNewChild("language", vserver.getLanguage());
		if (vserver.getMaxVolumes()!=null) cmd.addNewChild("max-volumes", vserver.getMaxVolumes());
		if (vserver.getNameMappingSwitches()!=null){
			NaElement child = new NaElement("name-mapping-switch");
			for (String item:vserver.getNameMappingSwitches()){
				child.addNewChild("nmswitch", item);
			}
			cmd.addChildElem(child);
		}
		if (vserver.getNameServerSwitches()!=null) {
			NaElement child = new NaElement("name-server-switch");
			for (String item:vserver.getNameServerSwitches()){
				child.addNewChild("nsswitch",item);
			}
			cmd.addChildElem(child);
		}
		if (vserver.getQosPolicyGroup()!=null) cmd.addNewChild("qos-policy-group", vserver.getQosPolicyGroup());
		if (vserver.getQuotaPolicy()!=null) cmd.addNewChild("quota-policy", vserver.getQuotaPolicy());
		if (vserver.getSnapshotPolicy()!= null) cmd.addNewChild("snapshot-policy", vserver.getSnapshotPolicy());
		if (vserver.getState()!=null) cmd.addNewChild("state", vserver.getState());
		// The vserver name is always sent, as it identifies the vserver being modified.
		cmd.addNewChild("vserver-name", vserver.getName());
		this.session.callAPI(cmd);
	}

}
