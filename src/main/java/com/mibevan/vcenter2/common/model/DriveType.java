/*
 * Drive type constants, each with a display label that toString returns. fibre and fibre520b share
 * the label "Fibre", so use name() or the constant itself to tell them apart.
 */
package com.mibevan.vcenter2.common.model;

public enum DriveType {
    all("Alls"),
    fibre("Fibre"),
    fibre520b("Fibre"),
    fibreSSD("SSD Fibre"),
    sata("SATA"),
    sataSSD("SSD SATA"), 
    sas("SAS"),
    scsi("SCSI"),
    unknown("Unknown")
    ;

    private String displayText;

    @Override
    public String toString() {
        return displayText;
    }

    private DriveType(String displayText) {
        this.displayText = displayText;
    }
}
