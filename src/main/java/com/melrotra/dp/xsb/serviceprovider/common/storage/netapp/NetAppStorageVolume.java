/*
 * Wraps one provider NetappVolume and its NetAppStorageServer. Identity questions are answered
 * from the volume and the server, and ONTAP operations run through the provider. Snapshot listing
 * and destroy use the server's shared session. Clone, NFS export, CIFS share, split and restore
 * each open a session scoped to the volume's vserver with newVserverContext and close it in a
 * finally block. XSBExceptions from those calls are rethrown as storage exceptions named with the
 * system through named. The mounter, split task and restore objects handed out are anonymous
 * classes that keep their own state between calls.
 */
package com.melrotra.dp.xsb.serviceprovider.common.storage.netapp;

import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageVolumeRestoreException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageVolumeRestoreTask;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageVolumeRestore;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageTaskUpdateException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageVolumeSplitException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageSplitTask;
import com.melrotra.dp.xsb.netappprovider.type.NetappVolumeCloneSplitDetailInfo;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.impl.Error;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageVolumeUnmountException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageVolumeMountException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageVolumeExistsException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageVolumeCloneException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageVolumeMounter;
import com.melrotra.dp.xsb.netappprovider.type.NetappCifsShareCreate;
import com.melrotra.dp.xsb.netappprovider.type.NetappNfsExportSecurityRuleInfo2;
import com.melrotra.dp.xsb.netappprovider.type.NetappNfsExportsHostnameInfo;
import com.melrotra.dp.xsb.netappprovider.type.NetappNfsExport;
import com.melrotra.dp.xsb.netappprovider.type.NetappVolumeClone;
import com.melrotra.dp.xsb.netappprovider.type.NetappProvCtx;
import com.melrotra.dp.xsb.commons.XSBException;
import java.util.List;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageParams;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageLun;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapshot;
import com.melrotra.dp.xsb.netappprovider.type.NetappVolume;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.impl.NetAppVolumeImpl;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageReplicationVolume;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageSession;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageSnapshot;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageVolume;
import com.melrotra.dp.xsb.serviceprovider.common.storage.catalog.PluginStorageCatalogVolume;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageSnapshotGetException;

/**
 * A volume of a registered NetApp system; its id is its name.
 */
public class NetAppStorageVolume implements StorageVolume {

	private final NetAppStorageServer server;
	private final NetappVolume volume;

	public NetAppStorageVolume(NetAppStorageServer server, NetappVolume volume) {
		this.server = server;
		this.volume = volume;
	}

	public NetAppStorageVolume(NetAppStorageServer server, NetAppVolumeImpl volume) {
		this(server, volume.getVolume());
	}

	NetAppStorageServer getServer() {
		return server;
	}

	@Override
	public String getId() {
		return volume.getName();
	}

	@Override
	public String getKey() {
		// Server id, a colon and the volume name, for example "7:vol1". Snapshot keys extend it,
		// and the restore destination check compares against it.
		return server.getId() + ":" + volume.getName();
	}

	@Override
	public String getName() {
		return volume.getName();
	}

	@Override
	public String getStorageName() {
		return server.getName();
	}

	@Override
	public String getStorageType() {
		return server.getStorageType();
	}

	@Override
	public long getUsedSize() {
		Long used = volume.getSizeUsed();
		// A missing used size is reported as 0.
		return used == null ? 0 : used;
	}

	@Override
	public String getStorageId() {
		return server.getStorageId();
	}

	@Override
	public String getStorageServerId() {
		return server.getId();
	}

	@Override
	public PluginStorageCatalogVolume getCatalogObject() {
		PluginStorageCatalogVolume catalogVolume = new PluginStorageCatalogVolume();
		catalogVolume.setName(volume.getName());
		catalogVolume.setStorageId(getStorageId());
		catalogVolume.setStorageServerId(getStorageServerId());
		catalogVolume.setStorageType(server.getStorageType());
		catalogVolume.setStorageVolumeId(getId());
		return catalogVolume;
	}

	@Override
	public StorageSnapshot[] getSnapshots() {
		NetappSnapshot[] snapshots;
		try {
			// Snapshots are listed by volume name over the server's shared session.
			snapshots = server.getProvider().getSnapshots(server.newContext(), volume.getName());
		} catch (RuntimeException e) {
			throw new StorageSnapshotGetException("Unable to list the snapshots of " + volume.getName() + ": " + e.getMessage(), e);
		}
		// A null snapshot list is returned as an empty array.
		StorageSnapshot[] result = new StorageSnapshot[snapshots == null ? 0 : snapshots.length];
		for (int i = 0; i < result.length; i++) {
			result[i] = new NetAppStorageSnapshot(this, snapshots[i]);
		}
		return result;
	}

	/**
	 * Replications are not listed from the volume; the catalog records them.
	 */
	@Override
	public StorageReplicationVolume[] getReplications(StorageSession session) {
		return new StorageReplicationVolume[0];
	}

	@Override
	public String getStorageServerKey() {
		return server.getKey();
	}

	@Override
	public String getServerGroupKey() {
		// The vserver name, which also scopes every newVserverContext session opened below.
		return volume.getVserver();
	}

	@Override
	public String getStorageVolumeType() {
		return volume.getVolumeType();
	}

	/** A volume is reverted to a snapshot in place (snapshot restore). */
	@Override
	public boolean isRevertSupported() {
		return true;
	}

	/** A clone of a volume is split from its parent at any time. */
	@Override
	public SplitSupport getSplitSupported() {
		return SplitSupport.ANY_TIME;
	}

	@Override
	public void destroy(boolean force, boolean destroySnapshots) {
		// Delegates to the server, which takes the volume offline and then destroys it.
		server.destroyVolume(volume.getName());
	}

	@Override
	public long getSize() {
		throw server.notOffered("volume sizes");
	}

	@Override
	public String getStoragePoolId() {
		throw server.notOffered("storage pools");
	}

	@Override
	public StorageLun[] getLuns() {
		throw server.notOffered("LUNs");
	}

	@Override
	public void resize(long size) {
		throw server.notOffered("volume resizes");
	}

	@Override
	public boolean isAutoGrowVadpRepSupported(StorageSession session) {
		return false;
	}

	@Override
	public StorageSnapshot createSnapshot(String name, String poolId, String consistencyGroupId, boolean autoDelete, StorageParams params) {
		throw server.notOffered("snapshot creation");
	}

	@Override
	public void condenseSnapshots(int ageInDays, int numInstances, List<String> snapshotPrefixes) {
		throw server.notOffered("snapshot condense");
	}

	/** ONTAP's longest volume name. */
	@Override
	public int getMaxNameLength() {
		return 203;
	}

	/** A FlexClone of the volume from the snapshot, thin provisioned, in the volume's vserver. */
	@Override
	public StorageVolume clone(StorageSnapshot snapshot, String name, String[] serverKeys, boolean isMakePermanentEnabled,
			boolean isPermanent, boolean isStretch) {
		// The session is opened before the try, so the finally block runs only once a session
		// actually exists.
		NetappProvCtx ctx = server.getStorage().newVserverContext(volume.getVserver());
		try {
			NetappVolumeClone clone = new NetappVolumeClone();
			clone.setParentVolume(volume.getName());
			clone.setParentSnapshot(snapshot.getName());
			clone.setVolumeName(name);
			clone.setSpaceReserve("none");
			server.getProvider().cloneVolume(ctx, clone);
			if (isPermanent) {
				// A permanent clone is split from its parent right away, in the same vserver
				// session.
				server.getProvider().splitCloneVolume(ctx, name);
			}
			// The clone is read back by name, so the returned volume carries ONTAP's view of it.
			return new NetAppStorageVolume(server, server.getProvider().getVolume(ctx, name));
		} catch (XSBException e) {
			// Errno 17 is reported as the clone name already being taken; any other XSBException
			// becomes StorageVolumeCloneException, and runtime failures pass through unwrapped.
			if (Error.getErrno(e) == 17) {
				throw named(new StorageVolumeExistsException("Volume " + name + " exists", e));
			}
			throw named(new StorageVolumeCloneException("Unable to clone " + volume.getName()
					+ " from " + snapshot.getName() + ": " + e.getMessage(), e));
		} finally {
			server.getStorage().closeContext(ctx);
		}
	}

	/** An NFS export of the volume's path (/vol/name when none is given) that every host reads, writes and roots. */
	@Override
	public String mount(String path) {
		// A null or empty path becomes "/vol/<name>", for example "/vol/vol1" for vol1; whichever
		// pathname is used is also the return value.
		String pathname = (path == null || path.isEmpty()) ? "/vol/" + volume.getName() : path;
		NetappProvCtx ctx = server.getStorage().newVserverContext(volume.getVserver());
		try {
			ctx.setVolume(volume.getName());
			// One hostname entry marked all-hosts is shared by the read-write list and the root
			// list.
			NetappNfsExportsHostnameInfo[] all = { new NetappNfsExportsHostnameInfo() };
			all[0].setAllHosts(true);
			NetappNfsExportSecurityRuleInfo2[] rules = { new NetappNfsExportSecurityRuleInfo2() };
			rules[0].setReadWrite(all);
			rules[0].setRoot(all);
			NetappNfsExport export = new NetappNfsExport();
			export.setPathname(pathname);
			export.setRules(rules);
			server.getProvider().createNfsExport(ctx, export);
			return pathname;
		} catch (XSBException e) {
			throw named(new StorageVolumeMountException("Unable to export " + pathname + ": " + e.getMessage(), e));
		} finally {
			server.getStorage().closeContext(ctx);
		}
	}

	@Override
	public void removeClientAcess() {
		NetappProvCtx ctx = server.getStorage().newVserverContext(volume.getVserver());
		try {
			// Removes only the default "/vol/<name>" export, whatever path mount was given.
			server.getProvider().deleteNfsExport(ctx, new String[] { "/vol/" + volume.getName() });
		} catch (XSBException e) {
			throw named(new StorageVolumeUnmountException("Unable to remove the export of "
					+ volume.getName() + ": " + e.getMessage(), e));
		} finally {
			server.getStorage().closeContext(ctx);
		}
	}

	@Override
	public void unmountCifs(String shareName) {
		NetappProvCtx ctx = server.getStorage().newVserverContext(volume.getVserver());
		try {
			server.getProvider().deleteCifsShare(ctx, shareName);
		} catch (XSBException e) {
			throw named(new StorageVolumeUnmountException("Unable to remove the share " + shareName
					+ ": " + e.getMessage(), e));
		} finally {
			server.getStorage().closeContext(ctx);
		}
	}

	/** Shares the volume's path over CIFS in the volume's vserver. */
	@Override
	public StorageVolumeMounter getVolumeMounter() {
		return new StorageVolumeMounter() {
			// The setters accumulate into this one request until mount sends it; each
			// getVolumeMounter call starts with a fresh request.
			private final NetappCifsShareCreate share = new NetappCifsShareCreate();
			// Null until mount succeeds.
			private String mountedShare;

			@Override
			public void setCifsShareName(String shareName) {
				share.setShareName(shareName);
			}

			@Override
			public void setCifsDescription(String description) {
				share.setComment(description);
			}

			@Override
			public void setCifsAccessBasedEnumeraion(boolean isEnabled) {
				share.setIsAccessBasedEnum(isEnabled);
			}

			@Override
			public void setCifsBranchCacheEnabled(boolean isEnabled) {
				// Branch cache, continuous availability and encryption all share one property
				// list, so setting one keeps the others.
				share.setShareProperties(properties("branchcache", isEnabled));
			}

			@Override
			public void setCifsContinousAvailbility(boolean isEnabled) {
				share.setShareProperties(properties("continuously_available", isEnabled));
			}

			@Override
			public void setCifsProtocolEncryption(boolean isEnabled) {
				share.setShareProperties(properties("encrypt_data", isEnabled));
			}

			@Override
			public void setCifsOfflineAvailability(CifsOfflineAvailability availability) {
				// The enum constant's name is sent in lower case.
				share.setOfflineFilesMode(availability.name().toLowerCase());
			}

			// Merges into the current list and keeps its order: with ["branchcache"], enabling
			// encrypt_data gives ["branchcache","encrypt_data"], and then disabling branchcache
			// gives ["encrypt_data"]. The set collapses duplicates.
			private String[] properties(String property, boolean isEnabled) {
				java.util.Set<String> set = new java.util.LinkedHashSet<String>();
				if (share.getShareProperties() != null) {
					set.addAll(java.util.Arrays.asList(share.getShareProperties()));
				}
				if (isEnabled) {
					set.add(property);
				} else {
					set.remove(property);
				}
				return set.toArray(new String[set.size()]);
			}

			@Override
			public void mount() {
				NetappProvCtx ctx = server.getStorage().newVserverContext(volume.getVserver());
				try {
					// The path is set at mount time as "/" plus the volume name, after all the
					// setters have run.
					share.setPath("/" + volume.getName());
					server.getProvider().createCifsShare(ctx, share);
					// A UNC path built from the server's host address and the share name, for
					// example host nas1 and share s1 give \\nas1\s1.
					mountedShare = "\\\\" + server.getHostAddress() + "\\" + share.getShareName();
				} catch (XSBException e) {
					throw named(new StorageVolumeMountException("Unable to share " + volume.getName()
							+ ": " + e.getMessage(), e));
				} finally {
					server.getStorage().closeContext(ctx);
				}
			}

			@Override
			public String getMountedCifsShare() {
				return mountedShare;
			}
		};
	}

	/** Starts ONTAP's clone split; its progress is the inode progress of the split's status. */
	@Override
	public StorageSplitTask split() {
		NetappProvCtx ctx = server.getStorage().newVserverContext(volume.getVserver());
		try {
			// The split is requested before the task exists; the task learns its progress only
			// through update.
			server.getProvider().splitCloneVolume(ctx, volume.getName());
		} catch (XSBException e) {
			throw named(new StorageVolumeSplitException("Unable to split " + volume.getName() + ": "
					+ e.getMessage(), e));
		} finally {
			server.getStorage().closeContext(ctx);
		}
		return new StorageSplitTask() {
			// Stays 0 until the first update.
			private Integer percentageComplete = 0;

			@Override
			public String getStorageId() {
				return NetAppStorageVolume.this.getStorageId();
			}

			@Override
			public String getStorageType() {
				return NetAppStorageVolume.this.getStorageType();
			}

			@Override
			public String getSiteId() {
				return null;
			}

			@Override
			public String getVolumeName() {
				return volume.getName();
			}

			@Override
			public String getVolumeKey() {
				return getKey();
			}

			/** A volume that is no clone any more (ONTAP errors 13170, 13171) has finished its split. */
			@Override
			public void update() {
				NetappProvCtx ctx = server.getStorage().newVserverContext(volume.getVserver());
				try {
					NetappVolumeCloneSplitDetailInfo[] status = server.getProvider().volumeCloneSplitStatus(ctx, volume.getName());
					// No status entry is taken as a finished split, giving 100.
					percentageComplete = (status != null && status.length > 0 && status[0] != null)
							? status[0].getInodePercentageComplete() : Integer.valueOf(100);
				} catch (XSBException e) {
					int errno = Error.getErrno(e);
					// Any other error keeps the previous percentage and is rethrown as
					// StorageTaskUpdateException.
					if (errno == 13170 || errno == 13171) {
						percentageComplete = 100;
						return;
					}
					throw named(new StorageTaskUpdateException("Unable to read the split of "
							+ volume.getName() + ": " + e.getMessage(), e));
				} finally {
					server.getStorage().closeContext(ctx);
				}
			}

			@Override
			public Integer getPercentageComplete() {
				return percentageComplete;
			}
		};
	}

	/**
	 * ONTAP reverts a volume to one of its own snapshots in place (snapshot restore, which returns when
	 * done); a restore from a mirror or vault copy is not offered here.
	 */
	@Override
	public StorageVolumeRestore getStorageVolumeRestore() {
		return new StorageVolumeRestore() {
			private StorageSnapshot snapshot;
			private StorageVolume destination;
			// PRIMARY is the default, so a restore set up without setRelationshipType runs in
			// place.
			private RelationshipType relationshipType = RelationshipType.PRIMARY;
			private StorageVolumeRestoreTask task;

			@Override
			public void setSnapshot(StorageSnapshot snapshot) {
				this.snapshot = snapshot;
			}

			@Override
			public void setStorageSession(StorageSession session) {
			}

			@Override
			public void setVolumeRestoreSkipWait(boolean isSkipWait) {
			}

			@Override
			public void setDestinationVolume(StorageVolume volume) {
				this.destination = volume;
			}

			@Override
			public void setRelationshipType(RelationshipType relationshipType) {
				this.relationshipType = relationshipType;
			}

			@Override
			public StorageVolumeRestoreTask start() {
				// Both checks run before a session is opened, so a rejected request opens no
				// session at all.
				if (relationshipType != RelationshipType.PRIMARY) {
					throw named(new StorageVolumeRestoreException("A restore of " + volume.getName()
							+ " from its " + relationshipType.name().toLowerCase() + " copy is not offered", null));
				}
				// A destination counts as this volume when the keys match, for example "7:vol1"
				// against "7:vol1".
				if (destination != null && !NetAppStorageVolume.this.getKey().equals(destination.getKey())) {
					throw named(new StorageVolumeRestoreException("A restore of " + volume.getName()
							+ " to another volume is not offered", null));
				}
				NetappProvCtx ctx = server.getStorage().newVserverContext(volume.getVserver());
				try {
					// setSnapshot must be called before start, since the snapshot's name is what
					// the volume is reverted to.
					server.getProvider().restoreSnapshotVolume(ctx, volume.getName(), snapshot.getName(), null, null, Boolean.FALSE);
				} catch (XSBException e) {
					throw named(new StorageVolumeRestoreException("Unable to restore " + volume.getName()
							+ " to " + snapshot.getName() + ": " + e.getMessage(), e));
				} finally {
					server.getStorage().closeContext(ctx);
				}
				// The task is built only after the restore has succeeded, then cached so later
				// getVolumeRestoreTask calls return the same object.
				task = getVolumeRestoreTask();
				return task;
			}

			/** The restore in place has ended when start returns. */
			@Override
			public StorageVolumeRestoreTask getVolumeRestoreTask() {
				// Before start succeeds, every call builds a new task from the current fields.
				if (task != null) {
					return task;
				}
				final StorageVolume restored = NetAppStorageVolume.this;
				final StorageSnapshot restoredTo = snapshot;
				// The destination if one was set, otherwise this volume.
				final StorageVolume into = destination != null ? destination : restored;
				return new StorageVolumeRestoreTask() {
					public StorageSnapshot getSnapshot() {
						return restoredTo;
					}

					public StorageVolume getVolume() {
						return restored;
					}

					public StorageVolume getSourceVolume() {
						return restored;
					}

					public StorageVolume getDestinationVolume() {
						return into;
					}

					public boolean isRestoreToDifferentVolume() {
						// The comparison is by reference, so a different object with this volume's
						// key reports true.
						return into != restored;
					}

					public boolean isRestoreToNewVolume() {
						return false;
					}

					public boolean isPrimary() {
						return true;
					}

					public boolean isMirror() {
						return false;
					}

					public boolean isVault() {
						return false;
					}

					public void update() {
					}

					public boolean isRunning() {
						return false;
					}

					public boolean isError() {
						return false;
					}

					public Integer getPercentageComplete() {
						return 100;
					}

					public void postOperation() {
					}
				};
			}
		};
	}

	/** The failure, naming this volume's storage system. */
	private <T extends StorageException> T named(T failure) {
		// Records the system's name on the failure and returns it so the caller can throw it in
		// one expression.
		failure.setStorageName(server.getName());
		return failure;
	}
}
