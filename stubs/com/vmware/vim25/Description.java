/*
 * Stand-in for the console's SOAP client (vim25 data object): a label and summary.
 */
package com.vmware.vim25;

public class Description {
    private String label;
    private String summary;

    public String getLabel() { return label; }
    public void setLabel(String label) { this.label = label; }

    public String getSummary() { return summary; }
    public void setSummary(String summary) { this.summary = summary; }
}
