/*
 * Represents a storage pool as a volume-tab tree item that can be deleted or renamed, and allows
 * nothing else. Both actions go through the array home service asynchronously and show the
 * mediator's wait indicator until they finish. Delete first asks for confirmation, warning that
 * the pool's volumes go too. After a successful delete, it waits a fixed delay before clearing the
 * indicator and running the caller's callback. On failure, both actions hand the error to the
 * mediator and skip the callback.
 */
package com.mibevan.vcenter2.arrayhome.client.voltab;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.mibevan.vcenter2.arrayhome.client.ArrayHomePageServiceAsync;
import com.mibevan.vcenter2.arrayhome.client.ArrayHomeUIMediator;
import com.mibevan.vcenter2.common.model.StoragePool;
import com.mibevan.vcenter2.common.ui.VCenterBrandedStrings;

public class StoragePoolTreeItem implements VolTabTreeItem {

	/**
	 * GWT Timer.schedule takes milliseconds, so this is 4 seconds between the server's success
	 * reply and the callback.
	 */
	static final int propagationDelay = 4000;

	private StoragePool pool;
	private String arrayId;
	private final VCenterBrandedStrings resource = (VCenterBrandedStrings) GWT
			.create(VCenterBrandedStrings.class);
	public StoragePoolTreeItem(String arrayId, StoragePool pool) {
		this.pool = pool;
		this.arrayId = arrayId;
	}

	public StoragePool getPool() {
		return pool;
	}

	public String getArrayId() {
		return arrayId;
	}

	public String getId() {
		return pool.getId();
	}

	
	public void deleteItem(final Runnable onDoneCallback) {
		final ArrayHomeUIMediator uim = ArrayHomeUIMediator.getInstance();
		boolean b = Window.confirm("Are you sure you want to delete this " + resource.volumeGroup().toLowerCase() + " and all its " + resource.volumes().toLowerCase() + ": " + this.pool.getName());
		final String action = "Deleting " + resource.volumeGroup();
		if (b) {
			uim.turnOnWait(action);
			ArrayHomePageServiceAsync service = uim.getArrayHomeService();

			service.removeStoragePool(this.arrayId,this.pool,
					new AsyncCallback<Void>() {
						public void onFailure(Throwable caught) {
							uim.turnOffWait();
							uim.handleError(action, caught);
						}

						// The wait indicator stays on during the delay, so the user keeps seeing
						// the action in progress until the callback runs 4 seconds later.
						public void onSuccess(Void result) {

							Timer t = new Timer() {

								@Override
								public void run() {
									uim.turnOffWait();
									onDoneCallback.run();
								}
							};
							t.schedule(propagationDelay);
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
	 * Rename needs no confirmation and no delay. The indicator is cleared and the callback runs as
	 * soon as the server reports success.
	 */
	public void rename(String newName, final Runnable onDoneCallback) {
		final ArrayHomeUIMediator uim = ArrayHomeUIMediator.getInstance();
		final String action = "Renaming " + resource.volumeGroup();

		uim.turnOnWait(action);
		ArrayHomePageServiceAsync service = uim.getArrayHomeService();

		service.renameStoragePool(this.arrayId, this.pool, newName,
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

	public boolean isVolCopySource() {
		return false;
	}

	public boolean isVolCopyTarget() {
		return false;
	}

	public boolean isRemoteMirrorSource() {
		return false;
	}

	public String getName() {
		return this.pool.getName();
	}

}
