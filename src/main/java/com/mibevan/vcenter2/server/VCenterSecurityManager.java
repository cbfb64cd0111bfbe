/*
 * Keeps one instance built by init and returned by getInstance, which throws IllegalStateException
 * until init has run; a second init call is ignored. The properties passed in are not read, and
 * the admin check returns true for every caller.
 */
package com.mibevan.vcenter2.server;

import java.util.Properties;

/**
 * A class to check of the user has admin privileges. 
 */
public class VCenterSecurityManager
{
    
    private static VCenterSecurityManager instance ;
    
    private VCenterSecurityManager( Properties props) throws Exception
    {
    
    }
    
    public static void init( Properties props ) throws Exception
    {
        if( instance == null )
        {
            instance = new VCenterSecurityManager( props) ;
        }
    }
    
    public static VCenterSecurityManager getInstance()
    {
        if ( instance == null )
            throw new IllegalStateException("Must call init on Security Manager") ;

        return instance ;
    }
    
    public boolean isUserAdmin()
    {
        return true ;
    }
    
    
    
}
