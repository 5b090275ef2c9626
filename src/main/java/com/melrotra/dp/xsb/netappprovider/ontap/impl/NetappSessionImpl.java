/*
 * Wraps one ONTAP management connection held in an NaServer: CreateSession opens it, sets
 * transport, port, credentials, timeout and scope, then queries the ZAPI and ONTAP versions that
 * later version checks compare against. The call and query methods build NaElement requests,
 * invoke them on the shared naServer, and wrap results in NetappXMLResultSet. Failures are routed
 * through createSpecificException, which maps them to XSB exception types via NaAPIFailureType and
 * may attach host, port or a deferred snapshot as parameters. Every call needs an open session
 * (naServer non-null), and msgRes must be set before any path that logs a resource message.
 * DestroySession or a failed CreateSession returns the object to the unconnected state.
 */
package com.melrotra.dp.xsb.netappprovider.ontap.impl;

import com.melrotra.dp.xsb.commons.XSBAuthenticationException;
import com.melrotra.dp.xsb.commons.XSBCommunicationException;
import com.melrotra.dp.xsb.commons.XSBCommunicationTimeOutException;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.XSBSSLNotSupportedException;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.commons.utility.OptionsUtil;
import com.melrotra.dp.xsb.netappprovider.NetappSession;
import com.melrotra.dp.xsb.netappprovider.exception.NetappHostNotReachableException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappInvalidOutputException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappProtocolException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappQueryException;
import com.melrotra.dp.xsb.netappprovider.ontap.impl.messages.LogMessages;
import com.melrotra.dp.xsb.netappprovider.type.NetappAsyncResult;
import com.melrotra.dp.xsb.netappprovider.type.NetappSessionReq;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapshot;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.SSLHandshakeException;

import netapp.manage.NaAPIFailedException;
import netapp.manage.NaAuthenticationException;
import netapp.manage.NaElement;
import netapp.manage.NaProtocolException;
import netapp.manage.NaServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.MessageSource;
import org.springframework.util.Assert;

public class NetappSessionImpl implements NetappSession {

	private static final Logger logger = LoggerFactory.getLogger(NetappSessionImpl.class);
	/**
	 * Lookup from a "major.minor" ZAPI string to the ONTAP generation, major and minor;
	 * CreateSession uses it only when system-get-version returns no version-tuple.
	 */
	private static final Map<String, List<Integer>> VersionMatrixForOntapAPI;
	/**
	 * Turns a low-level API failure into an XSBException; getFailureType picks the first constant,
	 * in declaration order, whose exception class matches the failure and, where set, whose
	 * message text occurs in the failure message.
	 */
	private static enum NaAPIFailureType {
		// Ordering of the entries matters here. Don't mess with it.
		ERROR_NOT_LISTED(XSBException.class, null) {
			@Override public XSBException toXsbException(Exception cause) {
				return new NetappQueryException("", cause);
			}
		}, ERROR_AUTHENTICATION(NaAuthenticationException.class, null) {
			@Override public XSBException toXsbException(Exception cause) {
				return new XSBAuthenticationException("", cause);
			}
		}, ERROR_NA_PROTOCOL(NaProtocolException.class, null) {
			@Override public XSBException toXsbException(Exception cause) {
				return new NetappProtocolException("", cause);
			}
		}, ERROR_SSL_HANDSHAKE(SSLHandshakeException.class, null) {
			@Override public XSBException toXsbException(Exception cause) {
				return new XSBSSLNotSupportedException("", cause);
			}
		}, ERROR_SOCKET_TIMEOUT(SocketTimeoutException.class, null) {
			@Override public XSBException toXsbException(Exception cause) {
				return new XSBCommunicationTimeOutException("", cause);
			}
		}, ERROR_CONNECTION(ConnectException.class, null) {
			@Override public XSBException toXsbException(Exception cause) {
				return new XSBCommunicationTimeOutException("", cause);
			}
		}, ERROR_COULD_NOT_BE_RESOLVED(IOException.class, "could not be resolved") {
			@Override public XSBException toXsbException(Exception cause) {
				return new NetappHostNotReachableException(cause);
			}
		}, ERROR_NA_API_FAILED(NaAPIFailedException.class, null) {
			@Override public XSBException toXsbException(Exception cause) {
				// The cast holds because getFailureType only returns this constant for
				// NaAPIFailedException instances.
				NaAPIFailedException failed = (NaAPIFailedException)cause;
				return NetappErrorMapping.map(failed);
			}
		};
		
		private final Class<? extends Exception> expectedException;
		private final String expectedMsg;
		private NaAPIFailureType(Class<? extends Exception> apiExceptionType, String errMsg) {
			this.expectedException = apiExceptionType; 
			this.expectedMsg = errMsg;
		}
		
		/**
		 * errMsg must be non-null whenever a constant with a message filter is reached;
		 * createSpecificException passes "" for a null message. Example: an IOException reading
		 * "host x could not be resolved" skips the first six constants and yields
		 * ERROR_COULD_NOT_BE_RESOLVED, while an IOException with any other text matches nothing
		 * and falls back to ERROR_NOT_LISTED.
		 */
		public static NaAPIFailureType getFailureType(Exception apiException, String errMsg) {
			for(NaAPIFailureType knownType: values()) {
				if (knownType.expectedException.isInstance(apiException)) {
					if((knownType.expectedMsg == null) 
							|| (knownType.expectedMsg != null && errMsg.contains(knownType.expectedMsg))) {
						return knownType;
					}
				}
			}
			return NaAPIFailureType.ERROR_NOT_LISTED;
		}
		
		public abstract XSBException toXsbException(Exception cause);
	}
	
	/**
	 * Picks the logger method in logMsg; query methods downgrade to DEBUG when logException is
	 * false.
	 */
	private static enum LogLevel {
		ERROR,
		WARN,
		INFO,
		DEBUG
	}
	
	private final Locale localeForLog = XSBEnv.getLogLocale();
	private MessageSource msgRes;
	private NaServer naServer;
	private NetappSessionReq sessionReq;
	private String ontapVersion;
	private int zapiMajorVer;
	private int zapiMinorVer;
	/**
	 * Stay at their previous values (0 on a new instance) when neither the version tuple nor the
	 * lookup table provides them, which makes checkOntapVersion return false for any positive
	 * generation.
	 */
	private int OntapGenerationVer;
	private int OntapMajorVer;
	private int OntapMinorVer;
	private String systemName;
	
	private boolean cluster = false;
	
	private int connectMethod, portNumber;
	/**
	 * The explicit timeout given to CreateSession; when non-null it suppresses the
	 * COMMUNICATION_TIMEOUT option.
	 */
	private Integer timeout;
	private Object catProvId;
	/**
	 * Set by callers before a call so that an NaAPIFailedException with errno 13012 carries this
	 * snapshot as its exception parameter.
	 */
	private NetappSnapshot possiblyDeferred;

	static
	{
		// Maps a ZAPI version to the ONTAP version as generation, major, minor
		Map <String, List<Integer>> m = new HashMap <String,List<Integer>>();
		m.put("1.110", Arrays.asList(9, 1, 0));
		m.put("1.100", Arrays.asList(9, 0, 0));
		m.put("1.31", Arrays.asList(8, 3, 1));
		m.put("1.30", Arrays.asList(8, 3, 0));
		m.put("1.21", Arrays.asList(8, 2, 1));
		m.put("1.20", Arrays.asList(8, 2, 0));
		m.put("1.19", Arrays.asList(8, 1, 2));
		m.put("1.17", Arrays.asList(8, 1, 1));
		m.put("1.15", Arrays.asList(8, 1, 0));
		m.put("1.14", Arrays.asList(7, 3, 5));
		m.put("1.13", Arrays.asList(8, 0, 1));
		m.put("1.12", Arrays.asList(7, 3, 3));
		m.put("1.11", Arrays.asList(8, 0, 0));
		m.put("1.9",  Arrays.asList(7, 3, 1));
		m.put("1.8",  Arrays.asList(7, 3, 0));
		m.put("1.7",  Arrays.asList(7, 2, 1));
		m.put("1.6",  Arrays.asList(7, 2, 0));
		m.put("1.5",  Arrays.asList(7, 1, 0));
		m.put("1.4",  Arrays.asList(7, 0, 0));
		m.put("1.3",  Arrays.asList(6, 5, 0));
		m.put("1.2",  Arrays.asList(6, 4, 1));
		m.put("1.1",  Arrays.asList(6, 4, 0));
		m.put("1.0",  Arrays.asList(6, 3, 0));
		
		VersionMatrixForOntapAPI = Collections.unmodifiableMap(m);
	}
	
	public NetappSnapshot getPossiblyDeferred() {
		return possiblyDeferred;
	}

	
	public void setPossiblyDeferred(NetappSnapshot possiblyDeferred) {
		this.possiblyDeferred = possiblyDeferred;
	}

	/**
	 * Defaults to transport 2 on port 443; NO_SSL switches to transport 1 on port 80, and a
	 * positive PORT_NUMBER then overrides the port. Example: NO_SSL true with PORT_NUMBER 8080
	 * gives transport 1 on port 8080.
	 */
	private void setConnectionParams(Map<String, String> options) {

		// we implicitly assume HTTPS i.e. ssl

		connectMethod = 2;
		portNumber = 443;
		if (OptionsUtil.getBooleanOptionFromString(options,
				Options.NO_SSL.name(), true, false)) {
			connectMethod = 1;
			portNumber = 80;
		}

		// portNumber option
		int optPortNumber = OptionsUtil.getIntOptionFromString(options,
				Options.PORT_NUMBER.name(), true, 0);
		if (optPortNumber > 0) {
			portNumber = optPortNumber;
		}
	}

	/**
	 * Requires an unconnected object, so the Assert fails if naServer is already set; setVserver
	 * clears naServer before calling here for that reason.
	 */
	public void CreateSession(NetappSessionReq req, Integer timeout) {
		Assert.isNull(naServer);
		this.sessionReq = req;
		setConnectionParams(req.getOptions());
		try {
			if (req.getVserver() != null) {
				// The two paths pass different initial version arguments; after the version query,
				// setApiVersion is called with what the system reports.
				naServer = new NaServer(req.getHost(), 1, 15);
				naServer.setVserver(req.getVserver());
			} else {
				naServer = new NaServer(req.getHost(), 1, 9);
			}
			naServer.setStyle(1);
			naServer.setTransportType(connectMethod);
			naServer.setPort(portNumber);
			naServer.setAdminUser(req.getUser(), req.getPassword());
			// Stored before validateAndAddOptions runs so that an explicit timeout takes
			// precedence over the options map.
			this.timeout = timeout;
			if (timeout != null) {
				naServer.setTimeout(timeout);
			}

			if (req.getvFiler() != null)
				naServer.setVfilerTunneling(req.getvFiler());

			if (req.isHttpKeepAlive()) {
				naServer.setKeepAliveEnabled(true);
			}

			validateAndAddOptions(req.getOptions());

			// get ZAPI version and ONTAP version
			NetappXMLResultSet resultSet = queryForXMLResult(
					"system-get-ontapi-version", null);
			// The two-argument query returns null on most failures instead of throwing, so the
			// ZAPI fields keep their previous values and setApiVersion receives them.
			if (resultSet != null) {
				this.zapiMajorVer = resultSet.getValueAsIntWithDefault(
						"major-version", 0);
				this.zapiMinorVer = resultSet.getValueAsIntWithDefault(
						"minor-version", 0);
			}
			naServer.setApiVersion(this.zapiMajorVer, this.zapiMinorVer);

			resultSet = queryForXMLResult("system-get-version", null);
			if (resultSet != null) {
				this.ontapVersion = resultSet.getValueAsString("version");
				this.cluster = resultSet.getValueAsBoolean("is-clustered",false);
				resultSet = resultSet.getObject("version-tuple");
				if(resultSet == null) {
					 // version-tuple is not returned, derive the ONTAP version
					 // from the ZAPI version
					 String zapiVersion = this.zapiMajorVer+"."+this.zapiMinorVer;
					 try {
						// An unknown key makes get return null and the following call throw; the
						// catch below only logs a warning and leaves the ONTAP fields unchanged.
						this.OntapGenerationVer = VersionMatrixForOntapAPI.get(zapiVersion).get(0);
						this.OntapMajorVer =  VersionMatrixForOntapAPI.get(zapiVersion).get(1);
						this.OntapMinorVer = VersionMatrixForOntapAPI.get(zapiVersion).get(2);
					 } catch (Exception e) {
						 logger.warn("Ontap version not set for ZAPI version " + zapiVersion);
					 	}
				} else {
					// version-tuple is returned
					resultSet = resultSet.getObject("system-version-tuple");
					if(resultSet != null) {
						this.OntapGenerationVer = resultSet.getValueAsIntWithDefault("generation", 0);
						this.OntapMajorVer =resultSet.getValueAsIntWithDefault("major", 0); 
						this.OntapMinorVer = resultSet.getValueAsIntWithDefault("minor", 0);
					}
				}
			}
			logger.debug("Clustered Ontap:"+this.cluster);
			logger.info("** Connection Established:(" + req.getLogicalHost()
					+ ")" +" Vserver(" + naServer.getVserver() + ")" 
					+ " Ontap" + "(" +this.OntapGenerationVer + "." + 
					this.OntapMajorVer + "." + this.OntapMinorVer + ")" + " ZAPI(" 
					+ this.zapiMajorVer + "." + this.zapiMinorVer +")" 
					+ " + OntapVersion(" + this.ontapVersion + ")");
		} catch (Exception e) {
			// Closing and clearing naServer keeps isConnected false and lets a later CreateSession
			// pass its null assertion.
			if (naServer != null) {
				naServer.close();
				naServer = null;
			}
			// Exceptions thrown by the version queries arrive here already mapped by
			// createSpecificException; anything else is logged with the host and wrapped as a
			// communication failure.
			if (e instanceof XSBException) { // already mapped, rethrow as is
				throw (XSBException) e;
			} else {
				logExceptionMessage(LogMessages.NP_FAILED_TO_CONNECT,
						new Object[] { req.getHost() }, e, true);
				throw new XSBCommunicationException("", e);
			}

		}
	}

	/**
	 * set the server time out for invoke request this could be change while the
	 * request processing
	 */
	private void setTimeOutForServer(String timeOutValue)
	{
		// A non-numeric value or a missing msgRes is caught and only logged, so a bad timeout
		// option never aborts session creation.
		try {
			naServer.setTimeout(Integer.parseInt(timeOutValue));
			logger.info(msgRes.getMessage(
					LogMessages.NP_OPTION_FOR_TIMEOUT.name(), new Object[] {
							timeOutValue, sessionReq.getHost() }, localeForLog));
		} catch (Exception e) {
			logger.error("", e);
		}
	}
	
	/**
	 * validate various other options if setting those are invalid ,do report
	 * .Add here , make sure the methods should run in try with catch( Exception
	 * e)
	 */
	private void validateAndAddOptions(Map<String, String> opts) 
	{
		// The option key is compared case-insensitively, and the first matching entry wins.
		if (timeout == null && opts != null)//if timeout is already passed then no need to set
		{
			String connTimeOutKey = Options.COMMUNICATION_TIMEOUT.name();
			for (Map.Entry<String, String> entry : opts.entrySet()) {
				if (connTimeOutKey.equalsIgnoreCase(entry.getKey())) {
					setTimeOutForServer(entry.getValue());
					break;
				}
			}
		}
	}

	/**
	 * Returns true if a connection to the filer has been established
	 */
	public boolean isConnected() {
		return naServer != null;
	}
	@Override
	public boolean isCluster() 
	{
		return cluster;
	}
	
	public boolean isVserver()
	{
		// True only for a non-null, non-empty vserver name.
		return naServer.getVserver() == null ? false : !naServer.getVserver().isEmpty();
	}

	private XSBException createSpecificException(Exception e, boolean logException) {
		return createSpecificException(e, logException, LogLevel.ERROR);
	}

	private XSBException createSpecificException(Exception e, boolean logException, LogLevel loglevel) {
		// Replaces a null message with "" because getFailureType calls contains on it.
		String message = (e.getMessage() == null) ? "" : e.getMessage();
		if (logException) {
			logExceptionMessage(LogMessages.NP_QUERY_FILER_FAILED, null, e, true, loglevel);
		}

		XSBException ex = NaAPIFailureType.getFailureType(e, message).toXsbException(e);
		// ERROR_SOCKET_TIMEOUT and ERROR_CONNECTION both yield this type, so either failure
		// carries the host and the port in use, e.g. 443 for a default connection.
		if (ex instanceof XSBCommunicationTimeOutException) {
			ex.setParams(new String[] { sessionReq.getHost(),
					String.valueOf(portNumber) });
		} else if(e instanceof NaAPIFailedException && this.possiblyDeferred != null) {
			NaAPIFailedException nfe = (NaAPIFailedException)e;
			if(nfe.getErrno() == 13012) {
				ex.setParams(new NetappSnapshot[]{this.possiblyDeferred});
			}
		}
		return ex;
	}

	/**
	 * IOException and NaAuthenticationException are also logged at ERROR through
	 * createSpecificException; other failures get only the INFO line before being mapped.
	 */
	public NaElement callAPI(NaElement cmd) {
		checkValidConnection();
		try {
			return naServer.invokeElem(cmd);
		} catch (IOException | NaAuthenticationException e) {
			logger.info("Call NetApp ONTAP API failed(" + cmd.toString()
					+ ")(Exception:" + e.toString() + ")");

			throw createSpecificException(e, true);

		} catch (Exception e) {
			logger.info("Call NetApp ONTAP API failed(" + cmd.toString()
					+ ")(Exception:" + e.toString() + ")");
			throw createSpecificException(e, false);
		}
	}

	/**
	 * Call an asynchronous ONTAP API and map its result status. A failed
	 * status is turned into an exception.
	 **/
	public NetappAsyncResult callAPIAsync(NaElement cmd) {
		NaElement node = this.callAPI(cmd);
		// A missing status is null, matches none of the strings below and ends in
		// NetappInvalidOutputException.
		String status = node.getChildContent("result-status");
		if( "failed".equalsIgnoreCase(status)) {
			// A missing error code defaults to 0 before NetappErrorMapping maps it with the
			// message.
			int errno = node.getChildIntValue("result-error-code", 0);
			String msg = node.getChildContent("result-error-message");
			throw NetappErrorMapping.map(errno, msg);
		}
		
		NetappAsyncResult result = new NetappAsyncResult();
		if( "succeeded".equalsIgnoreCase(status)) {
			result.setRunning(false);
		} else if("in_progress".equalsIgnoreCase(status)) {
			result.setRunning(true);
			String jobid = node.getChildContent("result-jobid");
			// An in-progress result without a job id still reports running but leaves the job id
			// unset.
			if(jobid != null && !jobid.isEmpty()) {
				result.setJobId(jobid);
			}
		} else {
			throw new NetappInvalidOutputException();
		}
		
		String opId = node.getChildContent("result-operation-id");
		if(opId != null) {
			result.setOperatorId(opId);
		}
		
		return result;
	}
	
	/**
	 * Returns the raw response XML instead of a result set; failures map as in callAPI.
	 */
	public String callAPIForXML(NaElement cmd) {
		checkValidConnection();
		try {
			return naServer.invokeElemForXML(cmd);
		} catch (IOException | NaAuthenticationException e) {
			throw createSpecificException(e, true);

		} catch (Exception e) {
			logger.info("Call NetApp ONTAP API failed(" + cmd.toString()
					+ ")(Exception:" + e.toString() + ")");
			throw createSpecificException(e, false);
		}
	}

	/**
	 * query the result, logging failures as ERROR
	 * @param cmd
	 *            - command string
	 * @param opts
	 *            - options map: entry string is option name, entry object is
	 *            option value. Only support object types of String and NaElement
	 * @param logException
	 *            invoke API throws exception need to log a message first
	 * @param throwException
	 *            - only throw Netapp Exception if user required
	 * @return NetappXMLResultSet
	 */
	public NetappXMLResultSet queryForXMLResult(String cmd, Map<String, Object> opts,
			boolean logException, boolean throwException) {
		return queryForXMLResult(cmd, opts, logException, throwException, LogLevel.ERROR);
	}
	
	/**
	 * query the result
	 * @param cmd
	 *            - command string
	 * @param opts
	 *            - options map: entry string is option name, entry object is
	 *            option value. Only support object types of String and NaElement
	 * @param logException
	 *            invoke API throws exception need to log a message first
	 * @param throwException
	 *            - only throw Netapp Exception if user required
	 * @param loglevel
	 *            - if user needs different log level
	 * @return NetappXMLResultSet
	 */
	public NetappXMLResultSet queryForXMLResult(String cmd, Map<String, Object> opts,
			boolean logException, boolean throwException, LogLevel loglevel) {
		// Connection checks and request building run before mapping, so an unconnected session
		// throws NetappException here directly.
		checkValidConnection();
		NaElement cmdElement = new NaElement(cmd);
		try {
			if (opts != null) {
				for (Map.Entry<String, Object> entry : opts.entrySet()) {
					String oN = entry.getKey();
					Object oV = entry.getValue();
					// A String value becomes a child element holding that text, while an NaElement
					// value is appended as is and its map key is ignored.
					if (oV instanceof String) {
						cmdElement.addNewChild(oN, (String) oV);
					} else if (oV instanceof NaElement) {
						cmdElement.addChildElem((NaElement) oV);
					} else {
						// The resulting IllegalStateException lands in the generic catch, so with
						// throwException false the query returns null instead of failing.
						Assert.state(false,
								"Unsupported object type in query Map");
					}
				}
			}

			NaElement resultElement = naServer.invokeElem(cmdElement);
			return createStorageResultSetXML(cmd,resultElement);
		} catch (IOException e) {
			throw createSpecificException(e, true, loglevel);
		} catch (NaAuthenticationException e) {
			throw createSpecificException(e, true, loglevel);
		} catch (NaProtocolException e) {
			// Protocol failures always throw as well; logException only lowers their log level to
			// DEBUG.
			if(!logException)
				loglevel = LogLevel.DEBUG;
			logMsg("Query failed(" + cmdElement.toString()
					+ ")(Exception:" + e.toString(), loglevel);
			throw createSpecificException(e, true, loglevel);
		} catch (Exception e) {
			if(!logException)
				loglevel = LogLevel.DEBUG;
			logMsg("Query failed(" + cmdElement.toString()
					+ ")(Exception:" + e.toString(), loglevel);
			// Only this branch honours throwException; when it is false the failure ends as the
			// null return below.
			if (throwException) {
				throw createSpecificException(e, logException, loglevel);
			}
		}
		// Callers that do not request throwing must expect null both here and when the server
		// returns no element.
		return null;
	}
	
	public NetappXMLResultSet queryForXMLResult(String cmd, Map<String, Object> opts,
			boolean logException){
		return queryForXMLResult(cmd, opts, logException, false);
	}

	/**
	 * Query the ONTAP API (opts can be null), returns null on failure
	 **/
	public NetappXMLResultSet queryForXMLResult(String cmd, Map<String, Object> opts) {
		// Logs at ERROR and throws only for IO, authentication and protocol failures.
		return queryForXMLResult(cmd, opts, true);
	}

	/**
	 * Query the ONTAP API (opts can be null) and handle any errors
	 **/
	public NetappXMLResultSet queryForXMLResultwithThrow(String cmd, Map<String, Object> opts) {
		return queryForXMLResult(cmd, opts, true, true);
	}
	
	/**
	 * Query the ONTAP API (opts can be null) and handle any errors, logging them as INFO
	 **/
	public NetappXMLResultSet queryForXMLResultwithThrowAndLogAsInfo(String cmd, Map<String, Object> opts) {
		return queryForXMLResult(cmd, opts, true, true, LogLevel.INFO);
	}
	
	public NetappXMLResultSet queryForXMLResultQuietly(String cmd,
			Map<String, Object> opts) {
		//query without logging as ERROR on failure
		return queryForXMLResult(cmd, opts, false, true, LogLevel.INFO);
	}

	public NetappXMLResultSet queryForXMLResultAndLogAsInfo(String cmd,
			Map<String, Object> opts) {
		return queryForXMLResult(cmd, opts, true, false, LogLevel.INFO);
	}
	
	/**
	 * Retries the query while it fails with NetappProtocolException
	 * @throws NetappProtocolException if maxRetries is exceeded
	 */
	public NetappXMLResultSet queryForXMLResultwithThrowAndRetry(String cmd, Map<String, Object> opts, int maxRetries) {
		// Each attempt runs immediately after the previous one; only NetappProtocolException,
		// which ERROR_NA_PROTOCOL produces, is retried and any other exception ends the loop.
		// Example: maxRetries 3 allows up to three attempts, and 0 or less throws without
		// querying.
		for(int i=0; i<maxRetries; i++) {
			//No sleep
			try {
				return queryForXMLResultwithThrowAndLogAsWarn(cmd, opts);
			} catch (NetappProtocolException e) {
				// Just continue
			}
		}
		throw new NetappProtocolException(msgRes.getMessage(LogMessages.NP_MAX_RETRY_REACHED.name(), 
			new Object[] {maxRetries, cmd}, localeForLog)) ;
	}
	
	public NetappXMLResultSet queryForXMLResultwithThrowAndLogAsWarn(String cmd, Map<String, Object> opts) {
		return queryForXMLResult(cmd, opts, true, true, LogLevel.WARN);
	}
	
	/**
	 * Query the ONTAP API (opts can be null) , this is for nested query
	 **/
	public NetappXMLResultSet queryForXMLResult(String cmd, Map<String, Object> opts, String nestedCmd,
			Map<String, Object> nestedOpts) {

		// Unlike the map-based query above, every option and nested option value is cast to String
		// while the request is built outside the try block, so a non-String value throws
		// ClassCastException unmapped.
		checkValidConnection();
		// Render the basic command
		NaElement cmdElement = new NaElement(cmd);
		if (opts != null) {
			for (Map.Entry<String, Object> entry : opts.entrySet()) {
				cmdElement.addNewChild(entry.getKey(),((String) entry.getValue()));
			}
		}

		// The nested element, named nestedCmd, is added only when nestedOpts is non-null.
		if (nestedOpts != null) {
			NaElement nestedCmdElement = new NaElement(nestedCmd);
			for (Map.Entry<String, Object> entry : nestedOpts.entrySet()) {
				nestedCmdElement.addNewChild(entry.getKey(),((String) entry.getValue()));
			}
			cmdElement.addChildElem(nestedCmdElement);
		}

		try {
			NaElement resultElement = naServer.invokeElem(cmdElement);
			return createStorageResultSetXML(cmd, resultElement);
		} catch (IOException | NaAuthenticationException e) {

			throw createSpecificException(e, true);

		}catch (Exception e) {
			logger.info("Call NetApp ONTAP API failed(" + cmd.toString()
					+ ")(Exception:" + e.toString() + ")");
			throw createSpecificException(e, false);
		}
	}

	/**
	 * close the session with netapp filer
	 **/
	@Override
	public void DestroySession() {
		
			// Calling this again after the session is closed does nothing; later calls then fail
			// in checkValidConnection.
			if (naServer != null) {
				logger.info("** Removing session:(" + sessionReq.getLogicalHost()
						+ ")" +" Vserver(" + naServer.getVserver() + ")");
				naServer.close();
				naServer = null;

		}
	}

	/**
	 * throws netapp exception when there is no active connection to the
	 * netapp filer
	 **/
	private void checkValidConnection() {
		if (naServer == null) {
			// No exception is passed and bTraceStack is false, so only the resource message is
			// logged and it becomes the thrown message.
			String msg = logExceptionMessage(
					LogMessages.NP_NO_ACTIVE_FILER_CONNECTION, null,
					null, false);
			throw new NetappException(msg);
		}
	}

	/**
	 * create the result set in xml object
	 * 
	 * @param cmd
	 *            - API name/command
	 * @param resultElement
	 *            - element thats encapsulate the result set from netapp
	 * @return NetappXMLResultSet
	 * 
	 */
	public NetappXMLResultSet createStorageResultSetXML(String cmd, NaElement resultElement) {
		// A null element from invokeElem becomes a null result rather than an empty result set.
		if(resultElement == null)
			return null;
		return new NetappXMLResultSet(resultElement);
	}

	/**
	 * Get logical host name
	 * 
	 * **/
	public String getHostName() {
		// Prefers the logical host set on the request and falls back to the connection host.
		if(sessionReq.getLogicalHost() != null)
			return sessionReq.getLogicalHost();
		else
			return sessionReq.getHost();
	}

	/**
	 * Get host system name
	 * 
	 * **/
	@Override
	public String getSystemName() {
		// A vserver-scoped session reports the vserver name; otherwise the name is fetched once
		// through NetappSystemImpl, which queries via this session, and cached for the life of
		// this object.
		if(naServer.getVserver() != null)
			return naServer.getVserver();
		else {
			if (this.systemName == null) {
				NetappSystemImpl systemImpl = new NetappSystemImpl(this);
				this.systemName = systemImpl.getSystemName();
				logger.debug("System Name:"+this.systemName);
			}
			return this.systemName;
		}
	}
	
	@Override
	public int getZapiMajorVer() {
		return zapiMajorVer;
	}

	@Override
	public int getZapiMinorVer() {
		return zapiMinorVer;
	}
	
	
	public void setMsgRes(MessageSource msgRes) {
		this.msgRes = msgRes;
	}

	private String logExceptionMessage(LogMessages msgID, Object[] obArray,
			Throwable e, boolean bTraceStack) {
		return logExceptionMessage(msgID, obArray, e, bTraceStack, LogLevel.ERROR);
	}
	
	private String logExceptionMessage(LogMessages msgID, Object[] obArray,
			Throwable e, boolean bTraceStack, LogLevel loglevel) {
		// Looks up the resource text for msgID with the given arguments in the log locale, logs it
		// with the exception's message appended, and returns only the resource text.
		String message = msgRes.getMessage(msgID.name(), obArray, localeForLog);
		String expMessage = message + " " + ((e == null) ? "" : e.getMessage());

		logMsg(expMessage, loglevel);
		if(bTraceStack) {
			loglevel = LogLevel.INFO;
			switch (loglevel) {
			case ERROR:
				logger.error(message, e.getStackTrace());
				break;
			case WARN:
				logger.warn(message, e.getStackTrace());
				break;
			case INFO:
				logger.info(message, e.getStackTrace());
				break;
			case DEBUG:
				logger.debug(message, e.getStackTrace());
				break;
			}
		}
		return message;
	}
	
	
	/**
	 * Get ontap version
	 * 
	 **/
	public String getOsVersion()
	{
		return ontapVersion;
	}

	public int getOntapGenerationVer() {
		return OntapGenerationVer;
	}

	public int getOntapMajorVer() {
		return OntapMajorVer;
	}

	public int getOntapMinorVer() {
		return OntapMinorVer;
	}
	
	public int getZapiMajorVersion() {
		return zapiMajorVer;
	}

	public int getZapiMinorVersion() {
		return zapiMinorVer;
	}

	/***
	 * true if passed in ZAPI version is <= connected ZAPI version
	 */
	public boolean checkZapiVersion(int majorVer, int minorVer) {
		// Compares major first, then minor. Example: connected at 1.21, checkZapiVersion(1, 20) is
		// true, (1, 30) is false and (2, 0) is false.
		if (this.zapiMajorVer > majorVer)
			return true;
		else if (this.zapiMajorVer < majorVer)
			return false;
		else if (this.zapiMinorVer >= minorVer)
			return true;
		return false;
	}
	
	@Override
	public boolean checkOntapVersion(int generation, int majorVer, int minorVer){
		// Compares generation, then major, then minor. Example: connected at 9.1.0,
		// checkOntapVersion(8, 3, 1) is true because 9 exceeds 8, and (9, 2, 0) is false.
		Assert.notNull(naServer);
		if (this.OntapGenerationVer > generation)
			return true;
		else if (this.OntapGenerationVer < generation)
			return false;
		else if (this.OntapMajorVer > majorVer)
			return true;
		else if (this.OntapMajorVer < majorVer)
			return false;
		else if (this.OntapMinorVer >= minorVer)
			return true;
		return false;
	}
	
	public String getVserver() {
		Assert.notNull(naServer);
		return naServer.getVserver();
	}

	@Override
	public void setVserver(String vserverName) {
		// A different non-null name retargets the existing connection in place without
		// reconnecting.
		if (vserverName != null) {
			if(!vserverName.equals(naServer.getVserver())) {
				sessionReq.setVserver(vserverName);
				naServer.setVserver(vserverName);
			}
			return;
		} else if(naServer.getVserver() == null) {
			return;
		}
		
		// Clearing naServer lets CreateSession pass its null assertion while old stays reachable;
		// the session is rebuilt unscoped with the old connection's timeout.
		NaServer old = naServer;
		this.naServer = null;
		sessionReq.setVserver(vserverName);
		try{
			this.CreateSession(sessionReq, old.getTimeout());
		} finally {
			// CreateSession clears naServer when it fails, so this restores the old connection and
			// its vserver on the request before the exception propagates; on success the old
			// connection is closed.
			if(naServer == null) {
				naServer = old;
				sessionReq.setVserver( naServer.getVserver());
			} else {
				old.close();
			}
		}
	}

	public void setVfilerTunneling(String vfilerName) {
		naServer.setVfilerTunneling(vfilerName);
	}
	
	public void setCatProvId(Object catProvId) {
		this.catProvId = catProvId;
	}

	public Object getCatProvId() {
		return this.catProvId;
	}
	
	private void logMsg(String logMsg, LogLevel loglevel) {
		// A null level is treated as ERROR.
		if (loglevel == null)
			loglevel = LogLevel.ERROR;
		switch (loglevel) {
		case ERROR:
			logger.error(logMsg);
			break;
		case WARN:
			logger.warn(logMsg);
			break;
		case INFO:
			logger.info(logMsg);
			break;
		case DEBUG:
			logger.debug(logMsg);
			break;
		}
	}

}
