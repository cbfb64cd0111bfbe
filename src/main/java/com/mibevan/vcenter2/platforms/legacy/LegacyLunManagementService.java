/*
 * Lists, adds and removes LUN mappings for a legacy array, using a shared ObjectBundleCache for
 * both the array password and the object snapshot. Writes set the cached password on a
 * SymbolHelperFunctions helper and then pass plain id strings to it. Reads scan the LUN mapping
 * array in the cached storage pool bundle and turn each raw ref token into a hex string with
 * ByteUtils. Those hex strings then serve as the mapping, volume and target ids.
 */
package com.mibevan.vcenter2.platforms.legacy;

import com.mibevan.vcenter2.common.exceptions.SanModelException;
import com.mibevan.vcenter2.common.model.Host;
import com.mibevan.vcenter2.common.model.HostGroup;
import com.mibevan.vcenter2.common.model.LunMapping;
import com.mibevan.vcenter2.common.model.MappableObject;
import com.mibevan.vcenter2.server.ByteUtils;
import com.mibevan.vcenter2.server.LunManagementService;
import com.mibevan.vcenter2.server.protocolhelpers.symbol.ObjectBundleCache;
import com.mibevan.vcenter2.server.protocolhelpers.symbol.SymClientFactory;
import com.mibevan.vcenter2.server.protocolhelpers.symbol.SymbolHelperFunctions;

import devmgr.versioned.symbol.LUNMapping;
import devmgr.versioned.symbol.StoragePoolBundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public class LegacyLunManagementService implements LunManagementService {
    SymClientFactory client;
    SymbolHelperFunctions funcs;
	Logger debugLog;
	ObjectBundleCache obCache;


    public LegacyLunManagementService(SymClientFactory client, ObjectBundleCache obCache, Logger debug) {
        this.client = client;
        this.debugLog = debug;
        this.obCache = obCache;
        // The helper is built once and bound to the client and logger, but it gets no password
        // here; each write method supplies one before calling it.
        funcs = new SymbolHelperFunctions(client, debugLog);
    }

	public void addLunMapping(Host host, MappableObject vol, int lun) throws SanModelException {
		// The password is read from the cache on every call, so a new password set on the cache
		// reaches the next write without rebuilding this object.
		funcs.setPasswordToUse(obCache.getPassword());
		funcs.addLunMapping(host.getId(), vol.getId(), lun);
	}

	public void addLunMapping(HostGroup hostGroup, MappableObject vol, int lun) throws SanModelException {
		funcs.setPasswordToUse(obCache.getPassword());
		// Host groups use the same helper call as hosts; only the target id differs.
		funcs.addLunMapping(hostGroup.getId(), vol.getId(), lun);
	}

	public void deleteLunMapping(LunMapping lunMapping) throws SanModelException {
		funcs.setPasswordToUse(obCache.getPassword());
		// Removal goes by the mapping's own id, not by its volume and target pair.
		funcs.removeLunMapping(lunMapping.getId());
	}

	public List<LunMapping> getLunMappings() throws SanModelException {
		List<LunMapping> mappings = new ArrayList<LunMapping>();
		StoragePoolBundle stb = obCache.getObjectBundle().getStoragePoolBundle();
		// Each entry in the snapshot becomes exactly one result, so an array with no mappings
		// gives an empty list.
		for (LUNMapping lm : stb.getLunMapping()) {
			String lunId = ByteUtils.getHexString(lm.getLunMappingRef().getRefToken());
			String volId = ByteUtils.getHexString(lm.getVolumeRef().getRefToken());
			String targetId = ByteUtils.getHexString(lm.getMapRef().getRefToken());
			int lunNum = lm.getLun();
			mappings.add(new LunMapping(lunId, volId, targetId, lunNum));
		}
		return mappings;
	}

	public List<LunMapping> getLunMappings(List<? extends MappableObject> volumes) throws SanModelException {
		List<LunMapping> mappings = new ArrayList<LunMapping>();
		StoragePoolBundle stb = obCache.getObjectBundle().getStoragePoolBundle();
		// Map each volume id to the list of its LunMappings
		Map<String, List<LunMapping>> mapOfMappings = new HashMap<String, List<LunMapping>>();
		for (LUNMapping lm : stb.getLunMapping()) {
			String lunId = ByteUtils.getHexString(lm.getLunMappingRef().getRefToken());
			String volId = ByteUtils.getHexString(lm.getVolumeRef().getRefToken());
			String targetId = ByteUtils.getHexString(lm.getMapRef().getRefToken());
			// The grouping key is the hex volume id, so a lookup only matches a volume whose
			// getId() returns that same string form.
			List<LunMapping> list = mapOfMappings.get(volId);
			if (list == null) {
				list = new ArrayList<LunMapping>();
				mapOfMappings.put(volId, list);
			}
			list.add(new LunMapping(lunId, volId, targetId, lm.getLun()));
		}
		// The output follows the order of the volumes argument. Volumes with no mapping are
		// skipped, and a volume listed twice is reported twice.
		for (MappableObject volume : volumes) {
			List<LunMapping> volMapping = mapOfMappings.get(volume.getId());
			if (volMapping != null) {
				// Only the first mapping recorded for a volume is returned. For example, a volume
				// mapped to one host at LUN 1 and to a group at LUN 2 yields just the entry that
				// came first in the snapshot.
				mappings.add(volMapping.get(0));
			}
		}
		return mappings;
	}
	
	public List<LunMapping> getLunMappingsFor(Host h) throws SanModelException
	{
		// The host's direct mappings come first, then its group's. Nothing is deduplicated between
		// the two lists.
		List<LunMapping> hostMappings = getLunMappingsForTarget(h.getId());
		List<LunMapping> hostGroupMappings = getLunMappingsForTarget(h.getGroupId());
		List<LunMapping> ret = new ArrayList<LunMapping>(hostMappings);
		ret.addAll(hostGroupMappings);
		return ret;
	}
	
	public List<LunMapping> getLunMappingsFor(HostGroup h) throws SanModelException
	{
		return getLunMappingsForTarget(h.getId());
	}
	
	/**
	 * Every call scans the whole snapshot, so getLunMappingsFor(Host) scans it twice.
	 */
	private List<LunMapping> getLunMappingsForTarget(String targetIdString) throws SanModelException
	{
		List<LunMapping> mappings = new ArrayList<LunMapping>();
		StoragePoolBundle stb = obCache.getObjectBundle().getStoragePoolBundle();
		for (LUNMapping lm : stb.getLunMapping()) {
			String lunId = ByteUtils.getHexString(lm.getLunMappingRef().getRefToken());
			String volId = ByteUtils.getHexString(lm.getVolumeRef().getRefToken());
			String targetId = ByteUtils.getHexString(lm.getMapRef().getRefToken());
			
			// This is an exact string comparison between hex ids, so the caller's id must be in
			// the same hex form.
			if (targetId.equals(targetIdString))
			{
				int lunNum = lm.getLun();
				mappings.add(new LunMapping(lunId, volId, targetId, lunNum));
			}
		}
		return mappings;
	}
}
