package com.mibevan.vcenter2.server.protocolhelpers.symbol.mel;

import devmgr.versioned.shared.BaseResource;

/**
 * Utility class used to access resource bundle strings.
 */
final class Resource extends BaseResource {
   /**
    * Storage for the Resource bundle.
    */
   private static final String BUNDLE_NAME = "com/mibevan/vcenter2/server/protocolhelpers/symbol/mel/EventStrings";//$NON-NLS-1$

   /**
    * Private constructor to prevent creation of an instance.
    */
   private Resource() {
      // Prevent instantiation
   }

   /**
    * Get a resource string.
    *
    * @param aStr Resource name.
    *
    * @return String matching the provided key.
    */
   public static String getString(String aStr) {
      return getString(aStr, BUNDLE_NAME);
   }
}
