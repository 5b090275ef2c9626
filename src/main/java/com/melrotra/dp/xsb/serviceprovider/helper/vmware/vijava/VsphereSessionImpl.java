/*
 * Opens a vSphere SDK session through vijava's ServiceInstance and keeps that session with the
 * host details and credentials used to reach it. CreateSession builds the SDK URL from the request
 * and logs in. It then records the server's instance UUID and the host fields, and applies an
 * optional communication timeout last, because that step needs the live connection. Any failure
 * during creation goes through createSpecificException, which uses the VijavaApiFailureType table
 * to pick an XSB exception. isConnected and isVersionOrGreater query the open session.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.vmware.vijava;

import com.melrotra.dp.xsb.commons.XSBAuthenticationException;
import com.melrotra.dp.xsb.commons.XSBCommunicationException;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.XSBInvalidParameterException;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.VsphereSession;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.exception.VsphereGenericException;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.exception.VsphereSnapshotCreationException;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereSessionReq;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.vijava.messages.LogMessages;
import com.vmware.vim25.FileFault;
import com.vmware.vim25.InvalidLogin;
import com.vmware.vim25.InvalidProperty;
import com.vmware.vim25.InvalidState;
import com.vmware.vim25.RuntimeFault;
import com.vmware.vim25.SnapshotFault;
import com.vmware.vim25.TaskInProgress;
import com.vmware.vim25.VmConfigFault;
import com.vmware.vim25.mo.ServiceInstance;
import com.vmware.vim25.ws.Client;

import java.net.URL;
import java.rmi.RemoteException;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VsphereSessionImpl implements VsphereSession{
	private static final Logger logger = LoggerFactory.getLogger( VsphereSessionImpl.class );
	private static final String HTTP = "http";
	private static final String HTTPS = "https";
	private static final String SDK = "sdk";
	private ServiceInstance si = null;
	private EnumMessageSource msgRes;
	private String logicalHostName = null;
	private String hostName = null;
	/**
	 * Read once when the object is built, so every log message from this instance uses the same
	 * locale.
	 */
	private Locale localeForLog = XSBEnv.getLogLocale();
	private String hostId;
	private String url;
	private String username;
	private String password;
	private String hostIdInCatalog;
	private Object catProvId;
	private Object rbacProcObj;
	
	public void CreateSession(VsphereSessionReq session) {
		// Passed as the last ServiceInstance argument, so server certificates are not ignored.
		boolean ignoreCert = false;

		try{
			String scheme = (session.isSSL()) ? HTTPS: HTTP;
		
			url = scheme + "://" + session.getHost() + ":" + session.getPort() + "/" + SDK;
			username = session.getUser();
			password = session.getPassword();

			// Login happens here. If it throws, url, username and password are already stored, but
			// the host fields and hostId below stay unset.
			this.si = new ServiceInstance(new URL(url), session.getUser(), session.getPassword(), ignoreCert);
			// hostId is the server's instance UUID from its about info, not anything taken from
			// the request.
			setHostId(si.getAboutInfo().getInstanceUuid());
			logicalHostName = session.getLogicalHost();
			hostName = session.getHost();
			hostIdInCatalog = session.getHostIdInCatalog();
			// Runs after si is assigned because the timeout is set on si's web-service client.
			validateAndAddOptions(session.getOptions());

		}catch(Exception e){			
			// Every exception, including a malformed URL or a failed login, leaves as an
			// XSBException chosen by type.
			throw createSpecificException(e);

		}
		
	}

    /**
     * A null si reports false. Otherwise currentTime makes a real round trip to the server, and
     * any exception it throws counts as disconnected.
     */
    public boolean isConnected() {
        boolean vSphereConnected = false;

        if (si != null) {
            try {
                si.currentTime();
                vSphereConnected = true;
            }
            catch (Exception e)
            {
                vSphereConnected = false;
            }
        }

        return (vSphereConnected);
    }

	private void setTimeOutForServer(String timeOutValue) {

		try {
			// The option value is in seconds: "30" gives 30000 ms. A non-numeric value throws
			// here, is logged below, and leaves the client's timeouts unchanged.
			int timeoutMilliSec = Integer.parseInt(timeOutValue) * 1000;
			// Needs msgRes set through setMsgRes first. An exception here is also caught below, so
			// no timeout is applied.
			logger.info(msgRes.getMessage(localeForLog, LogMessages.VP_OPTION_FOR_TIMEOUT, new Object[]{timeoutMilliSec, hostName}));
			Client wsc = si.getServerConnection().getVimService().getWsc();
			wsc.setConnectTimeout(timeoutMilliSec);
			// The same value bounds both the connect phase and each read.
			wsc.setReadTimeout(timeoutMilliSec);
		} catch (Exception e) {
			logger.error("" , e);
		}
	}

	private void validateAndAddOptions(Map<String, String> opts) {

		if (null != opts) {
			final String connTimeOutKey = VsphereSession.Options.COMMUNICATION_TIMEOUT.name();
			for (Map.Entry<String, String> entry : opts.entrySet()) {
				// Keys match the COMMUNICATION_TIMEOUT option name without regard to case. Only
				// the first matching entry is applied, because the loop returns right after it.
				if (connTimeOutKey.equalsIgnoreCase(entry.getKey())) {
					setTimeOutForServer(entry.getValue());
					return;
				}
			}
		}
	}
	
	@Override
	public void DestroySession() {
		// Only valid after a successful CreateSession, since si is dereferenced directly.
		si.getServerConnection().logout();
	}
	
	/**
	 * The logical host name from the request wins when present. Otherwise the address used to
	 * connect is returned.
	 */
	public String getHostName() {
		if(logicalHostName != null){
			return logicalHostName;
		} else {
			return hostName;
		}		
	}
	public String getHostAddress() {		
		return this.hostName;
	}
	
	
	/**
	 * Maps a vijava or Java exception type to the XSB exception raised for it. Each constant holds
	 * a class to match and an optional message fragment.
	 */
	private enum VijavaApiFailureType 
	{
		/**
		 * Doubles as the fallback, and as the first constant it also catches any exception that is
		 * already an XSBException.
		 */
		ERROR_NOT_LISTED(XSBException.class,null){
			@Override
			public XSBException toXsbException(Throwable cause) {
				return new VsphereGenericException("", cause);
			}
		},
		
		ERROR_AUTHENTICATION(InvalidLogin.class,null){
			@Override
			public XSBException toXsbException(Throwable cause) {
				return new XSBAuthenticationException("", cause );
			}
		},
		
		ERROR_INVALID_PROPERTY(InvalidProperty.class,null){
			@Override
			public XSBException toXsbException(Throwable cause) {
				return new XSBInvalidParameterException("", cause);
			}
		},
		
		ERROR_RUNTIME_FAULT(RuntimeFault.class, null){
			@Override
			public XSBException toXsbException(Throwable cause) {
				return new XSBCommunicationException("", cause);
			}
		},

		ERROR_VM_CONFIG_FAULT(VmConfigFault.class, null){
			@Override
			public XSBException toXsbException(Throwable cause) {
				return new VsphereSnapshotCreationException("", cause);
			}
		},

		ERROR_SNAPSHOT_FAULT(SnapshotFault.class, null){
			@Override
			public XSBException toXsbException(Throwable cause) {
				return new VsphereSnapshotCreationException("", cause);
			}
		},

		ERROR_TASK_IN_PROGRESS(TaskInProgress .class, null){
			@Override
			public XSBException toXsbException(Throwable cause) {
				return new VsphereSnapshotCreationException("", cause);
			}
		},

		ERROR_FILE_FAULT(FileFault.class, null){
			@Override
			public XSBException toXsbException(Throwable cause) {
				return new VsphereSnapshotCreationException("", cause);
			}
		},

		ERROR_INTERRUPTED(InterruptedException.class, null){
			@Override
			public XSBException toXsbException(Throwable cause) {
				return new VsphereSnapshotCreationException("", cause);
			}
		},

		ERROR_INVALID_STATE(InvalidState.class, null){
			@Override
			public XSBException toXsbException(Throwable cause) {
				return new VsphereSnapshotCreationException("", cause);
			}
		},

		ERROR_CONNECTION(RemoteException.class, null){
			@Override
			public XSBException toXsbException(Throwable cause) {
				return new XSBCommunicationException("", cause);
			}
		};
		
		private final String expectedMsg;
		private final Class<? extends Exception> expectedException; 
		
		private VijavaApiFailureType(Class<? extends Exception> apiExceptionType, String errno) {
			expectedException = apiExceptionType;
			expectedMsg= errno;
		}
		
		public static VijavaApiFailureType getFailureType(Exception apiException, String errMsg){
			// Checks constants in declaration order and returns the first match, so a constant
			// listed earlier wins over a later one whose class the exception also matches, such as
			// ERROR_CONNECTION's RemoteException.
			for(VijavaApiFailureType knownType : VijavaApiFailureType.values()){
				if( knownType.expectedException.isInstance(apiException) ){
					// Every constant here passes null as its message, so only the class test
					// decides. A non-null fragment would also require the message to contain it.
					if( knownType.expectedMsg == null || (knownType.expectedMsg != null && errMsg.contains(knownType.expectedMsg)) ){
						return knownType;
					}
				}
			}
			// With no match, the result is VsphereGenericException.
			return ERROR_NOT_LISTED;
		}
		public abstract XSBException toXsbException(Throwable cause);
	}
	
	public static XSBException createSpecificException(Exception e) {
		// A null message becomes "" so the message test in getFailureType never receives null.
		String message = (e.getMessage()== null)?"": e.getMessage();
		return VijavaApiFailureType.getFailureType(e,message).toXsbException(e);
	}
	
	public void setMsgRes(EnumMessageSource msgRes) {
		this.msgRes = msgRes;
	}

	public ServiceInstance getServiceInstance(){
		return si;
	}
	
	public String getHostId() {
		return hostId;
	}

	public void setHostId(String hostId) {
		this.hostId = hostId;
	}

	public Object getCatProvId() {
		return catProvId;
	}

	public void setCatProvId(Object catProvId) {
		this.catProvId = catProvId;
	}

	public String getHostIdInCatalog() {
		return hostIdInCatalog;
	}

	public void setHostIdInCatalog(String hostIdInCatalog) {
		this.hostIdInCatalog = hostIdInCatalog;
	}

	public Object getRbacProcObj() {
		return rbacProcObj;
	}

	public void setRbacProcObj(Object rbacProcObj) {
		this.rbacProcObj = rbacProcObj;
	}

	/**
	 * Check if vSphere version (or greater).
	 *
	 * @param major Major version number.
	 * @param minor Minor version number.
	 * @return TRUE if vSphere version is greater than or equal to major/minor version.
	 */
	public boolean isVersionOrGreater(int major, int minor)
    {
        String apiVerStr = getServiceInstance().getAboutInfo().getApiVersion();
        // Splits the API version on literal dots, e.g. "6.7.1" gives ["6","7","1"]. Parts after
        // the second are ignored, and a version with one part yields false.
        String[] apiVerStrArray = apiVerStr.split("\\.");

        if (apiVerStrArray.length >= 2)
        {
            int majorApi = Integer.parseInt(apiVerStrArray[0]);
            int minorApi = Integer.parseInt(apiVerStrArray[1]);

            // With API "6.7": (6,5) is true because the major parts are equal and 7 >= 5; (7,0) is
            // false; (5,9) is true because 6 > 5.
            if (majorApi > major)
            {
                return true;
            }
            else if (majorApi == major && minorApi >= minor)
            {
                return true;
            }
        }

        return false;
    }

    @Override
    public String getUrl()
    {
        // Holds the SDK URL built in CreateSession; it stays null until CreateSession is called.
        return url;
    }

    @Override
    public String getUsername()
    {
        return username;
    }

    @Override
    public String getPassword()
    {
        return password;
    }
}
