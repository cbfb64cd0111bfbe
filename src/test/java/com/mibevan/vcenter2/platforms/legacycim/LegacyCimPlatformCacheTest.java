/*
 * Checks that the CIM cache's settings, reached through its MBean on the platform MBean server,
 * decide per object type what the cache returns. An entry is stored and read back, its type is
 * suppressed over JMX so the same read gives null, then the type is un-suppressed and the entry
 * reads back again, so suppression hides entries without dropping them.
 */
package com.mibevan.vcenter2.platforms.legacycim;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.mibevan.vcenter2.common.model.ManagedObjectType;

import java.lang.management.ManagementFactory;
import java.util.logging.Logger;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.Test;

/** The CIM cache is registered over JMX, and its settings decide what is cached. */
public class LegacyCimPlatformCacheTest {
    @Test
    public void jmxSettingsChangeTheCache() throws Exception {
        LegacyCimPlatformCache cache = new LegacyCimPlatformCache(Logger.getLogger("test"));
        MBeanServer server = ManagementFactory.getPlatformMBeanServer();
        // The cache built above must already be registered under this name, since
        // MBeanServer.invoke throws when no MBean is registered under it.
        ObjectName name = new ObjectName("com.mibevan.vcenter:type=LegacyCimPlatformCache");
        CacheKey key = new CacheKey("a1", ManagedObjectType.volcopypair);
        cache.putCacheObject(key, "pairs");
        assertNotNull(cache.getCachedObject(key));
        server.invoke(name, "addSupressedType", new Object[] {"volcopypair"}, new String[] {String.class.getName()});
        assertNull(cache.getCachedObject(key));
        server.invoke(name, "removeSupresedType", new Object[] {"volcopypair"}, new String[] {String.class.getName()});
        assertNotNull(cache.getCachedObject(key));
    }
}
