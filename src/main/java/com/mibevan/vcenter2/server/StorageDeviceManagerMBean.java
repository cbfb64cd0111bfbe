package com.mibevan.vcenter2.server;

/**
 * interface - just to get some MBean statistics live
 *
 */
public interface StorageDeviceManagerMBean {
    //
    // this gets called by JMX to get the array count being managed
    //

    public int getArrayCount();

    //
    // gets called by JMX so I can find out which array are
    //  online and which aren't
    //
    public String[] getOnlineSummary();

    public void loadPlaforms() ;

}
