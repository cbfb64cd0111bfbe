package com.mibevan.vcenter2.server.protocolhelpers.cim;

import com.mibevan.vcenter2.common.exceptions.SanModelException;

import javax.wbem.WBEMException;

/**
 * Helpers shared by the CIM platform classes.
 */
public class CimUtils {

    /**
     * Always throws: see CimProxyHelper.convertToSanModelException, which this is.
     */
    public static void convertToSanModelException(WBEMException e) throws SanModelException {
        CimProxyHelper.convertToSanModelException(e);
    }
}
