/*
 * Feature service contract for listing, adding and deleting LUN mappings, which tie a mappable
 * object to either a single host or a host group at a LUN number. Lists can be fetched whole or
 * for given mappable objects, and every operation can throw SanModelException.
 */
package com.mibevan.vcenter2.server;

import com.mibevan.vcenter2.common.exceptions.SanModelException;
import com.mibevan.vcenter2.common.model.Host;
import com.mibevan.vcenter2.common.model.HostGroup;
import com.mibevan.vcenter2.common.model.LunMapping;
import com.mibevan.vcenter2.common.model.MappableObject;

import java.util.List;

public interface LunManagementService extends FeatureService {

    public List<LunMapping> getLunMappings() throws SanModelException;

    void deleteLunMapping(LunMapping slm) throws SanModelException;

    public void addLunMapping(Host host, MappableObject mo, int lun) throws SanModelException;

    public void addLunMapping(HostGroup hostgroup, MappableObject mo, int lun) throws SanModelException;

    public List<LunMapping> getLunMappings(List<? extends MappableObject> mappables) throws SanModelException;
}
