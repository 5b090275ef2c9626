/*
 * Converts exceptions raised while talking to the WS-Management client into XSBException
 * subclasses. createSpecificException picks the first enum constant, in declaration order, whose
 * expected exception type matches the thrown exception. That constant's toXsbException then wraps
 * the original as the cause of the chosen exception. Some constants look further, at the HTTP
 * response code or at the wrapped cause, to pick a more specific type, and anything unmatched
 * becomes HypervGenericException.
 */
package com.melrotra.dp.xsb.hypervprovider.wsman;

import com.melrotra.dp.xsb.commons.XSBCommunicationException;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.hypervprovider.exception.HypervConnectException;
import com.melrotra.dp.xsb.hypervprovider.exception.HypervDomException;
import com.melrotra.dp.xsb.hypervprovider.exception.HypervGenericException;
import com.melrotra.dp.xsb.hypervprovider.exception.HypervIoException;
import com.melrotra.dp.xsb.hypervprovider.exception.HypervNoRouteToHostException;
import com.melrotra.dp.xsb.hypervprovider.exception.HypervProtocolException;
import com.melrotra.dp.xsb.hypervprovider.exception.HypervUnauthenticatedException;
import com.melrotra.dp.xsb.hypervprovider.exception.HypervWsmanException;
import com.melrotra.dp.xsb.hypervprovider.exception.HypervWsmanRuntimeException;

import intel.management.wsman.WsmanException;
import intel.management.wsman.WsmanRuntimeException;

import java.io.IOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.ProtocolException;
import java.net.UnknownHostException;
import java.rmi.RemoteException;

import org.w3c.dom.DOMException;

public class HypervProviderExceptionHandler {

	
	/**
	 * Private so the class is used only through its static method.
	 */
	private HypervProviderExceptionHandler()
	{
		
	}
	
	/**
	 * Each constant pairs an exception class and an optional message substring with a rule for
	 * building the replacement exception; declaration order is the match order.
	 */
	private enum WsmanClientApiFailureType
	{
		/**
		 * Listed first, so an exception that is already an XSBException is wrapped in
		 * HypervGenericException rather than passed through; it is also the fallback when no
		 * constant matches.
		 */
		ERROR_NOT_LISTED(XSBException.class, null) {
			public XSBException toXsbException(Throwable cause)
			{
				return new HypervGenericException("", cause);
			}
		},
		
		ERROR_UNKNOWN_HOST(UnknownHostException.class, null) {
			public XSBException toXsbException(Throwable cause)
			{
				return new XSBException("", cause);
			}
		},
		
		/**
		 * Only RemoteException and its subclasses land here; a plain IOException matches no
		 * constant and ends as HypervGenericException.
		 */
		ERROR_CONNECTION(RemoteException.class, null) {
			public XSBException toXsbException(Throwable cause)
			{
				return new XSBCommunicationException("", cause);
			}
		}, 
		
		ERROR_WSMAN(WsmanException.class, null) {
			public XSBException toXsbException(Throwable cause)
			{
				WsmanException w=(WsmanException)cause;
				Integer err = w.getResponseCode();
				// A 401 response is reported as an authentication failure before any cause is
				// examined; the null check avoids unboxing a missing code.
				if (err != null && err == 401)
				{
					return new HypervUnauthenticatedException("", cause);
				}
				Throwable rootCause = cause.getCause();
				// NoRouteToHostException and ConnectException are SocketExceptions and
				// ProtocolException is an IOException, so they are tested before the general
				// IOException branch, which would otherwise catch them all.
				if (rootCause instanceof NoRouteToHostException)
					return new HypervNoRouteToHostException("", cause);
				
				if (rootCause instanceof ConnectException)
					return new HypervConnectException("", cause);

				if (rootCause instanceof ProtocolException)
					return new HypervProtocolException("", cause);

				if (rootCause instanceof IOException)
					return new HypervIoException("", cause);

				if (rootCause instanceof DOMException)
					return new HypervDomException("", cause);

                
                return new HypervWsmanException("",cause);
			}
		},

		ERROR_WSMAN_RUNTIME(WsmanRuntimeException.class, null) {
			public XSBException toXsbException(Throwable cause)
			{
				Throwable rootCause = cause.getCause();
                if (rootCause instanceof DOMException)
					return new HypervDomException("", cause);

                
                return new HypervWsmanRuntimeException("",cause);
			}
		},

		/**
		 * DOMException is a RuntimeException, so this constant must stay above ERROR_RUNTIME to be
		 * reached.
		 */
		ERROR_DOM(DOMException.class, null) {
			public XSBException toXsbException(Throwable cause)
			{
				return new HypervDomException("", cause);
			}
		},

		/**
		 * Catches any RuntimeException not matched above; one whose cause is a DOMException yields
		 * HypervDomException, and any other yields HypervWsmanRuntimeException.
		 */
		ERROR_RUNTIME(RuntimeException.class, null) {
			public XSBException toXsbException(Throwable cause)
			{
				Throwable rootCause = cause.getCause();
                if (rootCause instanceof DOMException)
					return new HypervDomException("", cause);

                
                return new HypervWsmanRuntimeException("",cause);
			}
		};
		
		private WsmanClientApiFailureType(Class<? extends Exception> expectedException, String expectedMsg)
		{
			this.expectedException=expectedException;
			this.expectedMsg=expectedMsg;
		}
		
		public abstract XSBException toXsbException (Throwable cause);
		
		/**
		 * While every constant's expectedMsg is null, only the type test decides; exceptionMsg
		 * must be non-null whenever a substring is set.
		 */
		public static WsmanClientApiFailureType getFailureType(Exception ve, String exceptionMsg)
		{
			for (WsmanClientApiFailureType knownType : WsmanClientApiFailureType.values())
			{
				// Ensure that the thrown exception is an instance of the expected exception (for the known failure).
				// If we have a method of additional filtering (substring of the exception's message), use
				// this too
				if (knownType.expectedException.isInstance(ve) && 
						(knownType.expectedMsg == null || 
						   (knownType.expectedMsg != null && exceptionMsg.contains(knownType.expectedMsg))))
					return knownType;
			}
			
			return WsmanClientApiFailureType.ERROR_NOT_LISTED;
		}
 		
		private final Class<? extends Exception> expectedException;
		
		private final String expectedMsg;
		
	}
	
	
	/**
	 * A null message becomes an empty string so the substring test cannot fail on it; for example,
	 * a WsmanException with response code 401 comes back as HypervUnauthenticatedException
	 * wrapping e.
	 */
	public static XSBException createSpecificException(Exception e)
	{
		String message = (e.getMessage() == null ? "" : e.getMessage());
		return WsmanClientApiFailureType.getFailureType(e, message).toXsbException(e);
	}
	
	
}
