/*
 * Translates ONTAP API failures, which arrive as an NaAPIFailedException carrying an integer error
 * number, into the provider's own XSBException subclasses. A static table of errno-to-class pairs
 * is searched in declared order by map. The first matching class is built reflectively through its
 * public constructor that takes a single Throwable, and the original failure is handed to it.
 * Numbers with no table entry fall back to a generic NetappAPIFailedException, while a matched
 * class that cannot be built that way makes map return null. The overload taking a raw code and
 * message wraps them in an NaAPIFailedException first, so both entry points share one lookup.
 * Nothing in this class writes to the table after static initialization, so the class keeps no
 * per-call state.
 */
package com.melrotra.dp.xsb.netappprovider.ontap.impl;

import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappAPIErrorException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappAPIFailedException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappAPILicenseException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappAPIMissingAgrumentException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappAPINotFoundException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappAggrTooLargeException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappAnotherOpActiveException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappApiPrivilegeException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappCantUseAllDisksException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappCifsNotConfiguredException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappClusteredException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappConcurrentLimitException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappConsistencyGroupErrorException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappConsistencyGroupOffException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappConsistencyGroupSnapErrorException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappDestIsCacheVolumeException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappDestIsExistingDestVolumeException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappDestIsExistingSourceVolumeException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappDestIsLsVolumeException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappDestIsNotLocalVolumeException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappDestIsNotLsVolumeException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappDestIsRwVolumeException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappDestIsStripedVolumeException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappDestIsVolumeCloneException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappDestVolLockedException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappDestVolumeHasCacheException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappDestVolumeNotEmptyException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappDestVolumeNotInitializedException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappDirectoryChangedException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappDiskTypeWrongForSnaplockException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappDiskTypeWrongForVolException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappFileNotFoundException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappHostNotReachableException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappInternalException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappInvalidBaseSnapshotException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappInvalidInputException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappLunDoesNotExistException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappLunExistsException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappLunFileIsSpaceReservedException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappLunInvalidDeviceIdException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappLunInvalidSnapshotPathException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappLunMustSpecifyFFlagException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappLunNoSuchAttributeException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappLunNoSuchDirectoryException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappLunNoSuchVolumeException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappLunNotDisabledException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappLunNotInSameVolumeException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappLunNotQtreeRootException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappLunResizeTooLargeException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappLunSizeTooLargeException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappLunSizeTooSmallException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappLunSizeUnchangedException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappLunVolumeSparceException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappMultipleVolsFoundException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappNoAzcsDisksException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappNoSnapshotCopyException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappNoTransferInProgressException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappNodeNotFoundException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappNotAAzcsDiskException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappNotClusteredException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappNotDiskOwnerException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappONTAPIAcessException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappONTAPIBusyException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappONTAPIEPermException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappONTAPIFileExistsException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappONTAPIInvalException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappONTAPINoEntException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappONTAPINoSpaceException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappONTAPIVolBigException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappONTAPIVolNotFlexException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappONTAPIVolOpNotSuppException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappONTAPIVolPairedException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappONTAPIVolSmallException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappONTAPIVolStaleException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappONTAPIWormNoClockException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappOPDisallowedOnCloneParentException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappObjectNotFoundException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappOpClusterAttrDisallowedException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappOpDisallowedOnCfoAggrException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappOpFromNonmgrVserverException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappOperationNotSupportedException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappRelationExistsException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappRelationIsQuiescedException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappRelationNotQuiescedException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappScheduleDoesntExistException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappServiceNotLicensedException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappSetSpaceReservationException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappSnapdiffInternalErrorException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappSnapdiffInvalidSessionException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappSnapmirrorErrorException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappSnapmirrorOffException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappSnapshotBusyException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappSnapshotChangedException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappSnapshotDoesNotExistException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappSnapshotEarlierThanBaseException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappSnapshotNoSpaceException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappSnapshotReadOnlyException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappSnapshotTooManyException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappSnapvaultBusyException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappSnapvaultErrorException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappSnapvaultResourceException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappSnapvaultSetupException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappSourceDestSameException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappSourceDestVserverDifferentException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappSourceIsDifferent;
import com.melrotra.dp.xsb.netappprovider.exception.NetappSourceIsExistingDestVolumeException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappSourceIsNotLocalVolumeException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappSourceIsNotRwVolumeException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappSourceIsStripedVolumeException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappSourceVolumeHasCacheException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappSrcVolLockedException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappSvcNotAvailException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappTransferInProgressException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappTriesCountIsZeroException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappVdiskLunHasNoSerialNO;
import com.melrotra.dp.xsb.netappprovider.exception.NetappVdiskNoExportedVdiskShareWrite;
import com.melrotra.dp.xsb.netappprovider.exception.NetappVdiskPartnerHasLun;
import com.melrotra.dp.xsb.netappprovider.exception.NetappVdiskPartnerNotReachable;
import com.melrotra.dp.xsb.netappprovider.exception.NetappVolumeBusyException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappVolumeCIFSTerminateException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappVolumeCloneBeingSplitException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappVolumeCreatingException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappVolumeDiskDupException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappVolumeDiskSizeInvalidException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappVolumeHasVfilerStorageException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappVolumeI2PNotEnabledException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappVolumeLanguageInvalidException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappVolumeMountingException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappVolumeNameInvalidException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappVolumeNotCloneException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappVolumeNotFoundException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappVolumeNotLocalException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappVolumeNotMountedException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappVolumeNotOnlineException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappVolumeOfflineException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappVolumePlexInvalidException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappVolumeQuiescedException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappVolumeRGSizeInvalidException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappVolumeRelStatusUnknownException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappVolumeRestrictedException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappVolumeScanInitFailedException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappVolumeTypeNotSupportedException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappVolumeUnsupportedOptionVmalignException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappVolumesWithDiffStripesException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappVserverNameExistsException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappVserverNotFoundException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappVserverOPNotAllowedException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappVserverPeerCannotPeerWithSameVserverException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappVserverPeerCantPeerFlexvolVserverWithInfiniteVolVserverException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappVserverPeerDuplicatePeerVserverNameVserverException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappVserverPeerDuplicateVserverNameOnPeerClusterVserverException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappVserverPeerInvalidOperationIntraClusterException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappVserverPeerInvalidPeerVserverPeeringStateException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappVserverPeerInvalidVserverPeeringStateException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappVserverPeerLocalVserverPeeringExistsException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappVserverPeerLocalVserverPeeringNotExistsException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappVserverPeerPeerRelationshipInUseException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappVserverPeerPeerVserverNotFoundException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappVserverPeerPeerVserverPeeringExistsException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappVserverPeerPeerVserverPeeringNotExistsException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappWormVolSLCException;

import java.lang.reflect.Constructor;

import netapp.manage.NaAPIFailedException;

/**
 * All members are static and there is no explicit constructor. The table has package access, so
 * classes in the same package can read the same errno-to-class pairs that both map overloads
 * consult.
 */
public class NetappErrorMapping {

	/**
	 * Errnos for vserver peering are named here and referenced from table entries instead of being
	 * written as literals. Each constant feeds exactly one entry, so changing a value here changes
	 * which ONTAP number produces the matching exception. This one, 18164, maps to
	 * NetappVserverPeerPeerVserverNotFoundException.
	 */
	private static final int E_PEERVSERVER_NOT_FOUND = 18164;
	/**
	 * Feeds the entry that produces NetappVserverPeerLocalVserverPeeringNotExistsException when a
	 * failure reports 18165.
	 */
	private static final int E_LOCAL_VSERVERPEERING_NOT_EXISTS = 18165;
	/**
	 * Feeds the entry that produces NetappVserverPeerPeerVserverPeeringNotExistsException for
	 * errno 18166. It is kept as a separate class from the 18165 case, so callers can catch the
	 * two by type.
	 */
	private static final int E_PEERVSERVER_PEERING_NOT_EXISTS = 18166;
	/**
	 * Feeds the entry that produces NetappVserverPeerInvalidVserverPeeringStateException for errno
	 * 18167.
	 */
	private static final int E_INVALID_VSERVERPEERING_STATE = 18167;
	/**
	 * Feeds the entry that produces NetappVserverPeerInvalidPeerVserverPeeringStateException for
	 * errno 18168. This is a distinct class from the 18167 mapping just above.
	 */
	private static final int E_INVALID_PEER_VSERVERPEERING_STATE = 18168;
	/**
	 * Feeds the entry that produces NetappVserverPeerLocalVserverPeeringExistsException for errno
	 * 18169.
	 */
	private static final int E_LOCAL_VSERVERPEERING_EXISTS = 18169;
	/**
	 * Feeds the entry that produces NetappVserverPeerPeerVserverPeeringExistsException for errno
	 * 18170.
	 */
	private static final int E_PEER_VSERVERPEERING_EXISTS = 18170;
	/**
	 * Feeds the entry that produces NetappVserverPeerDuplicatePeerVserverNameVserverException for
	 * errno 18175.
	 */
	private static final int E_DUPLICATE_PEER_VSERVER_NAME_VSERVER = 18175;
	/**
	 * Feeds the entry that produces NetappVserverPeerPeerRelationshipInUseException for errno
	 * 18177.
	 */
	private static final int E_PEER_RELATIONSHIP_IN_USE = 18177;
	/**
	 * Feeds the entry that produces NetappVserverPeerCannotPeerWithSameVserverException for errno
	 * 18178. The leading E in the second word is kept as it appears in the table comment.
	 */
	private static final int E_ECANNOT_PEER_WITH_SAME_VSERVER = 18178;
	/**
	 * Feeds the entry that produces
	 * NetappVserverPeerDuplicateVserverNameOnPeerClusterVserverException for errno 18179.
	 */
	private static final int E_DUPLICATE_VSERVER_NAME_ON_PEER_CLUSTER_VSERVER = 18179;
	/**
	 * Feeds the entry that produces NetappVserverPeerInvalidOperationIntraClusterException for
	 * errno 18180.
	 */
	private static final int E_INVALID_OPERATION_INTRA_CLUSTER = 18180;
	/**
	 * Feeds the entry that produces
	 * NetappVserverPeerCantPeerFlexvolVserverWithInfiniteVolVserverException for errno 18193, the
	 * highest number in this group.
	 */
	private static final int E_CANT_PEER_FLEXVOL_VSERVER_WITH_INFINITEVOL_VSERVER = 18193;

	/**
	 * Used by the single table entry that yields NetappVolumeNotCloneException. Unlike the other
	 * 13xxx codes in the table, it is named as a constant rather than written inline, so its value
	 * is edited here and not in the table.
	 */
	private static final int E_VOLUME_NOT_CLONE = 13170;

	/**
	 * Maps to NetappSnapshotChangedException, the same class that errno 14503 maps to. A failure
	 * with either number therefore raises the same exception type, and a catch on that type
	 * handles both.
	 */
	private static final int E_SNAPSHOT_BEING_SCANNED_WAS_DELETED_OR_RECYCLED = 14478;
	
	/**
	 * Pairs one ONTAP error number with one exception class to raise for it. Both fields are final
	 * and have no setters, so an entry cannot change after the table is built. The class is typed
	 * as Class<?>, so the compiler does not check that it is an XSBException or that it has a
	 * suitable constructor. Both are checked only at run time in map, and a mismatch there makes
	 * map return null instead of an exception.
	 */
	static class Item {
		/**
		 * Compared with == against the failure's errno, so matching is on the exact integer. There
		 * are no ranges or wildcards, and each number needs its own entry.
		 */
		private final int errno;
		/**
		 * For map to return a non-null result, this must be a public XSBException subclass with a
		 * public constructor whose only parameter is declared exactly as Throwable. A constructor
		 * taking Exception or NaAPIFailedException instead is not found by
		 * getConstructor(Throwable.class).
		 */
		private final Class<?> clazz;
		
		/**
		 * Stores its arguments without checking them. A null class would only fail later in map,
		 * where getClazz().getConstructor throws a NullPointerException inside the try block,
		 * which is caught, so map returns null for that errno.
		 */
		public Item(int errno, Class<?> clazz) {
			// The errno that selects this entry during map's scan.
			this.errno = errno;
			// The exception class that map instantiates when this entry is the first match.
			this.clazz = clazz;
		}

		/**
		 * Read by map on every entry it visits until a match is found, so it is called once per
		 * scanned entry.
		 */
		public int getErrno() {
			return errno;
		}

		/**
		 * Read by map only for the first matching entry, to look up the constructor reflectively.
		 */
		public Class<?> getClazz() {
			return clazz;
		}
	}
	
	// Error number to exception class. The first entry matched is used.
	static final Item[] table = {

		// NetApp system lacks a license for the requested operations 
		new Item(13008, NetappAPILicenseException.class),
		
		// ZAPI_E_CLUSTER_CIFS_NOT_CONFIGURED	
		new Item(13164, NetappCifsNotConfiguredException.class),
		
		// Host or network unreachable
		 new Item(65, NetappHostNotReachableException.class),
		 new Item(51, NetappHostNotReachableException.class),
		 

		// ZAPI_E_FILE_READ_ONLY
		new Item(30, NetappSnapshotReadOnlyException.class),
		
		// ZAPI_E_UNSUPPORTED_FOR_API 
		new Item(13012, NetappOperationNotSupportedException.class),

		// One of the volumes does not have enough free space
		new Item(13025, NetappSnapshotNoSpaceException.class),

		// ZAPI_E_SVC_NOT_AVAIL
		new Item(13201, NetappSvcNotAvailException.class),
		
		// c-mode ZAPI_ERROR_SNAPDIFF_INVALID_BASE
		new Item(14502, NetappInvalidBaseSnapshotException.class),
		new Item(14503, NetappSnapshotChangedException.class),
		new Item(E_SNAPSHOT_BEING_SCANNED_WAS_DELETED_OR_RECYCLED, NetappSnapshotChangedException.class),
		
		// ZAPI_ERROR_IF_SNAPSHOT_EARLIER_THAN_BASE
		new Item(14504, NetappSnapshotEarlierThanBaseException.class),
		
		// ZAPI_ERROR_NCA_SNAPDIFF_API_NOT_A_VALID_SESSION
		new Item(14508, NetappSnapdiffInvalidSessionException.class),
		
		// c-mode 
		// ZAPI_CASVIOL_ERR_I2P_NOT_ENABLED_ON_VOLUME 14509
		new Item(14509, NetappVolumeI2PNotEnabledException.class),
		
		// c-mode 
		//  ZAPI_ERROR_VSERVER_NOT_FOUND 15698
		new Item(15698, NetappVserverNotFoundException.class),

		// c-mode 
		// ZAPI_ERROR_VSERVER_NAME_EXISTS 14922
		new Item(14922, NetappVserverNameExistsException.class),
		
		// Invalid input
		new Item (13115, NetappInvalidInputException.class),
		
		// ZAPI_E_NO_MEMORY
		new Item(13114, NetappInternalException.class),
		
		// c-mode ZAPI_ERROR_CLUSTER_DUPE_VOLUME_NAME
		new Item(15701, NetappMultipleVolsFoundException.class),
		
		// c-mode node not found
		new Item(15697, NetappNodeNotFoundException.class),
		
		// c-mode ZAPI_ERROR_CLUSTER_OBJECT_NOT_FOUND
		new Item(15661, NetappObjectNotFoundException.class),
		
		// ZAPI_E_NO_SPACE -> NetappONTAPINoSpaceException
		new Item(28, NetappONTAPINoSpaceException.class),
		
		// c-mode ZAPI_ERROR_NO_WORM_COMPLIANCE_CLOCK
		new Item(152, NetappONTAPIWormNoClockException.class),

		// ZAPI_E_OP_DISALLOWED_ON_CLONE_PARENT
		new Item (15894, NetappOPDisallowedOnCloneParentException.class),

		// ZAPI_ERROR_LICENSE_NOT_FOUND
		new Item (13902, NetappServiceNotLicensedException.class),

		// ZAPI_E_VOLUME_BUSY
		new Item(13158, NetappVolumeBusyException.class),
		
		// ZAPI_ERROR_VOLUME_CIFS_TERMINATING
		new Item(13159, NetappVolumeCIFSTerminateException.class),
		
		// ZAPI_ERROR_VDISK_DUPLICATED_DISK
		new Item(13048, NetappVolumeDiskDupException.class),
		
		// ZAPI_ERROR_VDISK_DISK_SIZE_INVALID
		new Item(13047, NetappVolumeDiskSizeInvalidException.class),
		
		new Item(13040, NetappVolumeNotFoundException.class),  // ZAPI_ERROR_VOLUME_NOT_FOUND
		
		// ZAPI_ERROR_VOLUME_HAS_VFILER_STORAGE
		new Item(14469, NetappVolumeHasVfilerStorageException.class),
		
		// ZAPI_ERROR_VOLUME_LANGUAGE_INVALID
		new Item(13046, NetappVolumeLanguageInvalidException.class),
		
		// ZAPI_ERROR_VOLUME_NAME_INVALID
		new Item(13044, NetappVolumeNameInvalidException.class),
		
		// ZAPI_E_VOLUME_OFFLINE
		new Item(13042, NetappVolumeOfflineException.class),
		
		// ZAPI_ERROR_VOLUME_PLEX_INVALID
		new Item(13155, NetappVolumePlexInvalidException.class),
		
		// ZAPI_ERROR_VOLUME_RGSIZE_INVALID
		new Item(13045, NetappVolumeRGSizeInvalidException.class),
		
		// ZAPI_E_VOLUME_RESTRICTED
		new Item(13061, NetappVolumeRestrictedException.class),
	
		// c-mode ZAPI_ERROR_VOLUME_TYPE_NOT_SUPPORTED	14472
		new Item(14472, NetappVolumeTypeNotSupportedException.class),
		
		// volume-create error:  ZAPI_ERROR_VOLUME_UNSUPPORTED_OPTION
		new Item(18025, NetappVolumeUnsupportedOptionVmalignException.class),
		
		// vserver op-not-allowed
		new Item(14719, NetappVserverOPNotAllowedException.class),
		
		// Most generic error.
		new Item(13001, NetappAPIErrorException.class),   // ZAPI_ERROR_API
		
		// ZAPI_E_INVALID_ARGS
		new Item(22, NetappONTAPIInvalException.class),
		
		// ZAPI_E_NO_SUCH_FILE
		new Item(2, NetappONTAPINoEntException.class),
		
		// ZAPI_ERROR_SNAPSHOT_DOES_NOT_EXIST
		new Item(13021, NetappSnapshotDoesNotExistException.class),
		
		// ZAPI_ERROR_MAX_SNAPSHOTS_REACHED
		new Item(13022, NetappSnapshotTooManyException.class),
		
		// ZAPI_ERRORCASVIOL_ERR_SNAPVAULTER_BUSY
		//    The SnapVault secondary is busy replicating data. Try again later
		new Item(14453, NetappSnapvaultBusyException.class),
		
		// ZAPI_ERRORCASVIOL_ERR_SNAPVAULTER
		//    The SnapVault secondary has encountered an error
		new Item(14450, NetappSnapvaultErrorException.class),	
		
		// ZAPI_ERRORCASVIOL_ERR_SNAPVAULTER_NO_RESOURCES
		//    The SnapVault secondary does not have enough resources to perform this operation
		new Item(14452, NetappSnapvaultResourceException.class),
		
		// ZAPI_ERRORCASVIOL_ERR_SNAPVAULTER_NOT_SETUP
    	// The source volume does not have SnapVault schedule set-up.
		new Item(14451, NetappSnapvaultSetupException.class),
		
		// volume create still in process
		new Item(13160,NetappVolumeCreatingException.class),
		
		// volume mounting
		new Item(13041,NetappVolumeMountingException.class),
		
		// volume not online
		new Item(13157,NetappVolumeNotOnlineException.class),
		
		// ZAPI_ERROR_NOT_SUPPORTED_IN_NON_CLUSTERED
		new Item (13129,NetappClusteredException.class),
		
		//ZAPI_ERROR_SUPPORTED_IN_NON_CLUSTERED
		new Item (13128,NetappNotClusteredException.class),	
		
		// ZAPI_E_MISSING_ARGUMENT
		new Item(13006, NetappAPIMissingAgrumentException.class),	

		// ZAPI_ERROR_CANT_USE_ALL_DISKS
		new Item(13515, NetappCantUseAllDisksException.class),
		
		// ZAPI_ERROR_OP_CLUSTER_ATTR_DISALLOWED
		new Item(15684, NetappOpClusterAttrDisallowedException.class),
		
		// c-mode ZAPI_ERROR_OP_DISALLOWED_ON_CFO_AGGRS	15695
		new Item(15695, NetappOpDisallowedOnCfoAggrException.class),
		
		// ZAPI_ERROR_AGGR_TOO_LARGE
		//    The aggregate size exceeded the maximum supported limit. 
		new Item(15001, NetappAggrTooLargeException.class),
		
		// ZAPI_ERROR_DISK_TYPE_WRONG_FOR_SNAPLOCK
		new Item(14700, NetappDiskTypeWrongForSnaplockException.class),
		
		// ZAPI_ERROR_DISK_TYPE_WRONG_FOR_VOL
		new Item(14701, NetappDiskTypeWrongForVolException.class),
		
		// ZAPI_ERROR_NOT_AAZCS_DISK
		//     One of the disks to add is not an AZCS type disk.
		new Item(15716, NetappNotAAzcsDiskException.class),
		
		// ZAPI_ERROR_NO_AZCS_DISKS
		new Item(15717, NetappNoAzcsDisksException.class),
		
		// c-mode not disk owner
		new Item(13152, NetappNotDiskOwnerException.class),
		
		// API not found
		new Item (13005, NetappAPINotFoundException.class),
		
		// ZAPI_ERROR_PEER_VSERVER_NOT_FOUND    18164
		new Item  ( E_PEERVSERVER_NOT_FOUND
				  , NetappVserverPeerPeerVserverNotFoundException.class
				  ),
		
		// ZAPI_ERROR_LOCAL_VSERVER_PEERING_NOT_EXISTS  18165
		new Item  ( E_LOCAL_VSERVERPEERING_NOT_EXISTS
				  , NetappVserverPeerLocalVserverPeeringNotExistsException.class
				  ),
		
		// ZAPI_ERROR_PEER_VSERVER_PEERING_NOT_EXISTS  18166
		new Item  ( E_PEERVSERVER_PEERING_NOT_EXISTS
				  , NetappVserverPeerPeerVserverPeeringNotExistsException.class
				  ),
		// ZAPI_ERROR_INVALID_VSERVER_PEERING_STATE  18167
		new Item  ( E_INVALID_VSERVERPEERING_STATE
				  , NetappVserverPeerInvalidVserverPeeringStateException.class
				  ),
		// ZAPI_ERROR_INVALID_PEER_VSERVER_PEERING_STATE  18168
		new Item  ( E_INVALID_PEER_VSERVERPEERING_STATE
				  , NetappVserverPeerInvalidPeerVserverPeeringStateException.class
				  ),
		// ZAPI_ERROR_LOCAL_VSERVER_PEERING_EXISTS  18169
		new Item  ( E_LOCAL_VSERVERPEERING_EXISTS
				  , NetappVserverPeerLocalVserverPeeringExistsException.class
				  ),
		// ZAPI_ERROR_PEER_VSERVER_PEERING_EXISTS  18170
		new Item  ( E_PEER_VSERVERPEERING_EXISTS
				  , NetappVserverPeerPeerVserverPeeringExistsException.class
				  ),
		// ZAPI_ERROR_DUPLICATE_PEER_VSERVER_NAME_VSERVER  18175
		new Item  ( E_DUPLICATE_PEER_VSERVER_NAME_VSERVER
				  , NetappVserverPeerDuplicatePeerVserverNameVserverException.class
				  ),
		// ZAPI_ERROR_PEER_RELATIONSHIP_IN_USE  18177
		new Item  ( E_PEER_RELATIONSHIP_IN_USE
				  , NetappVserverPeerPeerRelationshipInUseException.class
				  ),
		// ZAPI_ERROR_ECANNOT_PEER_WITH_SAME_VSERVER  18178
		// 	Cannot peer with the same Vserver.
		new Item  ( E_ECANNOT_PEER_WITH_SAME_VSERVER
				  , NetappVserverPeerCannotPeerWithSameVserverException.class
				  ),
		// ZAPI_ERROR_DUPLICATE_VSERVER_NAME_ON_PEER_CLUSTER_VSERVER  18179
		new Item  ( E_DUPLICATE_VSERVER_NAME_ON_PEER_CLUSTER_VSERVER
				  , NetappVserverPeerDuplicateVserverNameOnPeerClusterVserverException.class
				  ),
		// ZAPI_ERROR_INVALID_OPERATION_INTRA_CLUSTER  18180
		new Item  ( E_INVALID_OPERATION_INTRA_CLUSTER
				  , NetappVserverPeerInvalidOperationIntraClusterException.class
				  ),
		// ZAPI_ERROR_CANT_PEER_FLEXVOL_VSERVER_WITH_INFINITEVOL_VSERVER   18193
		new Item(E_CANT_PEER_FLEXVOL_VSERVER_WITH_INFINITEVOL_VSERVER
				,NetappVserverPeerCantPeerFlexvolVserverWithInfiniteVolVserverException.class
				),
		// c-mode volume is not a clone
		new Item (E_VOLUME_NOT_CLONE , NetappVolumeNotCloneException.class),
		
		new Item (17155 , NetappVolumeScanInitFailedException.class),
		new Item (17151 , NetappVolumeCloneBeingSplitException.class),
		
		// SnapMirror error
		new Item (13102, NetappSnapmirrorErrorException.class),
		
		// ZAPI_ERROR_OPERATION_ALREADY_IN_PROGRESS       
		new Item (17131,NetappAnotherOpActiveException.class),
		
		// insufficient privileges
		new Item (13003, NetappApiPrivilegeException.class),
		
		// ZAPI_ERROR_DEST_IS_CACHE_VOLUME
		new Item (17119, NetappDestIsCacheVolumeException.class),
		
		// ZAPI_ERROR_DEST_IS_EXISTING_DP_VOLUME
		new Item (17113, NetappDestIsExistingDestVolumeException.class),
				
		// ZAPI_ERROR_DEST_IS_EXISTING_SOURCE_VOLUME
		new Item (17112, NetappDestIsExistingSourceVolumeException.class),
		
		// ZAPI_ERROR_DEST_IS_LS_VOLUME
		new Item (17142, NetappDestIsLsVolumeException.class),
		
		// ZAPI_ERROR_DEST_IS_RW_VOLUME
		new Item (17115, NetappDestIsRwVolumeException.class),
		
		// ZAPI_ERROR_DEST_IS_STRIPED_VOLUME
		new Item (17121, NetappDestIsStripedVolumeException.class),
		
		// ZAPI_ERROR_DEST_IS_VOLUME_CLONE
		new Item (17162, NetappDestIsVolumeCloneException.class),
		
		// ZAPI_ERROR_DEST_IS_NOT_LOCAL_VOLUME
		new Item (17101, NetappDestIsNotLocalVolumeException.class),
		
		// ZAPI_ERROR_DEST_IS_NOT_LS_VOLUME
		new Item (17111, NetappDestIsNotLsVolumeException.class),
		
		// ZAPI_ERROR_DEST_VOL_LOCKED
		new Item (18020, NetappDestVolLockedException.class),
		
		// ZAPI_ERROR_DEST_VOLUME_HAS_CACHE
		new Item (17118, NetappDestVolumeHasCacheException.class),
		
		// ZAPI_ERROR_DEST_VOLUME_NOT_EMPTY
		new Item (17117, NetappDestVolumeNotEmptyException.class),
		
		// ZAPI_ERROR_DEST_VOLUME_NOT_INITIALIZED
		new Item (17120, NetappDestVolumeNotInitializedException.class),
		
		// ZAPI_ERROR_NO_SNAPSHOT_COPY
		new Item (17123, NetappNoSnapshotCopyException.class),
		
		// ZAPI_ERROR_NO_TRANSFERS_IN_PROGRESS
		new Item (17130, NetappNoTransferInProgressException.class),
		
		// ZAPI_ERROR_OP_FROM_NONMGR_VSERVER
		new Item (17124, NetappOpFromNonmgrVserverException.class),
		
		// ZAPI_ERROR_RELATION_EXISTS
		new Item (17122, NetappRelationExistsException.class),

		// ZAPI_ERROR_RELATION_IS_QUIESCED
		new Item (17128, NetappRelationIsQuiescedException.class),
		
		// ZAPI_ERROR_RELATION_NOT_QUIESCED
		new Item (17127, NetappRelationNotQuiescedException.class),
		
		// c-mode ZAPI_ERROR_SCHEDULE_DOESNT_EXIST        
		new Item (17126, NetappScheduleDoesntExistException.class),
		
		// ZAPI_ERROR_SM_OFF_FAILED
		new Item (13100, NetappSnapmirrorOffException.class),
		
		// ZAPI_ERROR_SOURCE_DEST_SAME
		new Item (17104, NetappSourceDestSameException.class),
		
		// ZAPI_ERROR_SOURCE_DEST_VSERVER_DIFFERENT
		new Item (17129, NetappSourceDestVserverDifferentException.class),
		
		// ZAPI_ERROR_SOURCE_DIFF
		new Item (17105, NetappSourceIsDifferent.class),
		
		// ZAPI_ERROR_SOURCE_IS_EXISTING_DP_VOLUME
		new Item (17106, NetappSourceIsExistingDestVolumeException.class),

		// ZAPI_ERROR_SOURCE_IS_STRIPED_VOLUME
		new Item (17110, NetappSourceIsStripedVolumeException.class),
		
		// ZAPI_ERROR_SOURCE_IS_NOT_LOCAL_VOLUME
		new Item (17100, NetappSourceIsNotLocalVolumeException.class),
		
		// ZAPI_ERROR_SOURCE_IS_NOT_RW_VOLUME
		new Item (17108, NetappSourceIsNotRwVolumeException.class),
				
		// ZAPI_ERROR_SOURCE_VOLUME_HAS_CACHE
		new Item (17107, NetappSourceVolumeHasCacheException.class),
		
		// ZAPI_ERROR_SRC_VOL_LOCKED
		new Item (18021, NetappSrcVolLockedException.class),
		
		// ZAPI_ERROR_TRANSFER_IN_PROGRESS
		new Item (17137, NetappTransferInProgressException.class),
		
		// ZAPI_ERROR_TRIES_COUNT_IS_ZERO
		new Item (17136, NetappTriesCountIsZeroException.class),
		
		// ZAPI_ERROR_VOLUME_REL_STATUS_UNKNOWN
		new Item (16601, NetappVolumeRelStatusUnknownException.class),
		
		// ZAPI_ERROR_VOLUME_NOT_LOCAL
		new Item (16600, NetappVolumeNotLocalException.class),
		
		// ZAPI_ERROR_VOLUMES_WITH_DIFF_STRIPES
		new Item (17140, NetappVolumesWithDiffStripesException.class),
		
	    //	Access denied
		new Item (13, NetappONTAPIAcessException.class),
		
		// volume is quiesced 
		new Item (13039, NetappVolumeQuiescedException.class),
		
		// ZAPI_ERROR_DIRECTORY_CHANGED         		
		new Item (16512, NetappDirectoryChangedException.class),		
		
		// maximum concurrent connection limit reached
		new Item(15875, NetappConcurrentLimitException.class),
		
		// ZAPI_E_VOLUME_NOT_MOUNTED 
		new Item(14716, NetappVolumeNotMountedException.class),
		
		new Item (16, NetappONTAPIBusyException.class),
		
		new Item (145, NetappONTAPIVolBigException.class),
	
		new Item (147, NetappONTAPIVolNotFlexException.class),
		
		new Item (  160, NetappONTAPIVolOpNotSuppException.class),
		
		new Item (146,NetappONTAPIVolPairedException.class),
		
		new Item (144,NetappONTAPIVolSmallException.class),
		
		
		new Item (154,NetappWormVolSLCException.class),
		
		new Item (148, NetappONTAPIVolStaleException.class),
		
		//7-mode
		new Item(17, NetappONTAPIFileExistsException.class),
		
		//7-mode
		new Item(9017, NetappLunDoesNotExistException.class),
		//7-mode
		new Item(13113, NetappFileNotFoundException.class),
		//7-mode
		new Item(13116, NetappSetSpaceReservationException.class),
		//7-mode
		new Item(9012, NetappLunExistsException.class),
		//7-mode: a vdisk file cannot be over written
		new Item(9040, NetappLunFileIsSpaceReservedException.class),
		//7-mode
		new Item(9113, NetappLunInvalidDeviceIdException.class),
		//7-mode
		new Item( 9021, NetappLunInvalidSnapshotPathException.class),
		//7-mode: must specify file or folder in f flag to query lun
		new Item( 9033, NetappLunMustSpecifyFFlagException.class),
		//7-mode: vdisk create failed: No such attribute
		new Item(9011,NetappLunNoSuchAttributeException.class),
		//7-mode
		new Item(9020, NetappLunNoSuchDirectoryException.class),
		//7-mode
		new Item(9036, NetappLunNoSuchVolumeException.class),
		//7-mode
		new Item(9015, NetappLunNotDisabledException.class),
		new Item(9022, NetappLunNotInSameVolumeException.class),
		// 7-mode
		new Item(9001,NetappLunNotQtreeRootException.class),
		//7-mode
		new Item(9035,NetappLunResizeTooLargeException.class),
		//7-mode
		new Item(9034,NetappLunSizeTooLargeException.class),
		//7-mode
		new Item(9041,NetappLunSizeTooSmallException.class),
		//7-mode
		new Item( 9042,NetappLunSizeUnchangedException.class),
		// 7-mode: volume is out of space
		new Item(9061, NetappLunVolumeSparceException.class),
		
		// ZAPI_ENOT_PERM	
		new Item(1, NetappONTAPIEPermException.class),
		// 7-mode
		new Item( 9028,NetappVdiskNoExportedVdiskShareWrite.class),
		// 7-mode
		new Item( 9072,NetappVdiskPartnerHasLun.class),
		new Item( 9073,NetappVdiskPartnerNotReachable.class),
		
		// 7-mode
		new Item( 9095,NetappVdiskLunHasNoSerialNO.class),

		// c-mode ZAPI_ERROR_SNAPDIFF_INTERNAL_ERROR
		new Item(14500, NetappSnapdiffInternalErrorException.class),

		// Invalid consistency group
		new Item(13700, NetappConsistencyGroupErrorException.class),
		// The consistency group has been disabled
		new Item(13702, NetappConsistencyGroupOffException.class),
		// Failed to start a consistency group snapshot
		new Item(13701, NetappConsistencyGroupSnapErrorException.class),
		
		new Item (13024, NetappSnapshotBusyException.class)     // ZAPI_ERROR_SNAPSHOT_BUSY
	};
	
	/**
	 * Turns an ONTAP failure into the provider exception registered for its errno. For example, a
	 * failure with errno 13040 walks the table until the entry for 13040 and returns a
	 * NetappVolumeNotFoundException built around the failure, and errno 65 or 51 both give
	 * NetappHostNotReachableException. An errno with no entry gives the generic
	 * NetappAPIFailedException. A matched class that cannot be constructed gives null, and passing
	 * null itself throws NullPointerException when getErrno is called.
	 */
	public static XSBException map (NaAPIFailedException failed) {
				
		// A linear scan in table order on every call. Lookup cost grows with an entry's position,
		// and an unmapped errno visits every entry before the fallback is reached. Because the
		// method returns at the first match, an errno listed twice would always resolve to its
		// earlier entry.
		for (Item item : table ) {
			// This comparison sits outside the try block, so an exception raised by getErrno,
			// including the NullPointerException for a null argument, propagates to the caller
			// instead of turning into a null result.
			if ( item.getErrno() == failed.getErrno()) {
				// The try covers both the constructor lookup and the instantiation. It catches the
				// checked reflective exceptions as well as runtime ones such as
				// ClassCastException. Whether it succeeds or fails, the method returns from inside
				// this block, so no later table entry is tried for the same errno.
				try {
					// getConstructor returns only public constructors and requires the parameter
					// types to match exactly, so only a constructor declared with a single
					// Throwable parameter qualifies. If none exists, NoSuchMethodException is
					// thrown and caught.
					Constructor<?> constructor = item.getClazz().getConstructor(Throwable.class);
		   			// The original failure is passed as the constructor's only argument. If the
		   			// constructor itself throws, the error arrives wrapped in
		   			// InvocationTargetException, and if the class is not an XSBException the cast
		   			// throws ClassCastException. Either case is caught and produces null.
		   			return (XSBException)constructor.newInstance(failed);
				} catch (Exception e) {
					
					// the mapped class could not be instantiated with the cause
					return null;
				}
			}
		}
		
		// Reached only when no entry's errno equals the failure's errno. For example, errno 99999,
		// which appears nowhere in the table, falls through every entry and gets this generic
		// wrapper around the original failure.
		return new NetappAPIFailedException(failed);
	}
	
	/**
	 * Directly map an error code and message.
	 * 
	 * @param errno ZAPI error no.
	 * @param msg error message
	 * @return the mapped exception
	 */
	public static XSBException map(int errno, String msg)  {
		
		// Builds an NaAPIFailedException from the raw code and message and sends it through the
		// same table lookup, so the results match the other overload, including null for a class
		// that cannot be built. For example, map(14478, "msg") and map(14503, "msg") both return a
		// NetappSnapshotChangedException, while a number absent from the table returns a
		// NetappAPIFailedException wrapping the newly built failure.
		return map(new NaAPIFailedException(errno, msg));
	}
}
