/*
 * Marks a volume-tab tree node that stands for capacity rather than a volume: it refuses every
 * action, treats deletion and renaming as no-ops, has an empty name, and can carry the drive type
 * whose unconfigured space it labels.
 */
package com.mibevan.vcenter2.arrayhome.client.voltab;

import com.mibevan.vcenter2.common.model.DriveType;

public class UnusedSpaceNode implements VolTabTreeItem {

    private DriveType drtiveType;

    /**
     * Used for the total-unconfigured and free-capacity nodes, which leaves the drive type null.
     */
    public UnusedSpaceNode() {    }

    public UnusedSpaceNode(DriveType dt) {
        drtiveType = dt;
    }

    @Override
    public boolean isDeletable() {
        return false;
    }

    @Override
    public void deleteItem(final Runnable onDoneCallback) {
    }

    @Override
    public boolean isRenameable() {
        return false;
    }

    @Override
    public void rename(String newName, final Runnable onDoneCallback) {
    }

    @Override
    public String getName() {
        return "";
    }

    public DriveType getDrtiveType() {
        return drtiveType;
    }

    public void setDrtiveType(DriveType drtiveType) {
        this.drtiveType = drtiveType;
    }

    @Override
    public boolean isSnappable() {
        return false;
    }

    @Override
    public boolean isVolCopySource() {
        return false;
    }

    @Override
    public boolean isRemoteMirrorSource() {
        return false;
    }

    @Override
    public boolean isVolCopyTarget() {
        return false;
    }


}
