package com.mibevan.vcenter2.server;

import com.mibevan.vcenter2.common.exceptions.SanModelException;
import com.mibevan.vcenter2.common.model.ArrayMetaData;

import java.util.Properties;
import java.util.logging.Logger;

/**
 * this interface is a filter pattern to check/create device workers.
 *
 */
public interface StoragePlatform {


    /**
     * initialize the platform give the props and a logger instance
     *
     * @param props
     * @param debugLog
     */
    void init(Properties props, Logger debugLog)throws Exception;

    /**
     * unload the platform, any active hardware needs to be cleaned up - and this needs to be done if possible
     */
    public void deinit();

    /**
     * factory method to make a device worker for the given info about an array
     *
     * @param info the secure meta data
     *
     * @return the worker for the array
     */
    StorageDeviceWorker makeDeviceWorker(ArrayMetaData info) throws SanModelException;

    /**
     * return true if the given array is managed by this platform
     *
     * @param info the 'secure' info
     *
     * @return
     */
    public boolean isDeviceManagedByThisPlatform(ArrayMetaData info);

    /**
     * removes the given device from the management layer
     *
     * @param AM the arrays'  meta data
     *
     */
    public void removeDeviceFromPlatform(ArrayMetaData AM);

    /**
     * called when master proxy passwd changes
     */
    void changedProxyPassword(ArrayMetaData info) throws SanModelException;

    public ArrayMetaData[] getKnownDevices();


    

}
