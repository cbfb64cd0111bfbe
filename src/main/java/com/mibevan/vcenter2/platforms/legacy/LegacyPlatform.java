/*
 * Decides whether an array belongs to the legacy platform and creates its device worker.
 * Membership is checked by fetching the array's version over its URLs and looking it up in a list
 * that init fills. init must therefore run first, or the list stays empty and no device matches.
 * The lifecycle and password hooks do nothing, and the platform keeps no registry of devices.
 */
package com.mibevan.vcenter2.platforms.legacy;

import com.mibevan.vcenter2.common.exceptions.SanModelException;
import com.mibevan.vcenter2.common.model.ArrayMetaData;
import com.mibevan.vcenter2.server.StorageDeviceWorker;
import com.mibevan.vcenter2.server.StoragePlatform;
import com.mibevan.vcenter2.server.protocolhelpers.symbol.SymbolVersionFetcher;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

public class LegacyPlatform implements StoragePlatform {
	private final List<byte []> supportedVersionList = new ArrayList<byte []>();

	Logger debugLog;

	@Override
	public void init(Properties props, Logger debugLog) {
        this.debugLog = debugLog;
		// Each init call appends to the list again; the repeated entries leave membership results
		// unchanged.
		supportedVersionList.add(new byte[] { 0x07, 0x23 });
		supportedVersionList.add(new byte[] { 0x07, 0x32 });
		supportedVersionList.add(new byte[] { 0x07, 0x3C });
		supportedVersionList.add(new byte[] { 0x07, 0x46 });
		supportedVersionList.add(new byte[] { 0x07, 0x4B });

	}

	@Override
	public void deinit() {
	}

	@Override
	public boolean isDeviceManagedByThisPlatform(ArrayMetaData info) {
		boolean ret;
		// Any Throwable from building the fetcher, contacting the array or comparing versions
		// counts as "not managed" rather than failing the caller.
		try {
			SymbolVersionFetcher x = new SymbolVersionFetcher();
			byte fetchVersion[] = x.fetchVersion(info.getUrls());
			ret = SymbolVersionFetcher.isVersionInList(fetchVersion, supportedVersionList);
		}
		catch (Throwable t) {
			ret = false;
		}
		return ret;
	}

	@Override
	public StorageDeviceWorker makeDeviceWorker(ArrayMetaData info) throws SanModelException {
		// The worker connects in its constructor, so an unreachable array surfaces here as a
		// SanModelException.
		return new LegacyStorageDevice(info, debugLog);
	}

	@Override
	public void removeDeviceFromPlatform(ArrayMetaData data) {
	}

	@Override
	public void changedProxyPassword(ArrayMetaData data) throws SanModelException {
	}

	@Override
	public ArrayMetaData[] getKnownDevices() {
		return new ArrayMetaData[0];
	}

}
