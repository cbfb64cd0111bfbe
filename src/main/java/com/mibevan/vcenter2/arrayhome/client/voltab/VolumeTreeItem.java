/*
 * Wraps one volume of a storage pool on an array as a tree node object, using the volume's type to
 * decide which actions are offered, and carries out delete and rename through the array-home
 * service. Both actions go through the shared mediator: they turn on the wait indicator and call
 * the asynchronous service, then turn the indicator off and either report the error or run the
 * caller's callback.
 */
package com.mibevan.vcenter2.arrayhome.client.voltab;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.mibevan.vcenter2.arrayhome.client.ArrayHomePageServiceAsync;
import com.mibevan.vcenter2.arrayhome.client.ArrayHomeUIMediator;
import com.mibevan.vcenter2.common.model.StoragePool;
import com.mibevan.vcenter2.common.model.Volume;
import com.mibevan.vcenter2.common.model.VolumeType;
import com.mibevan.vcenter2.common.ui.VCenterBrandedStrings;

public class VolumeTreeItem implements VolTabTreeItem {
    public Volume vol;
    public String arrayId;
    public StoragePool pool;

    private final VCenterBrandedStrings resource=(VCenterBrandedStrings) GWT.create(VCenterBrandedStrings.class);

    public VolumeTreeItem(String arrayId,StoragePool p, Volume v){
        this.arrayId=arrayId;
        this.pool=p;
        this.vol=v;
    }

    public String getArrayId(){
        return arrayId;
    }

    public StoragePool getPool(){
        return pool;
    }

    public Volume getVol(){
        return vol;
    }

    @Override
    public void deleteItem(final Runnable onDoneCallback){


        final ArrayHomeUIMediator uim = ArrayHomeUIMediator.getInstance();

        // If the user cancels the confirmation, nothing is sent and onDoneCallback never runs.
        boolean b=Window.confirm("Are you sure you want to delete this "+resource.volume()+" "+vol.getName());

        if(b){
            uim.turnOnWait("Removing "+resource.volume());

            ArrayHomePageServiceAsync service = uim.getArrayHomeService();

            service.removeVolume(arrayId, vol,new AsyncCallback<Void>(){

                public void onFailure(Throwable caught) {
                    uim.turnOffWait();
                    uim.handleError("Removing "+resource.volume(), caught);
                }

                // The callback runs only after the server confirms, so a caller that refreshes the
                // tree sees the change; on failure it is skipped.
                public void onSuccess(Void result) {
                    uim.turnOffWait();
                    onDoneCallback.run();
                }

            });


        }

    }

    @Override
    public boolean isDeletable() {
        // Only standard volumes may be deleted; repository and mirror volumes, for example, return
        // false.
        return(vol.getVolumeType()== VolumeType.standardVolume);
    }

    @Override
    public boolean isRenameable() {
        // Renaming is offered for every volume type, unlike the other actions.
        return true;
    }

    @Override
    public void rename(String newName, final Runnable onDoneCallback) {

        final ArrayHomeUIMediator uim = ArrayHomeUIMediator.getInstance();

        uim.turnOnWait("Renaming "+resource.volume());

        ArrayHomePageServiceAsync service = uim.getArrayHomeService();

        // There is no confirmation step here; the new name is sent as given.
        service.renameVolume(arrayId,vol, newName,new AsyncCallback<Void>(){

            public void onFailure(Throwable caught) {
                uim.turnOffWait();
                uim.handleError("Renaming "+resource.volume(), caught);
            }

            public void onSuccess(Void result) {
                uim.turnOffWait();
                onDoneCallback.run();
            }

        });


    }

    @Override
    public boolean isSnappable(){
        return (vol.getVolumeType()== VolumeType.standardVolume);
    }

    @Override
    public boolean isVolCopySource(){
        // Mirror source volumes may be copy sources, but only standard volumes may be snapshotted,
        // mirrored, deleted or used as copy targets.
        return (vol.getVolumeType()== VolumeType.standardVolume || vol.getVolumeType()== VolumeType.mirrorSourceVolume);
    }

    @Override
    public boolean isRemoteMirrorSource() {
        return (vol.getVolumeType()== VolumeType.standardVolume);
    }

    @Override
    public boolean isVolCopyTarget() {
        return (vol.getVolumeType()== VolumeType.standardVolume);
    }

    @Override
    public String getName() {
        return vol.getName();
    }

}
