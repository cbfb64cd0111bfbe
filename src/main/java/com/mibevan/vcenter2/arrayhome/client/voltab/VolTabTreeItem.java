/*
 * Contract for objects attached to volume-tab tree nodes: callers check which actions a node
 * allows, then run delete or rename with a completion callback.
 */
package com.mibevan.vcenter2.arrayhome.client.voltab;

public interface VolTabTreeItem {

    boolean isDeletable();

    void deleteItem(final Runnable onDoneCallback);

    boolean isRenameable();

    void rename(String newName, final Runnable onDoneCallback);

    boolean isSnappable();

    boolean isVolCopySource();

    boolean isVolCopyTarget();

    boolean isRemoteMirrorSource();

    String getName();

}
