/*
 * Stand-in for the console's SOAP client (vim25 data object): the server side of an extension.
 */
package com.vmware.vim25;

/**
 * Unlike the vim25 class, this stub does not extend DynamicData, so lacks dynamicType.
 */
public class ExtensionServerInfo {
    private String url;
    private Description description;
    private String company;
    private String type;
    private String[] adminEmail;

    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }

    public Description getDescription() { return description; }
    public void setDescription(Description description) { this.description = description; }

    public String getCompany() { return company; }
    public void setCompany(String company) { this.company = company; }

    public String getType() { return type; }
    public void setType(String type) { this.type = type; }

    public String[] getAdminEmail() { return adminEmail; }
    public void setAdminEmail(String[] adminEmail) { this.adminEmail = adminEmail; }
}
