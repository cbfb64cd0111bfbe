/*
 * Plugs the in-memory test array into the platform interface. A device is claimed when its first
 * URL starts with "127", and makeDeviceWorker then builds a separate TestArray for it. The
 * lifecycle, password and removal callbacks do nothing, and no devices are known in advance.
 */
package com.mibevan.vcenter2.platforms.test;

import com.mibevan.vcenter2.common.exceptions.SanModelException;
import com.mibevan.vcenter2.common.model.ArrayMetaData;
import com.mibevan.vcenter2.server.StorageDeviceWorker;
import com.mibevan.vcenter2.server.StoragePlatform;

import java.util.Properties;
import java.util.logging.Logger;

public class TestPlatform implements StoragePlatform {

    public void init(Properties props, Logger debugLog) {
    }

    public void deinit() {
    }

    public boolean isDeviceManagedByThisPlatform(ArrayMetaData info) {
        // A device with no URLs is checked against the empty string, which never starts with
        // "127", so it is not claimed.
        String s = info.getUrls().size() > 0 ? info.getUrls().get(0) : "";
        return s.startsWith("127");
    }

    public StorageDeviceWorker makeDeviceWorker(ArrayMetaData info) {
        return new TestArray(info.getId());
    }

    public void removeDeviceFromPlatform(ArrayMetaData data) {
    }

    public void changedProxyPassword(ArrayMetaData data) throws SanModelException {
    }

    public ArrayMetaData[] getKnownDevices() {
        return new ArrayMetaData[0];
    }
}
