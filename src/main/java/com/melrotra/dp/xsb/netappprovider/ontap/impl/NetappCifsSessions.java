package com.melrotra.dp.xsb.netappprovider.ontap.impl;

import com.melrotra.dp.xsb.netappprovider.type.NetappCifsSession;
import com.melrotra.dp.xsb.netappprovider.type.NetappProvCtx;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NetappCifsSessions {
	
	private NetappSessionImpl session = null;
	private NetappProvCtx ctx = null;
	
	public NetappCifsSessions(NetappProvCtx req) {
		session = (NetappSessionImpl) req.getSession();	
		ctx = req;
	}
	/**   
	 * Function to get the list of netapp Cifs sessions
	 * @param host : Host where netapp server is running
	 * @param usr : User to connect to netapp server
	 * @param protocol : Protocol which should be used to execute the command
	 * @return CifsSession
	 */
	public NetappCifsSession[] getCifsSessionList(String host,String usr,String protocol) {
		
		NetappCifsSession[] cifsSessionList = new NetappCifsSession[0];
		int count=0; 
		// A count of -1 runs a whole start, fetch and end cycle and returns the records it
		// fetched.
		if(ctx.getCount()==-1){
			
			 
			count = getCifsSessionStart(host,usr,protocol);
			ctx.setCount(count);
			cifsSessionList = getCifsSessionNext();
			
			getCifsSessionEnd();
			return cifsSessionList;
			
		
		}
		
		// With no tag and a known count of zero, nothing is fetched. Otherwise a new iteration is
		// started and its count stored.
		if(ctx.getTag()==null){
			if(ctx.getCount()==0)
				return cifsSessionList;
			count = getCifsSessionStart(host,usr,protocol);
			ctx.setCount(count);
			cifsSessionList = getCifsSessionNext();
			// The iterator is ended only when fewer records came back than the count. Otherwise
			// the tag stays in the context so a later call can go on from it.
			if(cifsSessionList.length < ctx.getCount())
				getCifsSessionEnd();
		}
		else{
			
			// With a tag but a zero count, the open iteration is ended and an empty array
			// returned.
			if(ctx.getCount()==0){
				getCifsSessionEnd();
				return cifsSessionList;
			}
			
			cifsSessionList = getCifsSessionNext();
			if(cifsSessionList.length < ctx.getCount())
				getCifsSessionEnd();
		
		}
		
		
		return cifsSessionList;
	}
	
	/**
	 * Start server request to get list of cifs sessions and total count
	 * @param host : Host where netapp server is running
	 * @param usr : User to connect to netapp server
	 * @param protocol: Protocol which should be used to execute the command
	 * @return Total count of sessions on the Netapp
	 */
	
	public int getCifsSessionStart(String host,String usr, String protocol){
		NetappXMLResultSet resultSet;
		int count = 0;
		Map<String,Object> mapObject = new HashMap<String,Object>();
		mapObject.put("host", host);
		mapObject.put("user",usr);
		mapObject.put("protocol",protocol);
		
		resultSet = getCifsFromServer("cifs-session-list-iter-start", mapObject);
		// On no reply, 0 is returned and the tag already in the context is left unchanged.
		if(resultSet==null)
			return count;
		ctx.setTag(resultSet.getValueAsString("tag"));
		count = resultSet.getValueAsInt("records");	
		return count;
	}
	
	
	
	
	
	
	/**	
	 * Function to retrive next set of records from the server,
	 * using the tag and record count held in the context
	 * @return NetappCifsSession
	 */
	public NetappCifsSession[] getCifsSessionNext(){
		Map<String,Object> mapObject = new HashMap<String,Object>();
		if(ctx.getTag()==null)
			return new NetappCifsSession[0];
		mapObject.put("tag", ctx.getTag());
		// The maximum is the total from the start call, sent as a string, so one call asks for
		// every remaining record.
		mapObject.put("maximum", Integer.toString(ctx.getCount()));
		NetappXMLResultSet resultSet =  getCifsFromServer("cifs-session-list-iter-next", mapObject);
		if(resultSet==null)
			return new NetappCifsSession[0];
		
		List<NetappXMLResultSet> resultList = resultSet.getChildren("cifs-sessions");
		if(resultList.size()==0)
			return new NetappCifsSession[0];
		
		NetappCifsSession[] sessionList = new NetappCifsSession[resultList.size()];
		int i=0;
		for(NetappXMLResultSet result : resultList){
			NetappCifsSession session = new NetappCifsSession();
			session.setChangeNotifies(result.getValueAsInt("change-notifies"));
			session.setDirs(result.getValueAsInt("dirs"));
			session.setFiles(result.getValueAsDouble("files"));
			session.setHostIp(result.getValueAsString("host-ip"));
			session.setHostName(result.getValueAsString("host-name"));
			session.setShares(result.getValueAsDouble("shares"));
			session.setUser(result.getValueAsString("user"));
			List<NetappXMLResultSet> children = result.getChildren("volumes-list");
			int j=0;
			// The array is sized to the volumes-list children. NetappCifsVolumeListInfo is an
			// inner class, so each entry needs an enclosing NetappCifsSession instance to be
			// created.
			NetappCifsSession.NetappCifsVolumeListInfo[] volumeList = new NetappCifsSession.NetappCifsVolumeListInfo[children.size()];
			for (NetappXMLResultSet child : children) {
				NetappCifsSession session1 = new NetappCifsSession();
				NetappCifsSession.NetappCifsVolumeListInfo volume = session1.new NetappCifsVolumeListInfo();
				volume.setVolume(child.getValueAsString("volume"));
				volumeList[j++] = volume;
			}
			session.setVolumeList(volumeList);
			sessionList[i++] = session;
		
		}		
			
		
		
		
		
		
		return sessionList;
	}
	
	
	/**
	 * End of session
	 */
	public void  getCifsSessionEnd(){
		Map<String,Object> mapObject = new HashMap<String,Object>();
		// The tag is cleared here, so a later call starts a new iteration.
		mapObject.put("tag", ctx.getTag());
		getCifsFromServer("cifs-session-list-iter-end", mapObject);	
		ctx.setTag(null);
	}
	
	/**
	 * function to get the cifs server instance
	 * @param Name of API to be executed
	 * @param parameter to be passed while executing the Netapp API
	 * @return NetappXMLResultSet instance
	 */
	
	private NetappXMLResultSet getCifsFromServer(String command,Map mapObject){
		
		NetappXMLResultSet result = session.queryForXMLResult(command,mapObject);
		if(result!=null){
			return result;
		}
		else {
			return null;
		}
	
	}
}
