/*
 * Converts exceptions thrown by the vijava vSphere client into the provider's XSBException
 * subclasses. The public createSpecificException methods first look at a bare RemoteException or
 * RuntimeException whose message carries the "VI SDK invoke exception:" marker followed by a class
 * name, and find that name among the enum's registered classes. Anything else goes to the enum's
 * create methods, which test the exception against each constant's class in declaration order and
 * let the first match build the result. A null cause or an unmatched one becomes a
 * VsphereGenericException. The class keeps no state.
 */
package com.melrotra.dp.xsb.vsphereprovider.vijava;

import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.vsphereprovider.exception.VsphereGenericException;
import com.melrotra.dp.xsb.vsphereprovider.exception.VsphereVijavaDuplicateNameException;
import com.melrotra.dp.xsb.vsphereprovider.exception.VsphereVijavaFileFaultException;
import com.melrotra.dp.xsb.vsphereprovider.exception.VsphereVijavaInvalidArgumentException;
import com.melrotra.dp.xsb.vsphereprovider.exception.VsphereVijavaInvalidLoginException;
import com.melrotra.dp.xsb.vsphereprovider.exception.VsphereVijavaInvalidNameException;
import com.melrotra.dp.xsb.vsphereprovider.exception.VsphereVijavaInvalidPropertyException;
import com.melrotra.dp.xsb.vsphereprovider.exception.VsphereVijavaInvalidRequestException;
import com.melrotra.dp.xsb.vsphereprovider.exception.VsphereVijavaInvalidStateException;
import com.melrotra.dp.xsb.vsphereprovider.exception.VsphereVijavaManagedObjectNotFoundException;
import com.melrotra.dp.xsb.vsphereprovider.exception.VsphereVijavaRemoteException;
import com.melrotra.dp.xsb.vsphereprovider.exception.VsphereVijavaRequestCancelledException;
import com.melrotra.dp.xsb.vsphereprovider.exception.VsphereVijavaResourceInUseException;
import com.melrotra.dp.xsb.vsphereprovider.exception.VsphereVijavaRuntimeFaultException;
import com.melrotra.dp.xsb.vsphereprovider.exception.VsphereVijavaSnapshotFaultException;
import com.melrotra.dp.xsb.vsphereprovider.exception.VsphereVijavaTaskInProgressException;
import com.melrotra.dp.xsb.vsphereprovider.exception.VsphereVijavaUnknownHostException;
import com.melrotra.dp.xsb.vsphereprovider.exception.VsphereVijavaVmConfigFaultException;
import com.vmware.vim25.DuplicateName;
import com.vmware.vim25.FileFault;
import com.vmware.vim25.InvalidArgument;
import com.vmware.vim25.InvalidLogin;
import com.vmware.vim25.InvalidName;
import com.vmware.vim25.InvalidProperty;
import com.vmware.vim25.InvalidRequest;
import com.vmware.vim25.InvalidState;
import com.vmware.vim25.ManagedObjectNotFound;
import com.vmware.vim25.RequestCanceled;
import com.vmware.vim25.ResourceInUse;
import com.vmware.vim25.RuntimeFault;
import com.vmware.vim25.SnapshotFault;
import com.vmware.vim25.TaskInProgress;
import com.vmware.vim25.VmConfigFault;

import java.net.UnknownHostException;
import java.rmi.RemoteException;

public class VsphereProviderExceptionHandler {

	/**
	 * Only static methods are offered, so the constructor stays private and no instances are made.
	 */
	private VsphereProviderExceptionHandler() {
	}

	/**
	 * Each constant pairs a source exception class with an optional message fragment and builds
	 * the matching provider exception. Declaration order is the search order for both create and
	 * the name lookup, so the first constant that matches wins.
	 */
	private enum VijavaApiFailureType {

		/**
		 * It is listed first with XSBException.class, so a cause that is already an XSBException
		 * is rewrapped as a VsphereGenericException. It is also the fallback used by create.
		 */
		ERROR_NOT_LISTED(XSBException.class, null) {
			@Override
			public XSBException toXsbException(String msg, Throwable cause) {
				return new VsphereGenericException(msg, cause);
			}
		},
		ERROR_NOT_FOUND(ManagedObjectNotFound.class, null) {
			@Override
			public XSBException toXsbException(final String msg, final Throwable cause) {
				return new VsphereVijavaManagedObjectNotFoundException(msg, cause);
			}
		},
		ERROR_AUTHENTICATION(InvalidLogin.class, null) {
			@Override
			public XSBException toXsbException(String msg, Throwable cause) {
				return new VsphereVijavaInvalidLoginException(msg, cause);
			}
		},
		ERROR_INVALID_PROPERTY(InvalidProperty.class, null) {
			@Override
			public XSBException toXsbException(String msg, Throwable cause) {
				return new VsphereVijavaInvalidPropertyException(msg, cause);
			}
		},
		ERROR_INVALID_ARGUMENT(InvalidArgument.class, null) {
			@Override
			public XSBException toXsbException(String msg, Throwable cause) {
				// The cause is null when this is reached through the name lookup, so no suffix is
				// added then. For example, msg "Delete failed" with invalid property "vmName"
				// gives "Delete failed Name: vmName".
				if (cause instanceof InvalidArgument) {
					InvalidArgument ex = (InvalidArgument) cause;
					msg = msg + " Name: " + ex.getInvalidProperty();
				}
				return new VsphereVijavaInvalidArgumentException(msg, cause);
			}
		},
		ERROR_INVALID_REQUEST(InvalidRequest.class, null) {
			@Override
			public XSBException toXsbException(String msg, Throwable cause) {
				return new VsphereVijavaInvalidRequestException(msg, cause);
			}
		},
		ERROR_UNKNOWN_HOST(UnknownHostException.class, null) {
			@Override
			public XSBException toXsbException(String msg, Throwable cause) {
				return new VsphereVijavaUnknownHostException(msg, cause);
			}
		},
		ERROR_REQUEST_CANCELED(RequestCanceled.class, null) {
			@Override
			public XSBException toXsbException(String msg, Throwable cause) {
				return new VsphereVijavaRequestCancelledException(msg, cause);
			}
		},
		ERROR_RUNTIME_FAULT(RuntimeFault.class, null) {
			@Override
			public XSBException toXsbException(String msg, Throwable cause) {
				return new VsphereVijavaRuntimeFaultException(msg, cause);
			}
		},
		ERROR_INVALID_NAME(InvalidName.class, null) {
			@Override
			public XSBException toXsbException(String msg, Throwable cause) {
				return new VsphereVijavaInvalidNameException(msg, cause);
			}
		},
		ERROR_VM_CONFIG_FAULT(VmConfigFault.class, null) {
			@Override
			public XSBException toXsbException(String msg, Throwable cause) {
				return new VsphereVijavaVmConfigFaultException(msg, cause);
			}
		},
		ERROR_SNAPSHOT_FAULT(SnapshotFault.class, null) {
			@Override
			public XSBException toXsbException(String msg, Throwable cause) {
				return new VsphereVijavaSnapshotFaultException(msg, cause);
			}
		},
		ERROR_TASK_IN_PROGRESS(TaskInProgress.class, null) {
			@Override
			public XSBException toXsbException(String msg, Throwable cause) {
				return new VsphereVijavaTaskInProgressException(msg, cause);
			}
		},
		ERROR_FILE_FAULT(FileFault.class, null) {
			@Override
			public XSBException toXsbException(String msg, Throwable cause) {
				return new VsphereVijavaFileFaultException(msg, cause);
			}
		},
		ERROR_DUPLICATE_NAME(DuplicateName.class, null) {
			@Override
			public XSBException toXsbException(String msg, Throwable cause) {
				return new VsphereVijavaDuplicateNameException(msg, cause);
			}
		},
		ERROR_INVALID_STATE(InvalidState.class, null) {
			@Override
			public XSBException toXsbException(String msg, Throwable cause) {
				return new VsphereVijavaInvalidStateException(msg, cause);
			}
		},
		ERROR_RESOURCE_IN_USE(ResourceInUse.class, null) {
			@Override
			public XSBException toXsbException(String msg, Throwable cause) {
				// With msg "Remove failed", name "ds1" and type "Datastore", the text becomes
				// "Remove failed Name: ds1 Type: Datastore". The suffix is skipped when the cause
				// is null.
				if (cause instanceof ResourceInUse) {
					ResourceInUse ex = (ResourceInUse) cause;
					msg = msg + " Name: " + ex.getName() + " Type: " + ex.getType();
				}
				return new VsphereVijavaResourceInUseException(msg, cause);
			}
		},
		/**
		 * This constant is last, so it only catches a RemoteException that no earlier constant
		 * matched; a plain RemoteException lands here.
		 */
		ERROR_CONNECTION(RemoteException.class, null) {
			@Override
			public XSBException toXsbException(String msg, Throwable cause) {
				return new VsphereVijavaRemoteException(msg, cause);
			}
		};

		/**
		 * A cause must be an instance of this class for the constant to match. Its fully qualified
		 * name is also compared with the text after the marker.
		 */
		private final Class<? extends Exception> expectedException;
		/**
		 * This is a substring the message must contain for the constant to match. Every constant
		 * here passes null, so the class test alone decides.
		 */
		private final String expectedMsg;

		private VijavaApiFailureType(final Class<? extends Exception> apiExceptionType, final String expectedMsg) {
			this.expectedException = apiExceptionType;
			this.expectedMsg = expectedMsg;
		}

		/**
		 * Builds this constant's provider exception. Both msg and cause may be null when reached
		 * from the name lookup.
		 */
		public abstract XSBException toXsbException(String msg, Throwable cause);

		/**
		 * Expects a non-null cause, because its message is read before the two-argument create can
		 * check for null.
		 */
		public static XSBException create(Throwable cause) {
			return create(getErrorMessageSafe(cause), cause);
		}

		public static XSBException create(String msg, Throwable cause) {
			if (cause != null) {
				for (VijavaApiFailureType knownType : VijavaApiFailureType.values()) {
					// isInstance accepts subclasses, so a cause that fits several constants goes
					// to the earliest one.
					if (knownType.expectedException.isInstance(cause)) {
						if (knownType.expectedMsg == null
								|| (knownType.expectedMsg != null && msg.contains(knownType.expectedMsg))) {
							return knownType.toXsbException(msg, cause);
						}
					}
				}
			}
			// This is reached for a null cause or one that no constant matches, such as a bare
			// RuntimeException.
			return ERROR_NOT_LISTED.toXsbException(msg, cause);
		}

		/**
		 * Prefers the localized message, then the plain one. When both are null or empty it
		 * returns "Unknown error.", so the result is never empty.
		 */
		private static String getErrorMessageSafe(Throwable cause) {
			if (cause.getLocalizedMessage() != null && !cause.getLocalizedMessage().isEmpty()) {
				return cause.getLocalizedMessage();
			} else if (cause.getMessage() != null && !cause.getMessage().isEmpty()) {
				return cause.getMessage();
			} else {
				return "Unknown error.";
			}
		}
	}

	/**
	 * The marker is examined only when e's exact class is RemoteException or RuntimeException;
	 * subclasses go straight to class matching. Here the marker must open the message.
	 */
	public static XSBException createSpecificException(Exception e) {
		if (e.getClass() == RemoteException.class || e.getClass() == RuntimeException.class) {
			String errMsg = e.getMessage();
			if (errMsg != null && errMsg.startsWith("VI SDK invoke exception:")) {
				// 24 is the length of the "VI SDK invoke exception:" prefix
				String exceptionName = errMsg.substring(24);
				// The match is exact. "VI SDK invoke exception:com.vmware.vim25.InvalidLogin"
				// selects ERROR_AUTHENTICATION, but a leading space or any trailing text finds
				// nothing and falls through.
				for (VijavaApiFailureType knownType : VijavaApiFailureType.values()) {
					if (knownType.expectedException.getName().equals(exceptionName)) {
						// The result is built with null message and cause, so the original
						// exception is not attached and no suffix is added.
						return knownType.toXsbException(null, null);
					}
				}
			}
		}
		// Falls back to class matching with e's own message; a bare RemoteException ends up in
		// ERROR_CONNECTION.
		return VijavaApiFailureType.create(e);
	}

	/**
	 * Follows the same flow as the one-argument form, but the marker may appear anywhere in the
	 * message, and the caller's msg is used in both paths.
	 */
	public static XSBException createSpecificException(String msg, Exception e) {
		if (e.getClass() == RemoteException.class || e.getClass() == RuntimeException.class) {
			String errMsg = e.getMessage();
			// A null message yields -1, so the marker branch is skipped.
			int idx = errMsg != null ? errMsg.indexOf("VI SDK invoke exception:") : -1;
			if (idx >= 0) {
				// Everything after the marker is taken. For example, "call failed: VI SDK invoke
				// exception:com.vmware.vim25.InvalidState" gives the InvalidState class name.
				String exceptionName = errMsg.substring(idx + 24);
				for (VijavaApiFailureType knownType : VijavaApiFailureType.values()) {
					if (knownType.expectedException.getName().equals(exceptionName)) {
						// The caller's message is kept, but the original exception is not attached
						// as the cause.
						return knownType.toXsbException(msg, null);
					}
				}
			}
		}
		// msg may be null here. No contains call is made while every expected message is null, and
		// the argument and resource-in-use constants render a null msg as "null" in their
		// concatenation.
		return VijavaApiFailureType.create(msg, e);
	}

}
