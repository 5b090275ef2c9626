/*
 * Holds a snapshot of iSCSI state as nested records: adapter configurations with portal addresses,
 * adapters with connected initiators, sessions with negotiated parameters, connections, security
 * entries, initiators, interfaces, portals, portal groups and protocol counters. Every member is a
 * private wrapper-typed field or array with a plain getter and setter, so nothing is validated,
 * defaulted or computed, and each value stays null until its setter runs. The outer object owns
 * arrays of the inner record types, and several records nest others; for example, a session holds
 * a session-connection, which in turn holds a connection. All record types are non-static inner
 * classes, so each one is created through an existing NetappIScsi instance.
 */
package com.melrotra.dp.xsb.netappprovider.type;

import com.melrotra.dp.xsb.commons.annotations.ECSchemaProperty;
import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;

/**
 * The enclosing instance holds ten top-level values, declared after the inner classes: nine arrays
 * of records and one counters object. An inner record can only be built as outer.new
 * NetappIScsiAdapter() or a similar expression. It keeps a reference to that outer instance,
 * although no record here reads any outer state.
 */
public class NetappIScsi extends DTOProviderBase {

	/**
	 * One adapter entry: a name plus the initiators connected through it. The array passed to
	 * setConnInitiators is stored as given, not copied, so later changes the caller makes to it
	 * show through getConnInitiators. A null array and an empty array are each kept exactly as
	 * passed.
	 */
	public class NetappIScsiAdapter {
		private String name;
		private NetappIScsiConnInitiator[] connInitiators;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public NetappIScsiConnInitiator[] getConnInitiators() {
			return connInitiators;
		}

		public void setConnInitiators(NetappIScsiConnInitiator[] connInitiators) {
			this.connInitiators = connInitiators;
		}

	}

	/**
	 * Block and status counters, each held as a Long and null until set. The total field is only
	 * stored. Nothing here sums dataInBlocks, dataOutBlocks, errorStatus or successStatus into it,
	 * so any agreement between total and the other counters comes from whoever calls the setters.
	 */
	public class NetappIScsiCdbStat {
		private Long dataInBlocks;

		private Long dataOutBlocks;

		private Long errorStatus;

		private Long successStatus;

		private Long total;

		public Long getDataInBlocks() {
			return dataInBlocks;
		}

		public void setDataInBlocks(Long dataInBlocks) {
			this.dataInBlocks = dataInBlocks;
		}

		public Long getDataOutBlocks() {
			return dataOutBlocks;
		}

		public void setDataOutBlocks(Long dataOutBlocks) {
			this.dataOutBlocks = dataOutBlocks;
		}

		public Long getErrorStatus() {
			return errorStatus;
		}

		public void setErrorStatus(Long errorStatus) {
			this.errorStatus = errorStatus;
		}

		public Long getSuccessStatus() {
			return successStatus;
		}

		public void setSuccessStatus(Long successStatus) {
			this.successStatus = successStatus;
		}

		public Long getTotal() {
			return total;
		}

		public void setTotal(Long total) {
			this.total = total;
		}

	}

	/**
	 * One command entry in a session's cmdList. cmdSubId is a boxed Integer, so code that unboxes
	 * it, as in int id = cmd.getCmdSubId(), throws NullPointerException when the value was never
	 * set.
	 */
	public class NetappIScsiCMD {
		@ECSchemaProperty(promptText = "Command Type")
		private String cmdType;

		@ECSchemaProperty(promptText = "Command State")
		private String cmdState;

		@ECSchemaProperty(promptText = "Command Sub-identifier")
		private Integer cmdSubId;

		public String getCmdType() {
			return cmdType;
		}

		public void setCmdType(String cmdType) {
			this.cmdType = cmdType;
		}

		public String getCmdState() {
			return cmdState;
		}

		public void setCmdState(String cmdState) {
			this.cmdState = cmdState;
		}

		public Integer getCmdSubId() {
			return cmdSubId;
		}

		public void setCmdSubId(Integer cmdSubId) {
			this.cmdSubId = cmdSubId;
		}

	}

	/**
	 * Configuration for one adapter: its state and name as free strings, plus its portal
	 * addresses. No check ties state to any fixed set of values, and the portalAddrs array is kept
	 * by reference rather than copied.
	 */
	public class NetappIScsiConfigAdapter {
		private String state;
		private String name;
		private NetappIScsiPortalAddr[] portalAddrs;

		public String getState() {
			return state;
		}

		public void setState(String state) {
			this.state = state;
		}

		public NetappIScsiPortalAddr[] getPortalAddrs() {
			return portalAddrs;
		}

		public void setPortalAddrs(NetappIScsiPortalAddr[] portalAddrs) {
			this.portalAddrs = portalAddrs;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}

	/**
	 * One initiator connected through a NetappIScsiAdapter. NetappIScsiInitiator also carries a
	 * String isId, but the two records are held separately and nothing in this code links or
	 * copies one into the other.
	 */
	public class NetappIScsiConnInitiator {
		private String initiatorName;
		@ECSchemaProperty(promptText = "iSCSI identifier")
		private String isId;
		@ECSchemaProperty(promptText = "Portal Group Identifier")
		private Integer portalGrpId;

		public String getInitiatorName() {
			return initiatorName;
		}

		public void setInitiatorName(String initiatorName) {
			this.initiatorName = initiatorName;
		}

		public String getIsId() {
			return isId;
		}

		public void setIsId(String isId) {
			this.isId = isId;
		}

		public Integer getPortalGrpId() {
			return portalGrpId;
		}

		public void setPortalGrpId(Integer portalGrpId) {
			this.portalGrpId = portalGrpId;
		}

	}

	/**
	 * Addresses and ports for both ends of one connection. Within this class it appears as
	 * NetappIScsiConnectionList.connection and as NetappIScsiSessionConn.conn, so changing its
	 * fields affects both. Addresses are plain strings with no format check. Ports are Integer
	 * with no range check, so a value such as 70000 is stored as given even though TCP ports stop
	 * at 65535.
	 */
	public class NetappIScsiConnection {
		private String remoteIpAddr;
		private String localIpAddr;
		private String interfaceName;
		private Integer remoteIpPort;
		private Integer localIpPort;
		@ECSchemaProperty(promptText = "Connection Identifier")
		private Integer connId;

		public Integer getConnId() {
			return connId;
		}

		public void setConnId(Integer connId) {
			this.connId = connId;
		}

		public String getRemoteIpAddr() {
			return remoteIpAddr;
		}

		public void setRemoteIpAddr(String remoteIpAddr) {
			this.remoteIpAddr = remoteIpAddr;
		}

		public String getLocalIpAddr() {
			return localIpAddr;
		}

		public void setLocalIpAddr(String localIpAddr) {
			this.localIpAddr = localIpAddr;
		}

		public String getInterfaceName() {
			return interfaceName;
		}

		public void setInterfaceName(String interfaceName) {
			this.interfaceName = interfaceName;
		}

		public Integer getRemoteIpPort() {
			return remoteIpPort;
		}

		public void setRemoteIpPort(Integer remoteIpPort) {
			this.remoteIpPort = remoteIpPort;
		}

		public Integer getLocalIpPort() {
			return localIpPort;
		}

		public void setLocalIpPort(Integer localIpPort) {
			this.localIpPort = localIpPort;
		}
	}

	/**
	 * Despite its name, this is one entry of the outer connList: a single session id, a state and
	 * a connection. hasSession is a Boolean with three states: true, false and null for never set.
	 * A test written as if (entry.getHasSession()) throws NullPointerException on null, while
	 * Boolean.TRUE.equals(entry.getHasSession()) treats null as false.
	 */
	public class NetappIScsiConnectionList {
		@ECSchemaProperty(promptText = "Session Identifier")
		private Integer sessionId;
		private Integer ismId;
		private String connectionState;
		private Boolean hasSession;
		private NetappIScsiConnection connection;

		public Integer getSessionId() {
			return sessionId;
		}

		public void setSessionId(Integer sessionId) {
			this.sessionId = sessionId;
		}

		public Integer getIsmId() {
			return ismId;
		}

		public void setIsmId(Integer ismId) {
			this.ismId = ismId;
		}

		public String getConnectionState() {
			return connectionState;
		}

		public void setConnectionState(String connectionState) {
			this.connectionState = connectionState;
		}

		public Boolean getHasSession() {
			return hasSession;
		}

		public void setHasSession(Boolean hasSession) {
			this.hasSession = hasSession;
		}

		public NetappIScsiConnection getConnection() {
			return connection;
		}

		public void setConnection(NetappIScsiConnection connection) {
			this.connection = connection;
		}

	}

	/**
	 * Error counters of mixed widths. failedLogins, failedTaskMgt, failedLogouts, failedTextCmd
	 * and total are Long. protocol, hdrDigest, dataDigest, outsideCmdSnWin and invalidHeader are
	 * Integer, so each of those holds at most 2,147,483,647, and a source value above that cannot
	 * be stored without narrowing.
	 */
	public class NetappIScsiErrorStat {
		private Long failedLogins;
		@ECSchemaProperty(promptText = "Failed Task Management")
		private Long failedTaskMgt;
		private Long failedLogouts;
		@ECSchemaProperty(promptText = "Failed Text Command")
		private Long failedTextCmd;
		/**
		 * Not derived from the other counters. For example, setting failedLogins to 3 and
		 * failedLogouts to 2 leaves total null until setTotal is called.
		 */
		private Long total;
		private Integer protocol;
		@ECSchemaProperty(promptText = "Count of digest errors")
		private Integer hdrDigest;
		private Integer dataDigest;
		@ECSchemaProperty(promptText = "Count of PDU discards outside of command sequence number window")
		private Integer outsideCmdSnWin;
		private Integer invalidHeader;

		public Long getFailedLogins() {
			return failedLogins;
		}

		public void setFailedLogins(Long failedLogins) {
			this.failedLogins = failedLogins;
		}

		public Long getFailedTaskMgt() {
			return failedTaskMgt;
		}

		public void setFailedTaskMgt(Long failedTaskMgt) {
			this.failedTaskMgt = failedTaskMgt;
		}

		public Long getFailedLogouts() {
			return failedLogouts;
		}

		public void setFailedLogouts(Long failedLogouts) {
			this.failedLogouts = failedLogouts;
		}

		public Long getFailedTextCmd() {
			return failedTextCmd;
		}

		public void setFailedTextCmd(Long failedTextCmd) {
			this.failedTextCmd = failedTextCmd;
		}

		public Integer getProtocol() {
			return protocol;
		}

		public void setProtocol(Integer protocol) {
			this.protocol = protocol;
		}

		public Integer getHdrDigest() {
			return hdrDigest;
		}

		public void setHdrDigest(Integer hdrDigest) {
			this.hdrDigest = hdrDigest;
		}

		public Integer getDataDigest() {
			return dataDigest;
		}

		public void setDataDigest(Integer dataDigest) {
			this.dataDigest = dataDigest;
		}

		public Integer getOutsideCmdSnWin() {
			return outsideCmdSnWin;
		}

		public void setOutsideCmdSnWin(Integer outsideCmdSnWin) {
			this.outsideCmdSnWin = outsideCmdSnWin;
		}

		public Integer getInvalidHeader() {
			return invalidHeader;
		}

		public void setInvalidHeader(Integer invalidHeader) {
			this.invalidHeader = invalidHeader;
		}

		public Long getTotal() {
			return total;
		}

		public void setTotal(Long total) {
			this.total = total;
		}

	}

	/**
	 * One initiator record, used both in the outer initiatorList and as the initiator of a
	 * NetappIScsiSession. initiatorGroupName holds several names in one array, which is kept by
	 * reference.
	 */
	public class NetappIScsiInitiator {
		private Integer targetSessionId;
		@ECSchemaProperty(promptText = "Portal Group Tag")
		private Integer tPgroupTag;
		private String initiatorAliasName;
		private String initiatorNodeName;
		private String isId;
		private String[] initiatorGroupName;

		public Integer getTargetSessionId() {
			return targetSessionId;
		}

		public void setTargetSessionId(Integer targetSessionId) {
			this.targetSessionId = targetSessionId;
		}

		/**
		 * The accessor names keep the field's lowercase t followed by an uppercase P, so they read
		 * gettPgroupTag and settPgroupTag. Code that looks up this value by accessor name must use
		 * that exact spelling.
		 */
		public Integer gettPgroupTag() {
			return tPgroupTag;
		}

		public void settPgroupTag(Integer tPgroupTag) {
			this.tPgroupTag = tPgroupTag;
		}

		public String getInitiatorAliasName() {
			return initiatorAliasName;
		}

		public void setInitiatorAliasName(String initiatorAliasName) {
			this.initiatorAliasName = initiatorAliasName;
		}

		public String getInitiatorNodeName() {
			return initiatorNodeName;
		}

		public void setInitiatorNodeName(String initiatorNodeName) {
			this.initiatorNodeName = initiatorNodeName;
		}

		public String getIsId() {
			return isId;
		}

		public void setIsId(String isId) {
			this.isId = isId;
		}

		public String[] getInitiatorGroupName() {
			return initiatorGroupName;
		}

		public void setInitiatorGroupName(String[] initiatorGroupName) {
			this.initiatorGroupName = initiatorGroupName;
		}
	}

	/**
	 * One interface entry, with its enabled flag and the name and tag of its portal group. The tag
	 * here, the tag in NetappIScsiPortal and the tag in NetappIScsiTpGroup are separate Integer
	 * fields, and nothing here joins them.
	 */
	public class NetappIScsiInterface {
		private String interfaceName;
		/**
		 * Because this is the wrapper Boolean rather than a primitive, its getter is
		 * getIsInterfaceEnabled, not an is-prefixed boolean getter. Null means the enabled state
		 * was never set.
		 */
		private Boolean isInterfaceEnabled;
		@ECSchemaProperty(promptText = "Portal Group Name")
		private String tpGroupName;
		@ECSchemaProperty(promptText = "Portal Group Tag")
		private Integer tpGroupTag;

		public String getInterfaceName() {
			return interfaceName;
		}

		public void setInterfaceName(String interfaceName) {
			this.interfaceName = interfaceName;
		}

		public Boolean getIsInterfaceEnabled() {
			return isInterfaceEnabled;
		}

		public void setIsInterfaceEnabled(Boolean isInterfaceEnabled) {
			this.isInterfaceEnabled = isInterfaceEnabled;
		}

		public String getTpGroupName() {
			return tpGroupName;
		}

		public void setTpGroupName(String tpGroupName) {
			this.tpGroupName = tpGroupName;
		}

		public Integer getTpGroupTag() {
			return tpGroupTag;
		}

		public void setTpGroupTag(Integer tpGroupTag) {
			this.tpGroupTag = tpGroupTag;
		}

	}

	/**
	 * One portal: address, port, interface name and portal group tag. Like NetappIScsiConnection,
	 * it stores the address and port without any check.
	 */
	public class NetappIScsiPortal {
		private String ipAddr;
		private String interfaceName;
		private Integer ipPort;
		@ECSchemaProperty(promptText = "Portal Group Tag")
		private Integer tpGroupTag;

		public String getIpAddr() {
			return ipAddr;
		}

		public void setIpAddr(String ipAddr) {
			this.ipAddr = ipAddr;
		}

		public String getInterfaceName() {
			return interfaceName;
		}

		public void setInterfaceName(String interfaceName) {
			this.interfaceName = interfaceName;
		}

		public Integer getIpPort() {
			return ipPort;
		}

		public void setIpPort(Integer ipPort) {
			this.ipPort = ipPort;
		}

		public Integer getTpGroupTag() {
			return tpGroupTag;
		}

		public void setTpGroupTag(Integer tpGroupTag) {
			this.tpGroupTag = tpGroupTag;
		}

	}

	/**
	 * One portal address under a NetappIScsiConfigAdapter. getiNetAddr and setiNetAddr follow the
	 * field spelling iNetAddr as written, in the same way as gettPgroupTag.
	 */
	public class NetappIScsiPortalAddr {
		private Integer port;
		@ECSchemaProperty(promptText = "Identification")
		private Integer id;
		private String iNetAddr;

		public Integer getPort() {
			return port;
		}

		public void setPort(Integer port) {
			this.port = port;
		}

		public Integer getId() {
			return id;
		}

		public void setId(Integer id) {
			this.id = id;
		}

		public String getiNetAddr() {
			return iNetAddr;
		}

		public void setiNetAddr(String iNetAddr) {
			this.iNetAddr = iNetAddr;
		}
	}

	/**
	 * Received-message counters. All are Long except scsiTaskMgtCmd, which is Integer. total is
	 * stored as set, so it need not equal the sum of scsiCmd, nopOut, loginReq and the other
	 * counts.
	 */
	public class NetappIScsiReceivedStat {
		@ECSchemaProperty(promptText = "Count of SCSI commands")
		private Long scsiCmd;
		@ECSchemaProperty(promptText = "Count of NOP out")
		private Long nopOut;
		@ECSchemaProperty(promptText = "Count of login request")
		private Long loginReq;
		@ECSchemaProperty(promptText = "Count of logout request")
		private Long logoutReq;
		@ECSchemaProperty(promptText = "Count of text request")
		private Long textReq;
		@ECSchemaProperty(promptText = "Count of data out request")
		private Long dataOut;
		private Long snack;
		private Long unknown;
		private Long total;
		@ECSchemaProperty(promptText = "Count of SCSI task management commands")
		private Integer scsiTaskMgtCmd;

		public Long getNopOut() {
			return nopOut;
		}

		public void setNopOut(Long nopOut) {
			this.nopOut = nopOut;
		}

		public Long getScsiCmd() {
			return scsiCmd;
		}

		public void setScsiCmd(Long scsiCmd) {
			this.scsiCmd = scsiCmd;
		}

		public Integer getScsiTaskMgtCmd() {
			return scsiTaskMgtCmd;
		}

		public void setScsiTaskMgtCmd(Integer scsiTaskMgtCmd) {
			this.scsiTaskMgtCmd = scsiTaskMgtCmd;
		}

		public Long getLoginReq() {
			return loginReq;
		}

		public void setLoginReq(Long loginReq) {
			this.loginReq = loginReq;
		}

		public Long getLogoutReq() {
			return logoutReq;
		}

		public void setLogoutReq(Long logoutReq) {
			this.logoutReq = logoutReq;
		}

		public Long getTextReq() {
			return textReq;
		}

		public void setTextReq(Long textReq) {
			this.textReq = textReq;
		}

		public Long getDataOut() {
			return dataOut;
		}

		public void setDataOut(Long dataOut) {
			this.dataOut = dataOut;
		}

		public Long getSnack() {
			return snack;
		}

		public void setSnack(Long snack) {
			this.snack = snack;
		}

		public Long getUnknown() {
			return unknown;
		}

		public void setUnknown(Long unknown) {
			this.unknown = unknown;
		}

		public Long getTotal() {
			return total;
		}

		public void setTotal(Long total) {
			this.total = total;
		}

	}

	/**
	 * One security entry. authType and authChapPolicy are free strings, and no rule ties them
	 * together, so authChapPolicy may be set while authType is still null. userName and
	 * outboundUserName are likewise stored unchecked.
	 */
	public class NetappIScsiSecurityEntry {
		private String initiator;
		@ECSchemaProperty(promptText = "Authentication Type")
		private String authType;
		@ECSchemaProperty(promptText = "CHAP Authentication path")
		private String authChapPolicy;
		private String userName;
		private String outboundUserName;

		public String getInitiator() {
			return initiator;
		}

		public void setInitiator(String initiator) {
			this.initiator = initiator;
		}

		public String getAuthType() {
			return authType;
		}

		public void setAuthType(String authType) {
			this.authType = authType;
		}

		public String getAuthChapPolicy() {
			return authChapPolicy;
		}

		public void setAuthChapPolicy(String authChapPolicy) {
			this.authChapPolicy = authChapPolicy;
		}

		public String getUserName() {
			return userName;
		}

		public void setUserName(String userName) {
			this.userName = userName;
		}

		public String getOutboundUserName() {
			return outboundUserName;
		}

		public void setOutboundUserName(String outboundUserName) {
			this.outboundUserName = outboundUserName;
		}

	}

	/**
	 * Parameters of one session, plus its session-connection, initiator and commands. Several
	 * fields share names with NetappIScsiSessionConn: rcvWinSize, authMethod, the two digest flags
	 * and the two MaxRecvDataSegmentLength values. They are separate fields, and setting one never
	 * changes the other.
	 */
	public class NetappIScsiSession {
		@ECSchemaProperty(promptText = "TCP/IP receive window size(in octets)")
		private Integer rcvWinSize;
		@ECSchemaProperty(promptText = "Maximum Connections")
		private Integer maxConnections;
		@ECSchemaProperty(promptText = "Error Recovery Level")
		private Integer errRecoveryLevel;
		/**
		 * Integer here but Long in NetappIScsiSessionConn, so copying from the session-connection
		 * to the session needs explicit narrowing. For example, a Long of 3,000,000,000 exceeds
		 * Integer.MAX_VALUE of 2,147,483,647, and intValue() turns it into -1,294,967,296.
		 */
		@ECSchemaProperty(promptText = "Initiator's MaxRecvDataSegmentLength")
		private Integer initiatorMaxRcvDataSegLen;
		@ECSchemaProperty(promptText = "Target's MaxRecvDataSegmentLength")
		private Integer targetMaxRcvDataSegLen;
		/**
		 * firstBurstLength and maxBurstLength are separate Integer fields with no check relating
		 * them. Values of 262144 and 65536 are both stored exactly as given.
		 */
		private Integer firstBurstLength;
		@ECSchemaProperty(promptText = "Maximum Burst Length")
		private Integer maxBurstLength;
		private Integer defaultTimeToWait;
		private Integer defaultTimeToRetain;
		@ECSchemaProperty(promptText = "Maximum OutstandingR2t")
		private Integer maxOutstandingR2t;
		@ECSchemaProperty(promptText = "Command Window Size")
		private Integer cmdWinSize;
		@ECSchemaProperty(promptText = "Authentication Method")
		private String authMethod;
		private String sessionType;
		/**
		 * The Boolean flags from here through dataSeqInOrder each take true, false or null, where
		 * null means never set. Unboxing one in a condition throws NullPointerException when it is
		 * null.
		 */
		private Boolean headerDigestEnabled;
		private Boolean dataDigestEnabled;
		private Boolean immediateDataEnabled;
		private Boolean initialR2tEnabled;
		@ECSchemaProperty(promptText = "DataPDUInOrder")
		private Boolean dataPduInOrder;
		@ECSchemaProperty(promptText = "DataSequenceInOrder")
		private Boolean dataSeqInOrder;
		/**
		 * Holds the connection parameters for this session. Its own rcvWinSize, authMethod and
		 * digest flags are independent of this session's fields of the same names.
		 */
		private NetappIScsiSessionConn sessionConn;
		/**
		 * Uses the same NetappIScsiInitiator type as the outer initiatorList. setInitiator just
		 * stores the reference, so whether this is the same object as an entry in that array
		 * depends entirely on the caller.
		 */
		private NetappIScsiInitiator initiator;
		/**
		 * The commands of this session, as an array kept by reference. It is null on a new session
		 * until setCmdList runs.
		 */
		private NetappIScsiCMD[] cmdList;

		public NetappIScsiCMD[] getCmdList() {
			return cmdList;
		}

		public void setCmdList(NetappIScsiCMD[] cmdList) {
			this.cmdList = cmdList;
		}

		public Integer getCmdWinSize() {
			return cmdWinSize;
		}

		public void setCmdWinSize(Integer cmdWinSize) {
			this.cmdWinSize = cmdWinSize;
		}

		public Boolean getDataSeqInOrder() {
			return dataSeqInOrder;
		}

		public void setDataSeqInOrder(Boolean dataSeqInOrder) {
			this.dataSeqInOrder = dataSeqInOrder;
		}

		public Boolean getDataPduInOrder() {
			return dataPduInOrder;
		}

		public void setDataPduInOrder(Boolean dataPduInOrder) {
			this.dataPduInOrder = dataPduInOrder;
		}

		public Integer getMaxOutstandingR2t() {
			return maxOutstandingR2t;
		}

		public void setMaxOutstandingR2t(Integer maxOutstandingR2t) {
			this.maxOutstandingR2t = maxOutstandingR2t;
		}

		public Integer getDefaultTimeToRetain() {
			return defaultTimeToRetain;
		}

		public void setDefaultTimeToRetain(Integer defaultTimeToRetain) {
			this.defaultTimeToRetain = defaultTimeToRetain;
		}

		public Integer getDefaultTimeToWait() {
			return defaultTimeToWait;
		}

		public void setDefaultTimeToWait(Integer defaultTimeToWait) {
			this.defaultTimeToWait = defaultTimeToWait;
		}

		public Integer getMaxBurstLength() {
			return maxBurstLength;
		}

		public void setMaxBurstLength(Integer maxBurstLength) {
			this.maxBurstLength = maxBurstLength;
		}

		public Integer getRcvWinSize() {
			return rcvWinSize;
		}

		public void setRcvWinSize(Integer rcvWinSize) {
			this.rcvWinSize = rcvWinSize;
		}

		public Boolean getHeaderDigestEnabled() {
			return headerDigestEnabled;
		}

		public void setHeaderDigestEnabled(Boolean headerDigestEnabled) {
			this.headerDigestEnabled = headerDigestEnabled;
		}

		public String getAuthMethod() {
			return authMethod;
		}

		public void setAuthMethod(String authMethod) {
			this.authMethod = authMethod;
		}

		public Integer getInitiatorMaxRcvDataSegLen() {
			return initiatorMaxRcvDataSegLen;
		}

		public void setInitiatorMaxRcvDataSegLen(Integer initiatorMaxRcvDataSegLen) {
			this.initiatorMaxRcvDataSegLen = initiatorMaxRcvDataSegLen;
		}

		public Boolean getDataDigestEnabled() {
			return dataDigestEnabled;
		}

		public void setDataDigestEnabled(Boolean dataDigestEnabled) {
			this.dataDigestEnabled = dataDigestEnabled;
		}

		public Integer getTargetMaxRcvDataSegLen() {
			return targetMaxRcvDataSegLen;
		}

		public void setTargetMaxRcvDataSegLen(Integer targetMaxRcvDataSegLen) {
			this.targetMaxRcvDataSegLen = targetMaxRcvDataSegLen;
		}

		public NetappIScsiInitiator getInitiator() {
			return initiator;
		}

		public void setInitiator(NetappIScsiInitiator initiator) {
			this.initiator = initiator;
		}

		public Integer getMaxConnections() {
			return maxConnections;
		}

		public void setMaxConnections(Integer maxConnections) {
			this.maxConnections = maxConnections;
		}

		public String getSessionType() {
			return sessionType;
		}

		public void setSessionType(String sessionType) {
			this.sessionType = sessionType;
		}

		public Integer getErrRecoveryLevel() {
			return errRecoveryLevel;
		}

		public void setErrRecoveryLevel(Integer errRecoveryLevel) {
			this.errRecoveryLevel = errRecoveryLevel;
		}

		public Boolean getImmediateDataEnabled() {
			return immediateDataEnabled;
		}

		public void setImmediateDataEnabled(Boolean immediateDataEnabled) {
			this.immediateDataEnabled = immediateDataEnabled;
		}

		public Boolean getInitialR2tEnabled() {
			return initialR2tEnabled;
		}

		public void setInitialR2tEnabled(Boolean initialR2tEnabled) {
			this.initialR2tEnabled = initialR2tEnabled;
		}

		public Integer getFirstBurstLength() {
			return firstBurstLength;
		}

		public void setFirstBurstLength(Integer firstBurstLength) {
			this.firstBurstLength = firstBurstLength;
		}

		public NetappIScsiSessionConn getSessionConn() {
			return sessionConn;
		}

		public void setSessionConn(NetappIScsiSessionConn sessionConn) {
			this.sessionConn = sessionConn;
		}

	}

	/**
	 * Negotiated values for the connection of one session, with the connection itself held in
	 * conn. The two MaxRecvDataSegmentLength fields are Long here, wider than the Integer fields
	 * of the same names in NetappIScsiSession, and their prompt texts state the unit as bytes.
	 */
	public class NetappIScsiSessionConn {
		@ECSchemaProperty(promptText = "TCP/IP receive window size(in octets)")
		private Integer rcvWinSize;
		@ECSchemaProperty(promptText = "Authentication Method")
		private String authMethod;
		@ECSchemaProperty(promptText = "Initiator's MaxRecvDataSegmentLength(in bytes)")
		private Long initiatorMaxRcvDataSegLen;
		@ECSchemaProperty(promptText = "Target's MaxRecvDataSegmentLength(in bytes)")
		private Long targetMaxRcvDataSegLen;
		private Boolean headerDigestEnabled;
		private Boolean dataDigestEnabled;
		/**
		 * The NetappIScsiConnection for this session-connection. It is null until setConn runs, so
		 * getConn().getConnId() throws NullPointerException on a new object.
		 */
		private NetappIScsiConnection conn;

		public Integer getRcvWinSize() {
			return rcvWinSize;
		}

		public void setRcvWinSize(Integer rcvWinSize) {
			this.rcvWinSize = rcvWinSize;
		}

		public String getAuthMethod() {
			return authMethod;
		}

		public void setAuthMethod(String authMethod) {
			this.authMethod = authMethod;
		}

		public Long getInitiatorMaxRcvDataSegLen() {
			return initiatorMaxRcvDataSegLen;
		}

		public void setInitiatorMaxRcvDataSegLen(Long initiatorMaxRcvDataSegLen) {
			this.initiatorMaxRcvDataSegLen = initiatorMaxRcvDataSegLen;
		}

		public Long getTargetMaxRcvDataSegLen() {
			return targetMaxRcvDataSegLen;
		}

		public void setTargetMaxRcvDataSegLen(Long targetMaxRcvDataSegLen) {
			this.targetMaxRcvDataSegLen = targetMaxRcvDataSegLen;
		}

		public Boolean getHeaderDigestEnabled() {
			return headerDigestEnabled;
		}

		public void setHeaderDigestEnabled(Boolean headerDigestEnabled) {
			this.headerDigestEnabled = headerDigestEnabled;
		}

		public NetappIScsiConnection getConn() {
			return conn;
		}

		public void setConn(NetappIScsiConnection conn) {
			this.conn = conn;
		}

		public Boolean getDataDigestEnabled() {
			return dataDigestEnabled;
		}

		public void setDataDigestEnabled(Boolean dataDigestEnabled) {
			this.dataDigestEnabled = dataDigestEnabled;
		}

	}

	/**
	 * Groups the four counter records. The outer object holds one instance, not an array, even
	 * though its accessors are named getStatList and setStatList. Each of the four references is
	 * null until set, so calling stat.getErrStat().getTotal() on a fresh object throws
	 * NullPointerException.
	 */
	public class NetappIScsiStat {
		private NetappIScsiErrorStat errStat;
		private NetappIScsiCdbStat cdbStat;
		private NetappIScsiTransmittedStat transmittedStat;
		private NetappIScsiReceivedStat receivedStat;

		public NetappIScsiErrorStat getErrStat() {
			return errStat;
		}

		public void setErrStat(NetappIScsiErrorStat errStat) {
			this.errStat = errStat;
		}

		public NetappIScsiCdbStat getCdbStat() {
			return cdbStat;
		}

		public void setCdbStat(NetappIScsiCdbStat cdbStat) {
			this.cdbStat = cdbStat;
		}

		public NetappIScsiTransmittedStat getTransmittedStat() {
			return transmittedStat;
		}

		public void setTransmittedStat(NetappIScsiTransmittedStat transmittedStat) {
			this.transmittedStat = transmittedStat;
		}

		public NetappIScsiReceivedStat getReceivedStat() {
			return receivedStat;
		}

		public void setReceivedStat(NetappIScsiReceivedStat receivedStat) {
			this.receivedStat = receivedStat;
		}

	}

	/**
	 * One portal group: its tag, its name, its ALUA state and preference, and the names of its
	 * interfaces. tpGroupAluaPreferred is a String, not a Boolean, so any text is stored as given.
	 */
	public class NetappIScsiTpGroup {
		@ECSchemaProperty(promptText = "Portal Group Tag")
		private Integer tpGroupTag;
		@ECSchemaProperty(promptText = "Portal Group Name")
		private String tpGroupName;
		@ECSchemaProperty(promptText = "Portal Group ALUA State")
		private String tpGroupAluaState;
		@ECSchemaProperty(promptText = "Portal Group ALUA Perferred")
		private String tpGroupAluaPreferred;
		/**
		 * Interface names kept by reference as plain strings. Nothing here checks them against the
		 * interfaceName values in the outer interfaceList.
		 */
		private String[] interfaceNames;

		public Integer getTpGroupTag() {
			return tpGroupTag;
		}

		public void setTpGroupTag(Integer tpGroupTag) {
			this.tpGroupTag = tpGroupTag;
		}

		public String getTpGroupName() {
			return tpGroupName;
		}

		public void setTpGroupName(String tpGroupName) {
			this.tpGroupName = tpGroupName;
		}

		public String getTpGroupAluaState() {
			return tpGroupAluaState;
		}

		public void setTpGroupAluaState(String tpGroupAluaState) {
			this.tpGroupAluaState = tpGroupAluaState;
		}

		public String getTpGroupAluaPreferred() {
			return tpGroupAluaPreferred;
		}

		public void setTpGroupAluaPreferred(String tpGroupAluaPreferred) {
			this.tpGroupAluaPreferred = tpGroupAluaPreferred;
		}

		public String[] getInterfaceNames() {
			return interfaceNames;
		}

		public void setInterfaceNames(String[] interfaceNames) {
			this.interfaceNames = interfaceNames;
		}
	}

	/**
	 * Transmitted-message counters. asyncMsg and scsiTaskMgtRsp are Integer, while the rest are
	 * Long. total is stored as set and is not summed from the other counts, and readyToTransmit
	 * and reject carry no prompt text.
	 */
	public class NetappIScsiTransmittedStat {
		@ECSchemaProperty(promptText = "Count of scsi task management responses")
		private Integer scsiTaskMgtRsp;
		@ECSchemaProperty(promptText = "Count of Asynchronous iSCSI messages")
		private Integer asyncMsg;
		@ECSchemaProperty(promptText = "Count of scsi responses")
		private Long scsiRsp;
		@ECSchemaProperty(promptText = "Count of NOP In")
		private Long nopIn;
		@ECSchemaProperty(promptText = "Count of login responses")
		private Long loginRsp;
		@ECSchemaProperty(promptText = "Count of logout responses")
		private Long logoutRsp;
		@ECSchemaProperty(promptText = "Count of text responses")
		private Long textRsp;
		@ECSchemaProperty(promptText = "Count of data in PDUs")
		private Long dataIn;
		private Long readyToTransmit;
		private Long reject;
		private Long total;

		public Long getScsiRsp() {
			return scsiRsp;
		}

		public void setScsiRsp(Long scsiRsp) {
			this.scsiRsp = scsiRsp;
		}

		public Integer getScsiTaskMgtRsp() {
			return scsiTaskMgtRsp;
		}

		public void setScsiTaskMgtRsp(Integer scsiTaskMgtRsp) {
			this.scsiTaskMgtRsp = scsiTaskMgtRsp;
		}

		public Long getNopIn() {
			return nopIn;
		}

		public void setNopIn(Long nopIn) {
			this.nopIn = nopIn;
		}

		public Long getDataIn() {
			return dataIn;
		}

		public void setDataIn(Long dataIn) {
			this.dataIn = dataIn;
		}

		public Integer getAsyncMsg() {
			return asyncMsg;
		}

		public void setAsyncMsg(Integer asyncMsg) {
			this.asyncMsg = asyncMsg;
		}

		public Long getReadyToTransmit() {
			return readyToTransmit;
		}

		public void setReadyToTransmit(Long readyToTransmit) {
			this.readyToTransmit = readyToTransmit;
		}

		public Long getReject() {
			return reject;
		}

		public void setReject(Long reject) {
			this.reject = reject;
		}

		public Long getLoginRsp() {
			return loginRsp;
		}

		public void setLoginRsp(Long loginRsp) {
			this.loginRsp = loginRsp;
		}

		public Long getLogoutRsp() {
			return logoutRsp;
		}

		public void setLogoutRsp(Long logoutRsp) {
			this.logoutRsp = logoutRsp;
		}

		public Long getTextRsp() {
			return textRsp;
		}

		public void setTextRsp(Long textRsp) {
			this.textRsp = textRsp;
		}

		public Long getTotal() {
			return total;
		}

		public void setTotal(Long total) {
			this.total = total;
		}

	}

	/**
	 * Top-level state. Every array is null on a new object and is replaced whole by its setter,
	 * never merged, so a second call to setSessionList drops the first array entirely.
	 */
	private NetappIScsiConfigAdapter[] configAdapterList;
	/**
	 * The field is named adapterInitiatorsList, but its accessors are getAdapterInitiators and
	 * setAdapterInitiators. A JavaBeans view therefore sees a property called adapterInitiators,
	 * while a field-based view sees adapterInitiatorsList.
	 */
	private NetappIScsiAdapter[] adapterInitiatorsList;
	private NetappIScsiSession[] sessionList;
	private NetappIScsiConnectionList[] connList;
	private NetappIScsiSecurityEntry[] securityEntryList;
	private NetappIScsiInitiator[] initiatorList;
	private NetappIScsiInterface[] interfaceList;
	private NetappIScsiPortal[] portalList;
	/**
	 * A single NetappIScsiStat, reached through getStatList and setStatList. A JavaBeans view
	 * calls this property statList, while a field-based view calls it stat.
	 */
	private NetappIScsiStat stat;
	private NetappIScsiTpGroup[] tpGroupList;

	public NetappIScsiConfigAdapter[] getConfigAdapterList() {
		return configAdapterList;
	}

	public void setConfigAdapterList(NetappIScsiConfigAdapter[] configAdapterList) {
		this.configAdapterList = configAdapterList;
	}

	/**
	 * Returns the stored array itself, so writing to an element of the result changes this
	 * object's state.
	 */
	public NetappIScsiAdapter[] getAdapterInitiators() {
		return adapterInitiatorsList;
	}

	/**
	 * Stores the given array without copying it. Passing null returns the adapters to the same
	 * state as on a new object.
	 */
	public void setAdapterInitiators(NetappIScsiAdapter[] adapterInitiators) {
		this.adapterInitiatorsList = adapterInitiators;
	}

	public NetappIScsiConnectionList[] getConnList() {
		return connList;
	}

	public void setConnList(NetappIScsiConnectionList[] connList) {
		this.connList = connList;
	}

	public NetappIScsiSecurityEntry[] getSecurityEntryList() {
		return securityEntryList;
	}

	public void setSecurityEntryList(NetappIScsiSecurityEntry[] securityEntryList) {
		this.securityEntryList = securityEntryList;
	}

	public NetappIScsiInitiator[] getInitiatorList() {
		return initiatorList;
	}

	public void setInitiatorList(NetappIScsiInitiator[] initiatorList) {
		this.initiatorList = initiatorList;
	}

	public NetappIScsiInterface[] getInterfaceList() {
		return interfaceList;
	}

	public void setInterfaceList(NetappIScsiInterface[] interfaceList) {
		this.interfaceList = interfaceList;
	}

	public NetappIScsiPortal[] getPortalList() {
		return portalList;
	}

	public void setPortalList(NetappIScsiPortal[] portalList) {
		this.portalList = portalList;
	}

	public NetappIScsiStat getStatList() {
		return stat;
	}

	public void setStatList(NetappIScsiStat stat) {
		this.stat = stat;
	}

	public NetappIScsiTpGroup[] getTpGroupList() {
		return tpGroupList;
	}

	public void setTpGroupList(NetappIScsiTpGroup[] tpGroupList) {
		this.tpGroupList = tpGroupList;
	}

	public NetappIScsiSession[] getSessionList() {
		return sessionList;
	}

	public void setSessionList(NetappIScsiSession[] sessionList) {
		this.sessionList = sessionList;
	}

}
