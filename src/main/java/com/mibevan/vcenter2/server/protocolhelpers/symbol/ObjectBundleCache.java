/*
 * Caches the array's object graph, which is fetched through an FTSymbolCall on the shared
 * SymClientFactory. getObjectBundle returns the cached bundle unless the fetch is forced, the
 * cache is switched off by system property, the factory's changed flag is set or 30 seconds have
 * passed. refresh does the fetch and stores the bundle and its time together. The constructor
 * opens the factory's connection first.
 */
package com.mibevan.vcenter2.server.protocolhelpers.symbol;

import com.mibevan.vcenter2.common.exceptions.DataConnectionException;
import com.mibevan.vcenter2.common.exceptions.SanModelException;

import devmgr.versioned.symbol.ObjectBundle;

public class ObjectBundleCache 
{
    /**
     * Starts at 0, so the first non-forced call always fetches because the elapsed time since the
     * epoch exceeds the limit.
     */
    long  lastBundleFetch;
    SymClientFactory client;
    
    ObjectBundle cachedBundle;
    /**
     * Guards cachedBundle and lastBundleFetch so a reader never sees a bundle paired with another
     * fetch's time.
     */
    final Object cacheBundleSync = new Object();
    /**
     * 30 seconds between object graph fetches, unless the fetch is forced, the cache is disabled
     * or a connection of the factory has logged in to the array since.
     */
    private final static long TIME_BETWEEN_FETCHES = 30 * 1000L;
    String password;
    
    public ObjectBundleCache(SymClientFactory client, String password)
    {
        this.client = client;
        this.client.connect();
        this.password = password;
    }

    public String getPassword()
    {
        return password;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    /**
     * Synchronized on the cache object, so only one graph fetch runs at a time. Every failure,
     * including a SanModelException from doCall, is rewrapped as a DataConnectionException.
     */
    private synchronized ObjectBundle fetchObjectGraph()
    throws SanModelException
    {
        try 
        {
            FTSymbolCall<ObjectBundle> call = new FTSymbolCall<ObjectBundle>(client)
            {
                @Override
                public ObjectBundle doWork() throws Exception
                {
                    return ftclient.getObjectGraph();
                
                }
            };
            return call.doCall();
        }
        catch (Exception e)
        {
            throw new DataConnectionException("Error fetching object graph " + e.getMessage(), e);
        }
    }
    
    public ObjectBundle getObjectBundle()
    throws SanModelException
    {
        return getObjectBundle(false);
    }
    
    public ObjectBundle getObjectBundle(boolean forceUpdate)
    throws SanModelException
    {
        ObjectBundle graph;
        long now = System.currentTimeMillis();
        boolean fetchNow = true;
        if (! forceUpdate)
        {
            // Boolean.getBoolean is true only when the system property holds "true", ignoring
            // case.
            boolean cacheDisabled = Boolean.getBoolean("vcenter.disable.bundlecache");
            // Strictly greater: with the last fetch at time t, a call at t+30000 still returns the
            // cache, while one at t+30001 fetches.
            fetchNow = (cacheDisabled) ? true : (now - lastBundleFetch) > TIME_BETWEEN_FETCHES;
        }
        // The flag is read and cleared even on a forced fetch, so one change triggers at most one
        // extra refresh.
        if (client.changed)
        {
            client.changed = false;
            fetchNow = true;
        }
        
        if (fetchNow)
        {
            graph = refresh();
        }
        else
        {
            synchronized (cacheBundleSync)
            {
                graph = cachedBundle;
            }
            
        }
        
        return graph;
    }

    public ObjectBundle refresh()
    throws SanModelException
    {
        ObjectBundle graph = fetchObjectGraph();
        synchronized (cacheBundleSync)
        {
            cachedBundle = graph;
            lastBundleFetch = System.currentTimeMillis();
        }
        return graph;
    }
    
}
