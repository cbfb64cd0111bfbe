/*
 * Holds a prefix that is put before a volume WWN to form a hex volume reference.
 */
package com.mibevan.vcenter2.platforms.legacycim;

public class HelpfullConstants
{
    public static final String VOLID_PREFIX = "02000000";
}
