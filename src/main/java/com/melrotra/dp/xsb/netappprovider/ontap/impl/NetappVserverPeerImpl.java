/*
 * Wraps the ONTAP API calls for vserver peer relationships and vserver peer transitions. Each
 * operation builds an NaElement request and sends it through the shared session. The list and
 * lookup methods build a vserver-peer-get-iter request, optionally narrowed by a query element,
 * and pass it to getVserverPeersImpl. That method turns each vserver-peer-info child into a
 * NetappVserverPeerInfo and gives it a generated id. Every peer operation first requires both
 * vserver names to be non-empty, while the transition methods send their arguments unchecked.
 * Transition create and modify re-read the record through getVserverPeerTransition and return it.
 */
package com.melrotra.dp.xsb.netappprovider.ontap.impl;

import com.melrotra.dp.xsb.commons.utility.GuidGenerator;
import com.melrotra.dp.xsb.netappprovider.NetappSession;
import com.melrotra.dp.xsb.netappprovider.exception.NetappInvalidInputException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappVserverPeerLocalVserverPeeringExistsException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappVserverPeerPeerVserverNotFoundException;
import com.melrotra.dp.xsb.netappprovider.type.NetappVserverPeerInfo;
import com.melrotra.dp.xsb.netappprovider.type.NetappVserverPeerTransitionInfo;

import java.util.ArrayList;
import java.util.List;

import netapp.manage.NaElement;

public class NetappVserverPeerImpl{

	private static final String MULTI_PATH_ADDRESS = "multi-path-address";
	private static final String SRC_FILER_NAME = "src-filer-name";
	private static final String LOCAL_VSERVER = "local-vserver";
	
	private static final String VSERVER_PEER_TRANSITION_INFO = "vserver-peer-transition-info";
	
	/**
	 * Session object
	 */
	private NetappSessionImpl session;
	
	/**
	 * 
	 * @param session
	 */
	public NetappVserverPeerImpl(NetappSession session){
		
		// The cast requires every session passed in to be a NetappSessionImpl; any other
		// NetappSession implementation fails here with a ClassCastException.
		this.session = (NetappSessionImpl)session;
	}
	
	public List<NetappVserverPeerInfo> getVserverPeers(){
		// When the session is not a cluster or checkOntapVersion(8, 2, 0) is false, no call is
		// made and an empty list is returned.
		if(session.isCluster() && session.checkOntapVersion(8, 2, 0)){
			NaElement cmd = new NaElement("vserver-peer-get-iter");
			
			// max # of records
			cmd.addNewChild(
					"max-records", 
					new Integer(Integer.MAX_VALUE).toString());
			
			// No query child is added, so every record in the response is returned.
			return getVserverPeersImpl(cmd);
		}
		return new ArrayList<NetappVserverPeerInfo>();
	}
	
	/**
	 * 
	 * @param filter 
	 * @return
	 */
	public List<NetappVserverPeerInfo> getVserverPeers(NetappVserverPeerInfo filter){
		if(session.isCluster() && session.checkOntapVersion(8, 2, 0)){
			NaElement cmd = new NaElement("vserver-peer-get-iter");
		
			// max # of records
			cmd.addNewChild(
					"max-records", 
					new Integer(Integer.MAX_VALUE).toString());
			
			// A null filter behaves like the no-argument overload. A filter whose four fields are
			// all null or empty still sends an empty query/vserver-peer-info element.
			if (filter != null){
				NaElement vserverPeerInfoNode = new NaElement("vserver-peer-info");
				
				// Null or empty filter fields are left out so they do not narrow the match; each
				// set field is added as a child carrying its value.
				if(filter.getPeerCluster() != null && !filter.getPeerCluster().isEmpty()){
					vserverPeerInfoNode.addNewChild("peer-cluster", filter.getPeerCluster());
				}
				if(filter.getPeerState()!=null && !filter.getPeerState().isEmpty()){
					vserverPeerInfoNode.addNewChild("peer-state", filter.getPeerState());
				}
				if(filter.getPeerVserver()!=null && !filter.getPeerVserver().isEmpty()){
					vserverPeerInfoNode.addNewChild("peer-vserver", filter.getPeerVserver());
				}
				if(filter.getVserver()!=null && !filter.getVserver().isEmpty()){
					vserverPeerInfoNode.addNewChild("vserver", filter.getVserver());
				}
	
				NaElement queryNode = new NaElement("query");
				queryNode.addChildElem(vserverPeerInfoNode);
				
				cmd.addChildElem(queryNode);			
			}
			
			return getVserverPeersImpl(cmd);					
		}
		return new ArrayList<NetappVserverPeerInfo>();
	}
	
	/**
	 * 
	 * @param peerCluster
	 * @param peerVserver
	 * @param vserver
	 * @return
	 */
	public NetappVserverPeerInfo getVserverPeer(String peerCluster, String peerVserver, String vserver){
		// Both vserver names are checked before any request is built; peerCluster is optional and
		// is sent only when non-empty.
		checkVserverPeerParameterImpl(peerVserver, vserver);
        
		NaElement vserverPeerInfoNode = new NaElement("vserver-peer-info");
		vserverPeerInfoNode.addNewChild("peer-vserver", peerVserver);
		vserverPeerInfoNode.addNewChild("vserver", vserver);
		if(peerCluster != null && !peerCluster.isEmpty()){
			vserverPeerInfoNode.addNewChild("peer-cluster", peerCluster);
		}
		NaElement queryNode = new NaElement("query");
		queryNode.addChildElem(vserverPeerInfoNode);
		
		// Unlike getVserverPeers, this request sets no max-records and is not gated on the cluster
		// and version check.
		NaElement cmd = new NaElement("vserver-peer-get-iter");
		cmd.addChildElem(queryNode);
		
		List<NetappVserverPeerInfo> peers = getVserverPeersImpl(cmd);
		
		// Zero matches and more than one match both raise the not-found exception. For example,
		// with peerCluster left empty and two records matching the same vserver pair, the call
		// fails instead of picking one.
		if (peers.size()!=1){
			throw new NetappVserverPeerPeerVserverNotFoundException();
		}
		
		return peers.get(0);
	}

	/**
	 * 
	 * @param peerCluster
	 * @param peerVserver
	 * @param vserver
	 * @param applications
	 */
	public void createVserverPeer(String peerCluster, String peerVserver, String vserver, List<String> applications){
		checkVserverPeerParameterImpl(peerVserver, vserver);
		
		NaElement applicationsNode = new NaElement("applications");
		// A null or empty application list falls back to a single "snapmirror" entry.
		if (applications != null && applications.size()>0){
			for(String application: applications){
				applicationsNode.addNewChild(
						"vserver-peer-application", 
						application);
			}
		}else{
			// defaults to snapmirror
			applicationsNode.addNewChild(
					"vserver-peer-application", 
					"snapmirror");
		}
		
		NaElement cmd = new NaElement("vserver-peer-create");
		cmd.addChildElem(applicationsNode);
		cmd.addNewChild("peer-vserver", peerVserver);
		cmd.addNewChild("vserver", vserver);
		if(peerCluster != null && !peerCluster.isEmpty()){
			cmd.addNewChild("peer-cluster", peerCluster);
		}
		
		// NetappVserverPeerLocalVserverPeeringExistsException is swallowed, so create returns
		// normally when the session raises it; any other exception from callAPI propagates.
		try{
			session.callAPI(cmd);
		}catch(NetappVserverPeerLocalVserverPeeringExistsException e){
			// exception to be ignored
		}
	}
	
	/**
	 * 
	 * @param peerVserver
	 * @param vserver
	 * @param force
	 */
	public void deleteVserverPeer(String peerVserver, String vserver, Boolean force){
		checkVserverPeerParameterImpl(peerVserver, vserver);
		
		NaElement cmd = new NaElement("vserver-peer-delete");
		cmd.addNewChild("peer-vserver", peerVserver);
		cmd.addNewChild("vserver", vserver);
		// A null force leaves the field out of the request; a non-null value is sent as "true" or
		// "false".
		if(force!=null){
			cmd.addNewChild("force", force.toString());
		}
		
		// NetappVserverPeerPeerVserverNotFoundException is swallowed, so delete returns normally
		// when the session raises it; other failures propagate.
		try{
			session.callAPI(cmd);
		}catch(NetappVserverPeerPeerVserverNotFoundException e){
			// exception to be ignored
		}
	}
	
	/**
	 * 
	 * @param peerVserver
	 * @param vserver
	 * @param applications
	 */
	public void modifyVserverPeer(String peerVserver, String vserver, List<String> applications){
        checkVserverPeerParameterImpl(peerVserver, vserver);
        
        // With a null or empty application list no request is sent at all, so the method silently
        // does nothing.
        if (applications!=null && applications.size()>0){
            NaElement applicationsNode =new NaElement("applications");
            for(String application: applications){
                applicationsNode.addNewChild(
                        "vserver-peer-application", 
                        application);
            }
            NaElement cmd = new NaElement("vserver-peer-modify");
            cmd.addChildElem(applicationsNode);
            cmd.addNewChild("peer-vserver", peerVserver);
            cmd.addNewChild("vserver", vserver);
            
            session.callAPI(cmd);                   
        }
	}

	
	/**
	 * 
	 * @param peerVserver
	 * @param vserver
	 */
	public void acceptVserverPeer(String peerVserver, String vserver){
        checkVserverPeerParameterImpl(peerVserver, vserver);
        
        // Failures from callAPI are not caught here, unlike in create and delete.
        NaElement cmd = new NaElement("vserver-peer-accept");
        cmd.addNewChild("peer-vserver", peerVserver);
        cmd.addNewChild("vserver", vserver);
        
        session.callAPI(cmd);
	}
	
	/**
	 * 
	 * @param peerVserver
	 * @param vserver
	 */
	public void rejectVserverPeer(String peerVserver, String vserver){
        checkVserverPeerParameterImpl(peerVserver, vserver);
        
        NaElement cmd = new NaElement("vserver-peer-reject");
        cmd.addNewChild("peer-vserver", peerVserver);
        cmd.addNewChild("vserver", vserver);
        
        session.callAPI(cmd);
	}

	/**
	 * 
	 * @param peerVserver
	 * @param vserver
	 * @param force
	 */
	public void resumeVserverPeer(String peerVserver, String vserver, Boolean force){
		checkVserverPeerParameterImpl(peerVserver, vserver);
		
		NaElement cmd = new NaElement("vserver-peer-resume");
		cmd.addNewChild("peer-vserver", peerVserver);
		cmd.addNewChild("vserver", vserver);
		// The force flag is handled as in deleteVserverPeer: it is sent only when non-null.
		if(force!=null){
			cmd.addNewChild("force", force.toString());		
		}
		
		session.callAPI(cmd);
	}
	
	/**
	 * 
	 * @param peerVserver
	 * @param vserver
	 * @param force
	 */
	public void suspendVserverPeer(String peerVserver, String vserver, Boolean force){
		checkVserverPeerParameterImpl(peerVserver, vserver);
		
		NaElement cmd = new NaElement("vserver-peer-suspend");
		cmd.addNewChild("peer-vserver", peerVserver);
		cmd.addNewChild("vserver", vserver);
		if(force!=null){
			cmd.addNewChild("force", force.toString());		
		}
		
		session.callAPI(cmd);
	}
		
	/**
	 * 
	 * @param cmd
	 * @return
	 */
	private List<NetappVserverPeerInfo> getVserverPeersImpl(NaElement cmd){
		
		List<NetappVserverPeerInfo> peers = new ArrayList<NetappVserverPeerInfo>();
		
		// Only this one response is read. getVserverPeers sets max-records to Integer.MAX_VALUE,
		// while getVserverPeer leaves it unset.
		NaElement results = session.callAPI(cmd);	
		
		NaElement attributesList = results.getChildByName("attributes-list");
		// A response without an attributes-list yields an empty list rather than an error.
		if(attributesList == null){
			return peers;
		}
		
		for(Object item : attributesList.getChildren()){
			
			NaElement node = (NaElement)item;
			// Children with any other element name are skipped.
			if(!node.getName().equals("vserver-peer-info")){
				continue;
			}
			// The element is written back to XML text and unmarshalled by XmlUtility, which caches
			// one unmarshaller per target class.
			NetappVserverPeerInfo peer = XmlUtility.unmarshal(NetappVserverPeerInfo.class, node.toString());
			// The id is derived from the peer cluster and the joined peer vserver and vserver
			// names. For example, peerVserver "vs2" and vserver "vs1" give "vs2vs1" as the second
			// argument.
			peer.setId(GuidGenerator.generateGUID(
					peer.getPeerCluster(),
					peer.getPeerVserver()+peer.getVserver()));
			peers.add(peer);
		}
		
		return peers;
	}

	/**
	 * 
	 * @param peerVserver
	 * @param vserver
	 */
	private void checkVserverPeerParameterImpl(String peerVserver, String vserver){
		// A null or empty value for either name throws NetappInvalidInputException; names made
		// only of whitespace pass.
		if(peerVserver == null || peerVserver.isEmpty() ||
			vserver == null || vserver.isEmpty()){
			throw new NetappInvalidInputException();			
		}
	}
	
	/**************************************************************
	 * 
	 * @param vserver
	 * @return
	 */
	public List<NetappVserverPeerTransitionInfo> getVserverPeerTransitions(String vserver){
		
		NaElement cmd = new NaElement("vserver-peer-transition-get-iter");
		
		// max # of records
		cmd.addNewChild(
				"max-records", 
				new Integer(Integer.MAX_VALUE).toString());
		
		// A null vserver sends no query, so all transitions are listed; an empty string is not
		// treated as null and is sent as the query value.
		if (vserver != null){
			NaElement query = new NaElement("query");
			cmd.addChildElem(query);
			NaElement qInfo = new NaElement(VSERVER_PEER_TRANSITION_INFO);
			qInfo.addNewChild(LOCAL_VSERVER, vserver);
			query.addChildElem(qInfo);
		}
		
		List<NetappVserverPeerTransitionInfo> peers = new ArrayList<NetappVserverPeerTransitionInfo>();
		
		NaElement results = session.callAPI(cmd);	
		
		NaElement attributesList = results.getChildByName("attributes-list");
		if(attributesList == null){
			return peers;
		}
		
		for(Object item : attributesList.getChildren()){
			
			NaElement node = (NaElement)item;
			if(!node.getName().equals(VSERVER_PEER_TRANSITION_INFO)){
				continue;
			}
			
			NetappVserverPeerTransitionInfo peer = XmlUtility.unmarshal(
					NetappVserverPeerTransitionInfo.class, 
					node.toString());
			// The id comes from the local vserver and the source filer name, the same pair that
			// addresses one transition in get, modify and destroy.
			peer.setId(GuidGenerator.generateGUID(
					peer.getLocalVserver(),
					peer.getSrcFilerName()));
			peers.add(peer);
		}
		return peers;
	}	
	/**
	 * Returns null rather than throwing when the response lacks attributes or the nested
	 * transition info. The inputs are sent without validation.
	 */
	public NetappVserverPeerTransitionInfo getVserverPeerTransition(String srcVfiler, String vserver){
		
		NaElement cmd = new NaElement("vserver-peer-transition-get");

		cmd.addNewChild(LOCAL_VSERVER, vserver);
		cmd.addNewChild(SRC_FILER_NAME, srcVfiler);
		NaElement result = session.callAPI(cmd);
		NaElement node = result.getChildByName("attributes");
		if(node == null){
			return null;
		}
	
		NaElement info = node.getChildByName(VSERVER_PEER_TRANSITION_INFO);
		if(info == null){
			return null;
		}
		
		return XmlUtility.unmarshal(
				NetappVserverPeerTransitionInfo.class, 
				info.toString());
	}
	/**
	 * multi-path-address is sent only when mpAddr is non-null. After the create call the record is
	 * re-read, so the result can be null if the get response lacks it.
	 */
	public NetappVserverPeerTransitionInfo createVserverPeerTransition(String srcVfiler, String mpAddr, String vserver){
		
		NaElement cmd = new NaElement("vserver-peer-transition-create");

		cmd.addNewChild(LOCAL_VSERVER, vserver);
		cmd.addNewChild(SRC_FILER_NAME, srcVfiler);
		if(mpAddr != null){
			cmd.addNewChild(MULTI_PATH_ADDRESS, mpAddr);	
		}		
		
		session.callAPI(cmd);
		return getVserverPeerTransition(srcVfiler, vserver);
	}	
	/**
	 * The parameter order here (vserver, srcVfiler) differs from get and create (srcVfiler, then
	 * vserver). With a null mpAddr no modify call is made and the current record is simply
	 * returned.
	 */
	public NetappVserverPeerTransitionInfo modifyVserverPeerTransition(String vserver, String srcVfiler, String mpAddr){
		
		if(mpAddr != null){
			NaElement cmd = new NaElement("vserver-peer-transition-modify");

			cmd.addNewChild(LOCAL_VSERVER, vserver);
			cmd.addNewChild(SRC_FILER_NAME, srcVfiler);
			cmd.addNewChild(MULTI_PATH_ADDRESS, mpAddr);
			
			session.callAPI(cmd);
		}
		return getVserverPeerTransition(srcVfiler, vserver);
	}	
	/**
	 * Takes vserver first, then srcVfiler, like modify and unlike get and create.
	 */
	public void deleteVserverPeerTransition(String vserver, String srcVfiler){
		
		NaElement cmd = new NaElement("vserver-peer-transition-destroy");

		cmd.addNewChild(LOCAL_VSERVER, vserver);
		cmd.addNewChild(SRC_FILER_NAME, srcVfiler);
		
		session.callAPI(cmd);
	}	
	/**
	 * A null vserver leaves out the query, so the request covers every transition up to
	 * max-records.
	 */
	public void deleteVserverPeerTransitions(String vserver){
		
		NaElement cmd = new NaElement("vserver-peer-transition-destroy-iter");
		
		// max # of records
		cmd.addNewChild(
				"max-records", 
				new Integer(Integer.MAX_VALUE).toString());
		
		if (vserver != null){
			NaElement query = new NaElement("query");
			cmd.addChildElem(query);
			NaElement qInfo = new NaElement(VSERVER_PEER_TRANSITION_INFO);
			qInfo.addNewChild(LOCAL_VSERVER, vserver);
			query.addChildElem(qInfo);
		}
		
		session.callAPI(cmd);
	}	
}
