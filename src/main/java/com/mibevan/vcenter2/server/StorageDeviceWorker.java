package com.mibevan.vcenter2.server;

/**
 * storage device worker
 *
 */
public interface StorageDeviceWorker {


    /**
     * get a service class that provides assess to internals as they pertain to i/o and raid to the underlying device
     *
     * @param <T> the type
     * @param serviceClass the class
     *
     * @return an instance for the given type
     */
    public   <T extends FeatureService> T getService(Class<T> serviceClass);

    /**
     * this gets asked by the device level wrapper to figure out what type of device it is talking to
     *
     * @return the device type
     */
    String getDeviceType();

    /**
     * let's worker instance know about password change
     * @param passwd
     */
    void updatePassword(String passwd);

    /**
     * let worker know about the device that contains it  - seems circular
     *
     * @param device
     */
    void setStorageDevice(StorageDevice device);
}
