/*
 * Holds a vCenter session id, service URL and reference as a serializable bean that can be built
 * empty and filled by setters, or set all at once by the three-argument constructor.
 */
package com.mibevan.vcenter2.common.vmware;

import java.io.Serializable;

/**
 * This class represents a VCenter Context. Specifically, it holds the
 * URL for the vCenter, Session id, and Ref. for the plug-in.
 */
public class VCenterContext implements Serializable {

    private static final long serialVersionUID = 8484751283546529610L;

    private String mSessionId;
    private String mServiceUrl;
    private String mRef;

    public VCenterContext() {
    }

    public VCenterContext(String sessionId, String serviceUrl, String ref) {
        mSessionId = sessionId;
        mServiceUrl = serviceUrl;
        mRef = ref;
    }

    public void setSessionId(String sessionId) {
        mSessionId = sessionId;
    }

    public String getSessionId() {
        return mSessionId;
    }

    public String getServiceUrl() {
        return mServiceUrl;
    }

    public void setServiceUrl(String serviceUrl) {
        mServiceUrl = serviceUrl;
    }

    public String getRef() {
        return mRef;
    }

    public void setRef(String ref) {
        mRef = ref;
    }

    @Override
    public String toString() {
        // Joins the three values with labels and prints null for any unset field, so an empty
        // instance gives SessionId:null  URL:null  MOREF:null.
        return "SessionId:" + getSessionId() + "  URL:" + getServiceUrl() + "  MOREF:" + getRef();
    }

}
