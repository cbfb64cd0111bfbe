/*
 * Loads the branded UI string bundle on first request, under a class-wide lock, and hands that
 * same bundle to every later caller.
 */
package com.mibevan.vcenter2.server;

import java.util.ResourceBundle;
import java.util.logging.Level;

/**
 * Wrapper class around property file translator so that the bundle is only loaded once.
 * 
 */
public class VCenterResourceBundle {
    private static ResourceBundle propBundle = null;
    
    public static synchronized ResourceBundle getBundle() {
        if(propBundle == null) {
            // If loading fails, the error is logged and null is returned; the field stays null, so
            // the next call tries to load again.
            try {
                propBundle = ResourceBundle.getBundle("com.mibevan.vcenter2.common.ui.VCenterBrandedStrings");
            } catch(Exception e ) {
                LoggerManager.getInstance().getDebugLog().log(Level.SEVERE, "Error loading resource bundle", e);
            }
            return propBundle;
        } else {
            return propBundle;
        }
        
    }
}
