/*
 * Management interface that the JMX platform server exposes for LegacyCimPlatformCache, matched by
 * the standard class-name-plus-MBean naming.
 */
package com.mibevan.vcenter2.platforms.legacycim;

public interface LegacyCimPlatformCacheMBean {
    public int getTheadPoolSize();
    public void setThreadPoolSize(int size);

    public void addSupressedType(String s);
    public String[] getSupressedCacheTypes();
    public String[] getCachedTypes();
    public void removeSupresedType(String s);
}
