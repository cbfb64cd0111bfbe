/*
 * Comparator over SYMbol volumes whose compare checks that block size, capacity, offline flag,
 * label and status value are all equal, then throws UnsupportedOperationException instead of
 * returning an ordering.
 */
package com.mibevan.vcenter2.server.protocolhelpers.symbol;

import devmgr.versioned.symbol.Volume;

import java.util.Comparator;

public class SymVolCompare implements Comparator<Volume>{

    public int compare(Volume o1, Volume o2) {
        boolean ret = (
                        o1.getBlkSize() == o2.getBlkSize() &&
                        o1.getCapacity() == o2.getCapacity() &&
                        o1.getOffline() == o2.getOffline() &&
                        o1.getLabel().equals(o2.getLabel()) &&
                        o1.getStatus().getValue() == o2.getStatus().getValue() 
                       );
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
