/*
 * Stand-in for the console's SOAP client (vim25 data object): a registered extension (plug-in).
 */
package com.vmware.vim25;

/**
 * Only these properties exist in this stub; the vim25 Extension object also carries others, such
 * as company and type.
 */
public class Extension {
    private Description description;
    private String key;
    private String version;
    private String subjectName;
    private ExtensionServerInfo[] server;
    private ExtensionClientInfo[] client;
    private java.util.Calendar lastHeartbeatTime;
    private ExtensionPrivilegeInfo[] privilegeList;
    private ExtensionResourceInfo[] resourceList;

    public Description getDescription() { return description; }
    public void setDescription(Description description) { this.description = description; }

    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }

    public String getVersion() { return version; }
    public void setVersion(String version) { this.version = version; }

    public String getSubjectName() { return subjectName; }
    public void setSubjectName(String subjectName) { this.subjectName = subjectName; }

    public ExtensionServerInfo[] getServer() { return server; }
    public void setServer(ExtensionServerInfo[] server) { this.server = server; }

    public ExtensionClientInfo[] getClient() { return client; }
    public void setClient(ExtensionClientInfo[] client) { this.client = client; }

    public java.util.Calendar getLastHeartbeatTime() { return lastHeartbeatTime; }
    public void setLastHeartbeatTime(java.util.Calendar lastHeartbeatTime) { this.lastHeartbeatTime = lastHeartbeatTime; }

    public ExtensionPrivilegeInfo[] getPrivilegeList() { return privilegeList; }
    public void setPrivilegeList(ExtensionPrivilegeInfo[] privilegeList) { this.privilegeList = privilegeList; }

    public ExtensionResourceInfo[] getResourceList() { return resourceList; }
    public void setResourceList(ExtensionResourceInfo[] resourceList) { this.resourceList = resourceList; }
}
