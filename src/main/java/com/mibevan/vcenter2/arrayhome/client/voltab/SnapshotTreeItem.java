/*
 * Represents one snapshot as a volume-tab tree item that can be deleted, renamed and used as a
 * volume copy source. Delete and rename call the array home service asynchronously. Each shows the
 * mediator's wait indicator until the reply arrives, turns it off on either outcome, and runs the
 * caller's callback only on success.
 */
package com.mibevan.vcenter2.arrayhome.client.voltab;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.mibevan.vcenter2.arrayhome.client.ArrayHomePageServiceAsync;
import com.mibevan.vcenter2.arrayhome.client.ArrayHomeUIMediator;
import com.mibevan.vcenter2.common.model.Snapshot;
import com.mibevan.vcenter2.common.ui.VCenterBrandedStrings;

public class SnapshotTreeItem implements VolTabTreeItem {
	private Snapshot snap;
	private String arrayId;

	private final VCenterBrandedStrings resource = (VCenterBrandedStrings) GWT
			.create(VCenterBrandedStrings.class);
	public SnapshotTreeItem(String arrayId, Snapshot snap) {
		this.arrayId = arrayId;
		this.snap = snap;
	}

	public Snapshot getSnap() {
		return snap;
	}

	
	/**
	 * Asks for confirmation first. If the user declines, no request is sent and onDoneCallback is
	 * never run. On failure, the error goes to the mediator's handleError and the callback is
	 * skipped.
	 */
	public void deleteItem(final Runnable onDoneCallback) {
		final ArrayHomeUIMediator uim = ArrayHomeUIMediator.getInstance();
		boolean b = Window.confirm("Are you sure you want to delete this "
				+ resource.snapshot() + " " + this.snap.getName());
		final String action = "Removing " + resource.snapshot();
		if (b) {
			uim.turnOnWait(action);
			ArrayHomePageServiceAsync service = uim.getArrayHomeService();

			service.deleteSnap(this.arrayId, this.snap,
					new AsyncCallback<Void>() {
						public void onFailure(Throwable caught) {
							uim.turnOffWait();
							uim.handleError(action, caught);
						}

						public void onSuccess(Void result) {
							uim.turnOffWait();
							onDoneCallback.run();
						}
					});
		}
	}

	public boolean isDeletable() {
		return true;
	}

	public boolean isRenameable() {
		return true;
	}

	/**
	 * Unlike delete, rename sends the request without asking for confirmation.
	 */
	public void rename(String newName, final Runnable onDoneCallback) {
		final ArrayHomeUIMediator uim = ArrayHomeUIMediator.getInstance();
		final String action = "Rename " + resource.snapshot();

		uim.turnOnWait(action);
		ArrayHomePageServiceAsync service = uim.getArrayHomeService();

		service.renameSnap(this.arrayId, this.snap, newName,
				new AsyncCallback<Void>() {
					public void onFailure(Throwable caught) {
						uim.turnOffWait();
						uim.handleError(action, caught);
					}

					public void onSuccess(Void result) {
						uim.turnOffWait();
						onDoneCallback.run();
					}
				});
	}

	public boolean isSnappable() {
		return false;
	}

	/**
	 * The only capability beyond delete and rename that a snapshot allows.
	 */
	public boolean isVolCopySource() {
		return true;
	}

	public boolean isVolCopyTarget() {
		return false;
	}

	public boolean isRemoteMirrorSource() {
		return false;
	}

	public String getName() {
		return this.snap.getName();
	}

}
