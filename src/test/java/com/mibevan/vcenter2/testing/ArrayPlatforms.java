package com.mibevan.vcenter2.testing;

import java.io.File;
import java.util.Properties;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

import com.mibevan.vcenter2.common.exceptions.DuplicateArrayException;
import com.mibevan.vcenter2.common.model.ArrayMetaData;
import com.mibevan.vcenter2.server.LoggerManager;
import com.mibevan.vcenter2.server.StorageDevice;
import com.mibevan.vcenter2.server.StorageDeviceManager;

/**
 * Class rule: StorageDeviceManager started as InitServlet starts it, with the array-protocol
 * platform (platform.list=test,symbol) and the simulated array at one address; logs, array list and
 * the simulated arrays' state in a temporary folder. Stopped after the class.
 */
public class ArrayPlatforms extends ExternalResource {
    private final TemporaryFolder dir = new TemporaryFolder();
    private final String address;
    private StorageDevice device;

    public ArrayPlatforms(String address) {
        this.address = address;
    }

    @Override
    protected void before() throws Throwable {
        dir.create();
        System.setProperty("simarray.dir", new File(dir.getRoot(), "simarray").getPath());
        Properties props = new Properties();
        props.put("vcenter.userlog.path", dir.getRoot().getPath());
        props.put("vcenter.arraydata.dir", dir.getRoot().getPath());
        props.put("platform.list", "test,symbol");
        props.put("test.platformclass", "com.mibevan.vcenter2.platforms.test.TestPlatform");
        props.put("symbol.platformclass", "com.mibevan.vcenter2.platforms.legacy.LegacyPlatform");
        LoggerManager.init(props);
        StorageDeviceManager.init(props, LoggerManager.getInstance().getDebugLog());
        ArrayMetaData info = new ArrayMetaData();
        info.addUrl(address);
        try {
            device = StorageDeviceManager.getInstance().addDevice(info);
        } catch (DuplicateArrayException addedByAnotherTest) {
        }
    }

    /** The device added at the address; null when another test had added it already. */
    public StorageDevice device() {
        return device;
    }

    @Override
    protected void after() {
        StorageDeviceManager.deinit();
        dir.delete();
    }
}
