package com.mibevan.vcenter2.server;

import com.mibevan.vcenter2.common.exceptions.SanModelException;
import com.mibevan.vcenter2.common.model.JobProgress;
import com.mibevan.vcenter2.common.model.RemoteArrayData;
import com.mibevan.vcenter2.common.model.RemoteMirrorCandidate;
import com.mibevan.vcenter2.common.model.RemoteMirrorPair;
import com.mibevan.vcenter2.common.model.Snapshot;
import com.mibevan.vcenter2.common.model.StoragePool;
import com.mibevan.vcenter2.common.model.Volume;
import com.mibevan.vcenter2.common.model.VolumeCopyCandidate;
import com.mibevan.vcenter2.common.model.VolumeCopyPair;

import java.util.List;

/**
 * Copy operations a device may offer, in three groups: snapshots, volume copy pairs and remote
 * volume mirrors. Every call can fail with SanModelException. Remote mirror operations identify a
 * pair by its source and target Volume rather than by a pair object. Volume copy operations take a
 * VolumeCopyPair, and startVolumeCopy uses the parameters already set on it.
 */
public interface CopyServicesService extends FeatureService {

	/**
	 * Get all the snapshots available on the system
	 * @return a list of all Snapshots
	 * @throws SanModelException
	 */
	public abstract List<Snapshot> getSnapshots(Volume selectedVolume)
			throws SanModelException;

	/**
	 * Create a new Snapshot on the passed Volume
	 * @param source
	 * @param snapshotName
	 * @param snapshotRepositoryName
	 * @param capacity
	 * @param snapshotRepositoryEnterprise
	 * @throws SanModelException
	 */
	public abstract void createSnapshot(Volume source, String snapshotName,
			String snapshotRepositoryName, long capacity,
			StoragePool snapshotRepositoryEnterprise)
			throws SanModelException;

	/**
	 * Disable the passed Snapshot
	 * @param selectedSnapshot 
	 * @throws SanModelException
	 */
	public abstract void disableSnapshot(Snapshot selectedSnapshot)
			throws SanModelException;

	/**
	 * ReCreate the passed snapshot
	 * @param source
	 * @throws SanModelException
	 */
	public abstract void reCreateSnapshot(Snapshot source)
			throws SanModelException;

	/**
	 * Delete the passed Snapshot
	 * @param snapshot
	 * @throws SanModelException
	 */
	public abstract void deleteSnapshot(Snapshot snapshot)
			throws SanModelException;

	/**
	 * Rename the passed Snapshot
	 * @param snapshot
	 * @param newSnapshotName
	 * @throws SanModelException
	 */
	public abstract void renameSnapshot(Snapshot snapshot,
			String newSnapshotName) throws SanModelException;

	/**
	 * Fetch all of the existing volume copy pairs, with Volume Copy derived warnings.
	 * @param lunDetailsRequired - Indicates if you would like to have lun details resolved.
	 * @return
	 * @throws SanModelException
	 */
	public abstract List<VolumeCopyPair> fetchVolumeCopyPairs(
			boolean lunDetailsRequired) throws SanModelException;

	/**
	 * Fetch all the candidates for source volume copy pair
	 * @return
	 * @throws SanModelException
	 */
	public abstract List<VolumeCopyCandidate> fetchVolumeCopyCandidates()
			throws SanModelException;

	/**
	 * Get a targets for a candidate 
	 * @param volumeCopyCandidate
	 * @return
	 * @throws SanModelException
	 */
	public abstract VolumeCopyCandidate fetchVolumeCopyTargetCandidates(
			VolumeCopyCandidate volumeCopyCandidate) throws SanModelException;

	/**
	 * Start a volume copy pair with its previously set parameters
	 * @param selectedVolumeCopyPair
	 * @throws SanModelException
	 */
	public abstract void startVolumeCopy(VolumeCopyPair selectedVolumeCopyPair)
			throws SanModelException;

	/**
	 * Stop a volume copy pair
	 * @param selectedVolumeCopyPair
	 * @throws SanModelException
	 */
	public abstract void stopVolumeCopy(VolumeCopyPair selectedVolumeCopyPair)
			throws SanModelException;

	/**
	 * Create a new volume pair using the passed parameters
	 * @param volumeCopyData
	 * @throws SanModelException
	 */
	public abstract void createVolumeCopy(VolumeCopyPair volumeCopyData)
			throws SanModelException;

	/**
	 * Remove volume copy pair
	 * @param selectedVolumeCopyPair
	 * @throws SanModelException
	 */
	public abstract void removeVolumeCopy(
			VolumeCopyPair selectedVolumeCopyPair) throws SanModelException;

	/**
	 * Set the parameters of the passed volume copy pair
	 * @param selectedVolumeCopyPair
	 * @throws SanModelException
	 */
	public abstract void setVolCopyParams(
			VolumeCopyPair selectedVolumeCopyPair) throws SanModelException;

	/**
	 * Retrieve all the remote mirror pairs
	 * @param fetchAll
	 * @return
	 * @throws SanModelException
	 */
	public abstract List<RemoteMirrorPair> fetchRemoteMirrorPairs(
			boolean fetchAll) throws SanModelException;

	/**
	 * Fetch all the array candidates for a remote mirror pair
	 * @param volume
	 * @return
	 * @throws SanModelException
	 */
	public abstract List<RemoteMirrorCandidate> fetchRemoteMirrorArrayCandidates(
			Volume volume) throws SanModelException;

	/**
	 * Fetch a list of target volumes to mirror a remote pair to
	 * @param candidate
	 * @param name
	 * @return
	 * @throws SanModelException
	 */
	public abstract RemoteMirrorCandidate fetchRemoteMirrorTargetCandidates(
			RemoteMirrorCandidate candidate, String name)
			throws SanModelException;

	/**
	 * Create a Remote Volume Mirror
	 * @param volCopyTarget
	 * @param remoteMirrorTarget
	 * @param remoteMirrorArray
	 * @param consistencyGroup
	 * @throws SanModelException
	 */
	public abstract void createRemoteVolumeMirror(Volume volCopyTarget,
			Volume remoteMirrorTarget, RemoteArrayData remoteMirrorArray,
			int consistencyGroup) throws SanModelException;

	/**
	 * Retrieve all the possible remote storage array candidates
	 * @return
	 * @throws SanModelException
	 */
	public abstract RemoteArrayData getRemoteArrayData()
			throws SanModelException;

	/**
	 * Suspend the RemoteVolume Mirror pair
	 * @param source
	 * @param target
	 * @throws SanModelException
	 */
	public abstract void suspendRemoteVolumeMirror(Volume source,
			Volume target) throws SanModelException;

	/**
	 * Resync a RemoteVolume Mirror pair
	 * @param source
	 * @param target
	 * @throws SanModelException
	 */
	public abstract void resyncRemoteVolumeMirror(Volume source, Volume target)
			throws SanModelException;

	/**
	 * Remove a Remote Volume Mirror pair
	 * @param source
	 * @param target
	 * @throws SanModelException
	 */
	public abstract void removeRemoteVolumeMirror(Volume source, Volume target)
			throws SanModelException;

	/**
	 * Reset the mirror to an Asynchronous state
	 * @param source
	 * @param target
	 * @throws SanModelException
	 */
	public abstract void resetRemoteVolumeMirrorToAnsync(Volume source,
			Volume target) throws SanModelException;

	/**
	 * Reset the mirror to an Synchronous state
	 * @param source
	 * @param target
	 * @throws SanModelException
	 */
	public abstract void resetRemoteVolumeMirrorToSync(Volume source,
			Volume target) throws SanModelException;

	/**
	 * Change the role of this Remote Mirror pair
	 * @param source
	 * @param target
	 * @param role
	 * @throws SanModelException
	 */
	public abstract void changeRemoteVolumeMirrorRole(Volume source,
			Volume target, int role) throws SanModelException;
	/**
	 * Get the progress of all pending and active volume copies.
	 * The returned job progress element will be the global array job id.
	 * 
	 * @param volCopyPairs - This is the priority ordered list of pending and active copies
	 * @return list of progress entries
	 * @throws SanModelException
	 */
	public abstract List<JobProgress> getVolumeCopyProgress(
			List<VolumeCopyPair> volCopyPairs) throws SanModelException;

}
