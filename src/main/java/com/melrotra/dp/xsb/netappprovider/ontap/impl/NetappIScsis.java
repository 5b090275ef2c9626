/*
 * Reads iSCSI configuration and runtime state through a NetappSessionImpl and turns each XML reply
 * into a NetappIScsi value object. The list queries follow one pattern: send a named API call with
 * either null or a filter map through queryForXMLResult, return null when no result set comes
 * back, then walk the named child lists, size a typed array to each list, fill one inner-class
 * instance per entry with typed getters, and attach the array to a new NetappIScsi. The only
 * shared state is the session set in the constructor, and no method here calls another, so call
 * order does not matter. The service-status check alone refuses to run on a cluster session that
 * has no vserver selected.
 */
package com.melrotra.dp.xsb.netappprovider.ontap.impl;

import com.melrotra.dp.xsb.netappprovider.NetappSession;
import com.melrotra.dp.xsb.netappprovider.exception.NetappVserverNotFoundException;
import com.melrotra.dp.xsb.netappprovider.type.NetappIScsi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds nothing but the session, so one instance can serve any number of queries; each call builds
 * and returns a new NetappIScsi on which this code sets only the list or stats object for that
 * query.
 */
public class NetappIScsis
{
    /**
     * Assigned once in the constructor and dereferenced by every method without a null check, so a
     * null session makes each query throw NullPointerException.
     */
    private NetappSessionImpl       session = null;

    /**
     * The cast means the argument must be a NetappSessionImpl at runtime; any other NetappSession
     * implementation fails here with ClassCastException, while null passes the cast and only fails
     * on the first query.
     */
    public NetappIScsis( NetappSession session )
    {
        this.session = (NetappSessionImpl) session;
    }
    
    /**
     * Lists active iSCSI sessions with no filter. Each session entry yields initiator identity,
     * negotiated session parameters, one connection record and its own command list; for example
     * two session entries give a two-element session array, each element holding a separate
     * command array.
     */
    public NetappIScsi getIScsiSessionList()
    {
        // Passing null sends the call with no arguments; when the result is null the method
        // returns null, not an empty NetappIScsi, so callers must tell the two cases apart.
        NetappXMLResultSet resultSet = this.session.queryForXMLResult( "iscsi-session-list-info", null );
        if ( resultSet == null )
            return null;
        
        // The returned list is used without a null check; its size fixes the length of the session
        // array below.
        List<NetappXMLResultSet> resultList = resultSet.getChildren( "iscsi-session-list-entries" );
        NetappIScsi iscsi = new NetappIScsi();
        
        // Array length equals the entry count and i advances once per entry, so every slot is
        // filled in reply order; zero entries yield an empty array, not null.
        NetappIScsi.NetappIScsiSession [] sessionList = new NetappIScsi.NetappIScsiSession[resultList.size()];
        int i = 0;
        for(NetappXMLResultSet result : resultList)
        {      
            // This local shadows the session field inside the loop body, so session here is the
            // value object being built, not the connection to the filer. Inner-class instances are
            // created through iscsi.new, which binds each one to the NetappIScsi being returned.
            NetappIScsi.NetappIScsiSession session = iscsi.new NetappIScsiSession();
            
            // The initiator fields sit on the session entry itself, not in a nested list, so they
            // are read from result directly and attached to the session as one object.
            NetappIScsi.NetappIScsiInitiator initiator = iscsi.new NetappIScsiInitiator();
            initiator.setTargetSessionId(result.getValueAsInt("target-session-id"));
            initiator.settPgroupTag( result.getValueAsInt("tpgroup-tag") );
            initiator.setInitiatorAliasName( result.getValueAsString("initiator-aliasname"));
            initiator.setInitiatorNodeName( result.getValueAsString("initiator-nodename"));
            initiator.setIsId( result.getValueAsString("isid") );
            session.setInitiator( initiator );
            session.setMaxConnections( result.getValueAsInt("max-connections") );
            session.setSessionType( result.getValueAsString("session-type") );            
            session.setErrRecoveryLevel( result.getValueAsInt("error-recovery-level") );
            session.setImmediateDataEnabled( result.getValueAsBoolean("immediate-data-enabled") );
            session.setInitialR2tEnabled( result.getValueAsBoolean("initial-r2t-enabled") );
            session.setFirstBurstLength( result.getValueAsInt("first-burst-length") );
            session.setMaxBurstLength( result.getValueAsInt("max-burst-length") );
            session.setDefaultTimeToWait( result.getValueAsInt("default-time-to-wait") );
            session.setDefaultTimeToRetain( result.getValueAsInt("default-time-to-retain") );
            session.setMaxOutstandingR2t(result.getValueAsInt("max-outstanding-r2t") );
            session.setDataPduInOrder( result.getValueAsBoolean("data-pdu-in-order") );
            session.setDataSeqInOrder( result.getValueAsBoolean("data-sequence-in-order") );
            session.setCmdWinSize( result.getValueAsInt("cmd-window-size") );
            // Only the first connection entry is read (get(0) just below): the session entry must
            // carry at least one, since get on an empty list throws IndexOutOfBoundsException, and
            // any further connections are not read.
            List<NetappXMLResultSet> children = result.getChildren( "iscsi-session-connection-list-entries" );   
            
            //归档在iscsi-session-connection-list-entries：
            NetappXMLResultSet child = children.get(0);           
            NetappIScsi.NetappIScsiConnection conn = iscsi.new NetappIScsiConnection();
            conn.setConnId( child.getValueAsInt("connection-id") );
            conn.setRemoteIpAddr( child.getValueAsString("remote-ip-address") );
            conn.setRemoteIpPort( child.getValueAsInt("remote-ip-port") );
            conn.setLocalIpAddr( child.getValueAsString("local-ip-address") );
            conn.setLocalIpPort( child.getValueAsInt("local-ip-port") );
            conn.setInterfaceName( child.getValueAsString("interface-name") );
            // Addresses and ports go into a NetappIScsiConnection, which is then wrapped with the
            // per-connection negotiated values (auth method, digest flags, segment lengths, window
            // size) in a NetappIScsiSessionConn.
            NetappIScsi.NetappIScsiSessionConn sessionConn = iscsi.new NetappIScsiSessionConn();
            sessionConn.setConn( conn );
            sessionConn.setAuthMethod( child.getValueAsString("authentication-method") );           
            sessionConn.setDataDigestEnabled( child.getValueAsBoolean("data-digest-enabled") );
            sessionConn.setHeaderDigestEnabled( child.getValueAsBoolean("header-digest-enabled") );
            // Both data segment lengths are read as long, while the window sizes are read as int.
            sessionConn.setInitiatorMaxRcvDataSegLen(child.getValueAsLong("initiator-max-rcv-data-segment-length"));
            sessionConn.setRcvWinSize(child.getValueAsInt("rcv-window-size"));
            sessionConn.setTargetMaxRcvDataSegLen(child.getValueAsLong("target-max-rcv-data-segment-length"));
            session.setSessionConn( sessionConn );                  
            // The same rcv-window-size value of that first connection is stored both on
            // sessionConn and directly on the session.
            session.setRcvWinSize( child.getValueAsInt("rcv-window-size") );
            
            // children is reused for the command list, which is read from the session entry, not
            // from the connection entry.
            children = result.getChildren( "iscsi-session-cmd-list-entries" );

            // j restarts at zero for each session, so each command array is filled from index 0 to
            // size minus one; a session with no commands gets a zero-length array.
            NetappIScsi.NetappIScsiCMD[] cmdList = new NetappIScsi.NetappIScsiCMD[children.size()];
            int j = 0;
            for(NetappXMLResultSet cmdEntry : children)
            {
                NetappIScsi.NetappIScsiCMD cmd = iscsi.new NetappIScsiCMD();
                cmd.setCmdType( cmdEntry.getValueAsString("cmd-type") );
                cmd.setCmdSubId( cmdEntry.getValueAsInt("cmd-sub-id") );
                cmd.setCmdState( cmdEntry.getValueAsString("cmd-state") );
                cmdList[j++] = cmd;
            }
            session.setCmdList( cmdList );                       
            sessionList[i++] = session;
        }
        
        iscsi.setSessionList( sessionList );        
        return iscsi;      
    }
    
    /**
     * Lists iSCSI adapters with their state and portal addresses. A null adapterName sends an
     * empty argument map, while a non-null name is sent as the adapter-name argument.
     */
    public NetappIScsi getIScsiAdapterList(String adapterName)
    {
        Map<String,Object> mapObject = new HashMap<String,Object>();
        
        if ( adapterName != null )
        {
            mapObject.put("adapter-name", adapterName );
        }
        
        // The argument map is never null here, unlike the session, connection, portal and stats
        // queries that pass null.
        NetappXMLResultSet resultSet = this.session.queryForXMLResult("iscsi-adapter-list-info", mapObject);
        if ( resultSet == null )
            return null;
        
        // Each iscsi-config-adapters entry becomes one NetappIScsiConfigAdapter, in reply order.
        List<NetappXMLResultSet> resultList = resultSet.getChildren("iscsi-config-adapters");
        
        NetappIScsi iscsi = new NetappIScsi();      
        NetappIScsi.NetappIScsiConfigAdapter [] adapterList = new NetappIScsi.NetappIScsiConfigAdapter[resultList.size()];
        int i = 0;
        for(NetappXMLResultSet result : resultList)
        {
            NetappIScsi.NetappIScsiConfigAdapter adapter = iscsi.new NetappIScsiConfigAdapter();
            adapter.setName(result.getValueAsString("name"));
            adapter.setState(result.getValueAsString("state"));
            
            // Portal addresses are nested under each adapter, so every adapter gets its own array
            // of id, address and port; for example an adapter with three portal-addresses entries
            // gets a three-element array, and one with none gets an empty array.
            List<NetappXMLResultSet> children = result.getChildren("portal-addresses");
            NetappIScsi.NetappIScsiPortalAddr [] portalAddrs = new NetappIScsi.NetappIScsiPortalAddr[children.size()];
            int j = 0;
            for(NetappXMLResultSet child : children)
            {
                NetappIScsi.NetappIScsiPortalAddr addr = iscsi.new NetappIScsiPortalAddr();
                addr.setId(child.getValueAsInt("id") );
                addr.setiNetAddr(child.getValueAsString("inet-address"));
                addr.setPort(child.getValueAsInt("port"));
                portalAddrs[j++] = addr;
            }
            
            adapter.setPortalAddrs(portalAddrs);
            adapterList[i++] = adapter;
        }
        
        iscsi.setConfigAdapterList(adapterList);      
        return iscsi;      
    }
    
    /**
     * Same adapter-name argument rule as getIScsiAdapterList, but returns, per adapter, the
     * initiators listed under it with their name, ISID and portal group id.
     */
    public NetappIScsi getIScsiAdapterInitiatorList(String adapterName)
    {
        Map<String,Object> mapObject =  new HashMap<String,Object>();
        
        if ( adapterName != null )
        {
            mapObject.put("adapter-name", adapterName );
        }
        
        NetappXMLResultSet resultSet = this.session.queryForXMLResult("iscsi-adapter-initiators-list-info", mapObject);
        if ( resultSet == null )
             return null;
        
        // The child list here is iscsi-adapters, a different element from the
        // iscsi-config-adapters read by getIScsiAdapterList.
        List<NetappXMLResultSet> resultList = resultSet.getChildren("iscsi-adapters");

        NetappIScsi iscsi = new NetappIScsi();      
        NetappIScsi.NetappIScsiAdapter [] adapters = new NetappIScsi.NetappIScsiAdapter[resultList.size()];
        int i = 0;
        for( NetappXMLResultSet result : resultList )
        {
            NetappIScsi.NetappIScsiAdapter adapter = iscsi.new NetappIScsiAdapter();
            adapter.setName( result.getValueAsString("name") );
            
            List<NetappXMLResultSet> children = result.getChildren("iscsi-connected-initiators");
            // Sized per adapter, so an adapter with no iscsi-connected-initiators entries gets a
            // zero-length array rather than null.
            NetappIScsi.NetappIScsiConnInitiator [] connInitiatorList = new NetappIScsi.NetappIScsiConnInitiator[ children.size() ];

            int j = 0;
            for(NetappXMLResultSet child : children)
            {
                NetappIScsi.NetappIScsiConnInitiator init = iscsi.new NetappIScsiConnInitiator();
                init.setInitiatorName(child.getValueAsString("initiator-name"));
                init.setIsId(child.getValueAsString("isid"));
                init.setPortalGrpId(child.getValueAsInt("portal-group-id"));
                connInitiatorList[j++] = init;
            }
            
            adapter.setConnInitiators(connInitiatorList);
            adapters[i++] = adapter;
        }
        
        iscsi.setAdapterInitiators( adapters );        
        return iscsi;             
    }
   
    /**
     * Lists iSCSI connections. Unlike the session query, each entry is a flat record: address
     * fields go into a NetappIScsiConnection, while state, session flag, ism-id and session id go
     * on the NetappIScsiConnectionList wrapper.
     */
    public NetappIScsi getIScsiConnectionList()
    {
        NetappIScsi iscsi = new NetappIScsi();
        // The NetappIScsi built just above is discarded when the result is null; the caller then
        // gets null.
        NetappXMLResultSet resultSet = this.session.queryForXMLResult("iscsi-connection-list-info",null);
        if ( resultSet == null )
            return null;
        
        List<NetappXMLResultSet> resultList = resultSet.getChildren("iscsi-connection-list-entries");
        
        // Zero connection entries still produce a NetappIScsi, holding an empty array.
        NetappIScsi.NetappIScsiConnectionList [] connList = new NetappIScsi.NetappIScsiConnectionList[resultList.size()];

        int i = 0;
        for( NetappXMLResultSet result : resultList )
        {
            NetappIScsi.NetappIScsiConnectionList connL = iscsi.new NetappIScsiConnectionList();
            NetappIScsi.NetappIScsiConnection conn = iscsi.new NetappIScsiConnection();
            conn.setConnId(result.getValueAsInt("connection-id"));
            conn.setInterfaceName( result.getValueAsString("interface-name") );
            conn.setLocalIpAddr( result.getValueAsString("local-ip-address") );
            conn.setLocalIpPort( result.getValueAsInt("local-ip-port") );
            conn.setRemoteIpAddr( result.getValueAsString("remote-ip-address") );
            conn.setRemoteIpPort( result.getValueAsInt("remote-ip-port") );
            connL.setConnection(conn);
            connL.setConnectionState(result.getValueAsString("connection-state"));
            connL.setHasSession(result.getValueAsBoolean("has-session"));
            connL.setIsmId(result.getValueAsInt("ism-id"));
            connL.setSessionId(result.getValueAsInt("session-id"));
            connList[i++] = connL;
        }
        
        iscsi.setConnList( connList );        
        return iscsi;      
    }
    
    /**
     * Returns initiator authentication entries. A null initiator sends an empty argument map,
     * otherwise only the initiator argument is sent; each entry keeps CHAP policy, auth type,
     * initiator and both user names as strings.
     */
    public NetappIScsi getIScsiSecurityEntry(String initiator)
    {
        NetappIScsi iscsi = new NetappIScsi();
        
        Map<String,Object> mapObject = new HashMap<String,Object>();
        if ( initiator != null )
        {
            mapObject.put("initiator", initiator );
        }
        
        NetappXMLResultSet resultSet = this.session.queryForXMLResult("iscsi-initiator-auth-list-info", mapObject);
        if ( resultSet == null )
            return null;
        
        List<NetappXMLResultSet> resultList = resultSet.getChildren("iscsi-security-entries");
        
        NetappIScsi.NetappIScsiSecurityEntry[] list = new NetappIScsi.NetappIScsiSecurityEntry[ resultList.size() ];
        int i = 0;
        for( NetappXMLResultSet result : resultList )
        {
            NetappIScsi.NetappIScsiSecurityEntry entry = iscsi.new NetappIScsiSecurityEntry();
            
            entry.setAuthChapPolicy( result.getValueAsString("auth-chap-policy") );
            entry.setAuthType( result.getValueAsString("auth-type") );
            entry.setInitiator( result.getValueAsString("initiator") );
            entry.setOutboundUserName( result.getValueAsString("outbound-user-name") );
            entry.setUserName( result.getValueAsString("user-name") );  
            list[i++] = entry;
        }
        
        iscsi.setSecurityEntryList(list);        
        return iscsi;
    }
 
    /**
     * Lists initiators with no filter, each with the initiator-group-name values found under its
     * initiator-group-list entries.
     */
    public NetappIScsi getInitiatorList()
    {
        NetappIScsi iscsi = new NetappIScsi();
        NetappXMLResultSet resultSet = this.session.queryForXMLResult("iscsi-initiator-list-info",null);     
        if ( resultSet == null )
            return null;
        
        List<NetappXMLResultSet> resultList = resultSet.getChildren("iscsi-initiator-list-entries");
        
        int i = 0;
        NetappIScsi.NetappIScsiInitiator[] initiatorList = new NetappIScsi.NetappIScsiInitiator[resultList.size()];
        for( NetappXMLResultSet result : resultList )
        {
            NetappIScsi.NetappIScsiInitiator initiator = iscsi.new NetappIScsiInitiator();          
            initiator.setInitiatorAliasName( result.getValueAsString("initiator-aliasname") );
            initiator.setInitiatorNodeName( result.getValueAsString("initiator-nodename") );         
            initiator.setIsId( result.getValueAsString("isid") );
            initiator.setTargetSessionId( result.getValueAsInt("target-session-id") );
            
            // Group names are collected into a String array in entry order; for example entries g1
            // and g2 give {g1, g2}, and no entries give an empty array.
            List<NetappXMLResultSet> children =  result.getChildren("initiator-group-list");
            String[] groupName = new String[ children.size() ];
     
            int j = 0;  
            for( NetappXMLResultSet child : children )
            {
                String name = child.getValueAsString("initiator-group-name");
                groupName[j++] = name;
            }
            
            initiator.setInitiatorGroupName(groupName);
            initiatorList[i++] = initiator;          
        }
        
        iscsi.setInitiatorList(initiatorList);    
        return iscsi;
    }
  

    /**
     * Lists iSCSI interfaces, with the same null-means-empty-map rule for interfaceName as the
     * adapter queries; each entry gives name, enabled flag and portal group name and tag.
     */
    public NetappIScsi getInterfaceList(String interfaceName)
    {
        NetappIScsi iscsi = new NetappIScsi();
        
        Map<String,Object> mapObject = new HashMap<String,Object>();
        if ( interfaceName != null )
        {
            mapObject.put("interface-name", interfaceName );
        }
        
        NetappXMLResultSet resultSet = this.session.queryForXMLResult("iscsi-interface-list-info", mapObject);
        if ( resultSet == null )
            return null;
        
        List<NetappXMLResultSet> resultList = resultSet.getChildren("iscsi-interface-list-entries");
        
        NetappIScsi.NetappIScsiInterface[] interfaceList = new NetappIScsi.NetappIScsiInterface[resultList.size()];
        int i = 0;
        for(NetappXMLResultSet result : resultList)
        {
            NetappIScsi.NetappIScsiInterface inter = iscsi.new NetappIScsiInterface();
            inter.setInterfaceName(result.getValueAsString("interface-name"));
            inter.setIsInterfaceEnabled(result.getValueAsBoolean("is-interface-enabled"));
            inter.setTpGroupName(result.getValueAsString("tpgroup-name"));
            inter.setTpGroupTag(result.getValueAsInt("tpgroup-tag"));
            interfaceList[i++] = inter;
        }
        
        iscsi.setInterfaceList(interfaceList);        
        return iscsi;      
    }
  
    /**
     * Lists portals with no filter; each entry maps interface name, IP address, port and portal
     * group tag onto a NetappIScsiPortal.
     */
    public NetappIScsi getPortalList()
    {
        NetappIScsi iscsi = new NetappIScsi();
        NetappXMLResultSet resultSet = this.session.queryForXMLResult("iscsi-portal-list-info",null);
        if ( resultSet == null )
           return null;
        
        List<NetappXMLResultSet> resultList = resultSet.getChildren("iscsi-portal-list-entries");
       
        NetappIScsi.NetappIScsiPortal [] portalList = new NetappIScsi.NetappIScsiPortal[resultList.size()];
        int i = 0;
        for( NetappXMLResultSet result : resultList )
        {
            NetappIScsi.NetappIScsiPortal portal = iscsi.new NetappIScsiPortal();
            portal.setInterfaceName( result.getValueAsString("interface-name") );
            portal.setIpAddr( result.getValueAsString("ip-address") );
            portal.setIpPort( result.getValueAsInt("ip-port"));
            portal.setTpGroupTag( result.getValueAsInt("tpgroup-tag") );
            portalList[i++] = portal;
        }
        
        iscsi.setPortalList(portalList);        
        return iscsi;      
    }
    
    /**
     * Builds a single NetappIScsiStat instead of an array, reading the iscsi-stats children by
     * position: index 0 for received counters, 1 for transmitted, 2 for CDB and 3 for errors. The
     * reply must contain at least four such entries, since get throws IndexOutOfBoundsException
     * otherwise, and their order alone decides which group each set of counters fills.
     */
    public NetappIScsi getStatList()
    {
        NetappIScsi iscsi = new NetappIScsi();      
        NetappXMLResultSet resultSet = this.session.queryForXMLResult("iscsi-stats-list-info",null);
        if ( resultSet == null )
            return null;
        
        List<NetappXMLResultSet> resultList = resultSet.getChildren("iscsi-stats");
        
        //iscsi-received-stats-info
        NetappXMLResultSet child = resultList.get(0);
        // All four groups are created up front and each is attached to stat as soon as it is
        // filled, so the returned stat carries every group.
        NetappIScsi.NetappIScsiStat stat = iscsi.new NetappIScsiStat();       
        NetappIScsi.NetappIScsiReceivedStat received = iscsi.new NetappIScsiReceivedStat();        
        NetappIScsi.NetappIScsiTransmittedStat transmitted = iscsi.new NetappIScsiTransmittedStat();
        NetappIScsi.NetappIScsiCdbStat cdb = iscsi.new NetappIScsiCdbStat();
        NetappIScsi.NetappIScsiErrorStat err =iscsi.new NetappIScsiErrorStat();
        
        //iscsi-received-stats-info，received
        List<NetappXMLResultSet> children = child.getChildren("iscsi-received-stats-info");
        // Data-out, like every other received counter below, is read directly from the first
        // stats entry.
        received.setDataOut( child.getValueAsLong("data-out"));
        
        received.setLoginReq( child.getValueAsLong("login-req"));
        received.setLogoutReq( child.getValueAsLong("logout-req"));
        received.setNopOut( child.getValueAsLong("nop-out"));
        received.setScsiCmd( child.getValueAsLong("scsi-cmd"));
        // The task-management counter is read as int while the other received counters are read as
        // long; the transmitted group does the same for its task-management response count.
        received.setScsiTaskMgtCmd( child.getValueAsInt("scsi-task-mgt-cmd"));
        received.setSnack( child.getValueAsLong("snack"));
        received.setTextReq( child.getValueAsLong("text-req"));
        received.setTotal( child.getValueAsLong("total"));
        received.setUnknown( child.getValueAsLong("unknown"));
        stat.setReceivedStat(received);
               
        //transimitted
        child = resultList.get(1);        
        transmitted.setAsyncMsg( child.getValueAsInt("async-msg") );
        transmitted.setDataIn( child.getValueAsLong("data-in"));
        transmitted.setLoginRsp( child.getValueAsLong("login-rsp"));
        transmitted.setLogoutRsp( child.getValueAsLong("logout-rsp"));
        transmitted.setNopIn( child.getValueAsLong("nop-in"));
        transmitted.setReadyToTransmit( child.getValueAsLong("ready-to-transmit"));
        transmitted.setReject( child.getValueAsLong("reject"));
        transmitted.setScsiRsp( child.getValueAsLong("scsi-rsp"));
        transmitted.setScsiTaskMgtRsp( child.getValueAsInt("scsi-task-mgt-rsp"));
        transmitted.setTextRsp( child.getValueAsLong("text-rsp") );
        transmitted.setTotal( child.getValueAsLong("total"));
        stat.setTransmittedStat(transmitted);
               
        //iscsi-cdb-stats-info
        child = resultList.get(2);
        // Third entry: block counts, success and error status counts and the total are all read as
        // long.
        cdb.setDataInBlocks( child.getValueAsLong("data-in-blocks"));
        cdb.setDataOutBlocks( child.getValueAsLong("data-out-blocks"));
        cdb.setErrorStatus( child.getValueAsLong("error-status") );
        cdb.setSuccessStatus( child.getValueAsLong("success-status"));
        cdb.setTotal( child.getValueAsLong("total"));
        stat.setCdbStat(cdb);
              
        //iscsi-error-stats-info
        child = resultList.get(3);
        // Digest, header, protocol and command-window error counters are read as int; failed
        // login, logout, task and text counts and the total are read as long.
        err.setDataDigest( child.getValueAsInt("data-digest"));
        err.setFailedLogins( child.getValueAsLong("failed-logins"));
        err.setFailedLogouts( child.getValueAsLong("failed-logouts"));
        err.setFailedTaskMgt( child.getValueAsLong("failed-task-mgt"));
        err.setFailedTextCmd( child.getValueAsLong("failed-text-cmd"));
        err.setHdrDigest( child.getValueAsInt("hdr-digest") );
        err.setInvalidHeader( child.getValueAsInt("invalid-header"));
        err.setOutsideCmdSnWin( child.getValueAsInt("outside-cmd-sn-window"));
        err.setProtocol( child.getValueAsInt("protocol"));
        err.setTotal( child.getValueAsLong("total"));
        stat.setErrStat(err);
 
        // The single stats object is stored through setStatList, so this result holds no arrays at
        // all.
        iscsi.setStatList(stat);      
        return iscsi;
    }

    /*
     * 在CLUSTER模式下，需要指定VSERVER才能调用该接口，否则抛出NetappVserverNotFoundException。
     */
    public boolean getNetappIScsiServiceStatus()
    {
        // On a non-cluster session the check is skipped whatever isVserver returns.
        if ( this.session.isCluster() && ! this.session.isVserver() )
        {
            throw new NetappVserverNotFoundException();
        }
        
        // A null result maps to false, so a false return covers both an unavailable service and no
        // reply at all.
        NetappXMLResultSet resultSet = this.session.queryForXMLResult("iscsi-service-status", null );
        if ( resultSet == null )
            return false;
        
        // Boolean.parseBoolean gives true only for the text true in any letter case; for example
        // TRUE gives true, while yes, 1 or null content give false.
        return Boolean.parseBoolean( resultSet.getObject("is-available").getContent() );
    }
}
