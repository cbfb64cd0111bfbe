/*
 * Shows an array's storage as a tree whose array root holds an unconfigured-capacity node, split
 * by drive type when there are several, and one node per storage pool. Pool contents load lazily:
 * each pool node gets a placeholder child so it can be expanded, and opening it fetches the pool's
 * volumes, their snapshots and its free extents from the service, then replaces the placeholder.
 * loadData must run before refreshPools or any expansion, since tree building reads the array info
 * and details it stores. Each node carries a user object (volume, snapshot, pool, free extent or
 * capacity placeholder) that selection handlers read to decide which actions apply.
 */
package com.mibevan.vcenter2.arrayhome.client.voltab;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.logical.shared.OpenEvent;
import com.google.gwt.event.logical.shared.OpenHandler;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Tree;
import com.google.gwt.user.client.ui.TreeItem;
import com.mibevan.vcenter2.arrayhome.client.ArrayHomePageServiceAsync;
import com.mibevan.vcenter2.arrayhome.client.ArrayHomeUIMediator;
import com.mibevan.vcenter2.arrayhome.common.ArrayDetails;
import com.mibevan.vcenter2.arrayhome.common.ArrayInfo;
import com.mibevan.vcenter2.arrayhome.common.StoragePoolChildData;
import com.mibevan.vcenter2.common.model.DriveType;
import com.mibevan.vcenter2.common.model.FreeExtent;
import com.mibevan.vcenter2.common.model.MirrorStatus;
import com.mibevan.vcenter2.common.model.Snapshot;
import com.mibevan.vcenter2.common.model.StoragePool;
import com.mibevan.vcenter2.common.model.Volume;
import com.mibevan.vcenter2.common.model.VolumeStatus;
import com.mibevan.vcenter2.common.model.VolumeType;
import com.mibevan.vcenter2.common.ui.MiscUIUtils;
import com.mibevan.vcenter2.common.ui.VCenterBrandedStrings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VolumeWidget extends Composite{

    /**
     * Stays null until refreshPools completes, because loadData does not set it; a failed refresh
     * leaves an empty list.
     */
    private List<StoragePool> currentPoolList;

    Tree volTree = new Tree();
    FlowPanel panel = new FlowPanel();

    private ArrayInfo currentArrayInfo;
    private ArrayDetails arrayDetails;

    /**
     * Snapshot lists keyed by volume id, filled as pools are expanded; entries survive tree
     * rebuilds, and a later load of the same volume replaces its list.
     */
    private Map<String, List<Snapshot>> volToSnapMap = new HashMap<String, List<Snapshot>>();
    private final VCenterBrandedStrings resource=(VCenterBrandedStrings) GWT.create(VCenterBrandedStrings.class);

    public VolumeWidget(){

        panel.add(volTree);
        initWidget(panel);

        volTree.addOpenHandler(new OpenHandler<TreeItem>(){

            public void onOpen(OpenEvent<TreeItem> event) {

                TreeItem treeItem = event.getTarget();
                Object userObject = treeItem.getUserObject();

                // Only pool nodes load on open, and they reload on every expansion rather than
                // caching, so reopening a pool picks up changes.
                if(userObject instanceof StoragePoolTreeItem){
                    StoragePoolTreeItem vg = (StoragePoolTreeItem) userObject;
                    loadVolumeData(treeItem,vg.getArrayId(),vg.getPool());
                }

            }

        });

    }

    public List<StoragePool> getCurrentPoolList(){
        return currentPoolList;
    }

    public void addSelectionHandler(SelectionHandler<TreeItem> h){
        volTree.addSelectionHandler(h);
    }

    public TreeItem getSelectedItem(){
        return volTree.getSelectedItem();
    }

    public void setSelectedItem(TreeItem item){
        volTree.setSelectedItem(item);
    }


    public void loadData(ArrayInfo info, ArrayDetails arrayDetails, List<StoragePool> pools) {

        this.currentArrayInfo=info;
        this.arrayDetails=arrayDetails;
        // makeTreeWithGroups reads arrayDetails, so both fields are stored before it runs; the
        // pools passed here are not kept in currentPoolList.
        makeTreeWithGroups(info.getMetaData().getId(),pools);

    }

    public void refreshPools(final Runnable runOnDone){

        final ArrayHomeUIMediator uim = ArrayHomeUIMediator.getInstance();

        ArrayHomePageServiceAsync service = uim.getArrayHomeService();

        final String loadingPoolsAction="Loading "+resource.volumeGroup()+"s";

        AsyncCallback<List<StoragePool>> loadPoolsCallback = new AsyncCallback<List<StoragePool>>(){

            // Rebuilding the tree discards all expanded pool contents, so pools collapse back to
            // their placeholders.
            public void onSuccess(List<StoragePool> result) {
                uim.turnOffWait();
                currentPoolList = result;
                makeTreeWithGroups(currentArrayInfo.getMetaData().getId(),result);
            }

            public void onFailure(Throwable caught) {
                uim.turnOffWait();
                currentPoolList = new ArrayList<StoragePool>();
                uim.handleError(loadingPoolsAction, caught);
            }

        };

        uim.turnOnWait(loadingPoolsAction);
        // Relies on currentArrayInfo from an earlier loadData call.
        service.getStoragePools(currentArrayInfo.getMetaData().getId(),loadPoolsCallback);

    }


    private void makeTreeWithGroups(String arrayId,List<StoragePool> pools) {

        final ArrayHomeUIMediator uim = ArrayHomeUIMediator.getInstance();

        // Clearing first makes every call produce a fresh single-root tree instead of appending to
        // the old one.
        volTree.clear();

        String rootHtml = makeTeeRootHtml();
        TreeItem root = new TreeItem(SafeHtmlUtils.fromTrustedString(rootHtml));

        String imgSrc = uim.getImagePathFor("unconfigured_capacity.png");
        long unconfigured = arrayDetails.getUnconfiguredSpace();
        String unconfiguredString = MiscUIUtils.getCapacityString(unconfigured, 2);
        TreeItem unusedItem = new TreeItem(SafeHtmlUtils.fromTrustedString("<img src=" + imgSrc + " />" + "Total Unconfigured Capacity" + " (" + unconfiguredString + ")"));
        // The total node has no drive type; only the per-drive-type children set one.
        unusedItem.setUserObject(new UnusedSpaceNode());
        root.addItem(unusedItem);

        Map<DriveType, Long> unconfiguredByDriveType = arrayDetails.getUnconfiguredByDriveType();
        // Children are listed only when there are two or more drive types; with zero or one, the
        // total node is shown alone.
        if(unconfiguredByDriveType.size() > 1){
            for( DriveType dt : unconfiguredByDriveType.keySet()){
                long x = unconfiguredByDriveType.get(dt);
                String unconfigPerDrive = MiscUIUtils.getCapacityString(x, 2);
                TreeItem childItem = new TreeItem(SafeHtmlUtils.fromTrustedString("<img src=" + imgSrc + " />" + dt.toString() + " (" + unconfigPerDrive + ")"));
                childItem.setUserObject(new UnusedSpaceNode(dt));
                unusedItem.addItem(childItem);
            }
        }

        for(StoragePool p : pools){

            String imgLabel = uim.getImagePathFor(p.getState().getIconName());
            String size = p.getRaidLevel().toString() + " , " + MiscUIUtils.getCapacityString( p.getTotalRaidedSpace(), 2);
            // Pool names are HTML-escaped, while the image path and the RAID level and size text
            // are inserted as they are.
            TreeItem x = new TreeItem(SafeHtmlUtils.fromTrustedString("<img src="+imgLabel+" />"+SafeHtmlUtils.htmlEscape(p.getName())+" ("+size+")"));
            x.setUserObject(new StoragePoolTreeItem(arrayId,p));
            //to show plus in front of each item of Pools
            x.addTextItem("Loading ....");
            root.addItem(x);

        }

        volTree.addItem(root);
        // Selecting the unconfigured node after every rebuild gives a defined selection;
        // Tree.setSelectedItem with one argument also fires the selection handlers.
        volTree.setSelectedItem(unusedItem);
        volTree.ensureSelectedItemVisible();

    }

    /**
     * Needs currentArrayInfo to be set; the root shows the array status icon and the escaped array
     * name.
     */
    String makeTeeRootHtml() {
        final ArrayHomeUIMediator uim = ArrayHomeUIMediator.getInstance();

        String imgLabel = uim.getImagePathFor(currentArrayInfo.getStatus().getIconName());
        return "<img src=" + imgLabel + " />" + SafeHtmlUtils.htmlEscape(currentArrayInfo.getName());
    }


    public void loadVolumeData(final TreeItem item, final String arrayId,final StoragePool pool){
        final ArrayHomeUIMediator uim = ArrayHomeUIMediator.getInstance();

        final String action="Loading "+resource.volume()+" Data";
        uim.turnOnWait(action);

        ArrayHomePageServiceAsync service = uim.getArrayHomeService();

        AsyncCallback<StoragePoolChildData> dataCallback = new AsyncCallback<StoragePoolChildData>(){

            public void onFailure(Throwable caught) {
                uim.turnOffWait();
                uim.handleError(action, caught);
            }

            public void onSuccess(StoragePoolChildData result) {
                try{

                    // Drops the placeholder, or the results of an earlier expansion, before adding
                    // fresh children.
                    item.removeItems();

                    for(Volume v:result.getVolumes()){

                       String iconString = getVolIcon(v);

                        String imgLabel=uim.getImagePathFor(iconString);
                        String size = MiscUIUtils.getCapacityString(v.getTotalSizeInBytes(), 2);
                        TreeItem x = new TreeItem(SafeHtmlUtils.fromTrustedString("<img src="+imgLabel+" />"+SafeHtmlUtils.htmlEscape(v.getName())+" ("+size+") "));
                        VolumeTreeItem vitem=new VolumeTreeItem(arrayId,pool,v);
                        x.setUserObject(vitem);


                        item.addItem(x);

                        // Each volume node gets its snapshots as children, looked up in the result
                        // by volume id.
                        List<Snapshot> snaps = result.getVolumeIdToSnapshots().get(v.getId());

                        volToSnapMap.put(v.getId(), snaps);

                        for(Snapshot s : snaps){

                            imgLabel=uim.getImagePathFor(s.getStatus().getIconName());

                            String snapsize = MiscUIUtils.getCapacityString(s.getTotalSizeInBytes(), 2);
                            TreeItem snapx = new TreeItem(SafeHtmlUtils.fromTrustedString("<img src="+imgLabel+" />"+SafeHtmlUtils.htmlEscape(s.getName())+" ("+snapsize+") "));
                            // Snapshot nodes take the array id from the stored array info rather
                            // than from the arrayId parameter used for volumes.
                            SnapshotTreeItem snapotem=new SnapshotTreeItem(currentArrayInfo.getMetaData().getId(), s);
                            snapx.setUserObject(snapotem);

                            x.addItem(snapx);

                        }

                    }
                    long totalFreeSize = 0;
                    // Sums extent sizes for the header label; for example, extents of 10 GB and 5
                    // GB give a header total of 15 GB.
                    for(FreeExtent x : result.getFreeExtents()){

                        totalFreeSize += x.getSize();

                    }

                    String imgSrc = uim.getImagePathFor("free_capacity.png");
                    String unconfiguredString = MiscUIUtils.getCapacityString(totalFreeSize, 2);
                    TreeItem unusedItem = new TreeItem(SafeHtmlUtils.fromTrustedString("<img src=" + imgSrc + " />" + "Free Capacity" + " (" + unconfiguredString + ")"));
                    // With exactly one extent, the header node itself carries it; otherwise the
                    // header is an inert placeholder with one child per extent, so zero extents
                    // give an empty header showing a total of zero.
                    if( result.getFreeExtents().size()==1){

                        unusedItem.setUserObject(new PoolFreeExtTreeItem(result.getFreeExtents().get(0)));
                        item.addItem(unusedItem);

                    }else{

                        unusedItem.setUserObject(new UnusedSpaceNode());
                        item.addItem(unusedItem);
                        for(int i=0;i < result.getFreeExtents().size();i++){
                            imgSrc = uim.getImagePathFor("free_capacity.png");
                            unconfiguredString = MiscUIUtils.getCapacityString(result.getFreeExtents().get(i).getSize(), 2);
                            TreeItem exentItem = new TreeItem(SafeHtmlUtils.fromTrustedString("<img src=" + imgSrc + " />" + "Free Capacity" + " (" + unconfiguredString + ")"));
                            exentItem.setUserObject(new PoolFreeExtTreeItem(result.getFreeExtents().get(i)));
                            unusedItem.addItem(exentItem);
                        }

                    }

                }finally{
                    // Runs even if building the nodes throws, so the wait indicator is turned off
                    // after every successful response.
                    uim.turnOffWait();
                }

            }

        };

        service.getChildDataForStoragePool(arrayId, pool, dataCallback);

    }



    /**
     * Indexes the tree's top-level items; after a build, index 0 is the array root and it is the
     * only item.
     */
    TreeItem getItem(int i) {
        return volTree.getItem(i);
    }

    /**
     * Returns the map itself, so callers see the entries added by later loads.
     */
    public Map<String, List<Snapshot>> getVolToSnapMap() {
        return volToSnapMap;
    }

    /**
     * Picks the icon name by volume type: repository volumes use the status's repository image,
     * mirror sources and targets use the mirror status icon, and other types use the plain status
     * icon.
     */
    private String getVolIcon(Volume v) {
        String iconString;
        if( v.getVolumeType() == VolumeType.repositoryVolume){
            iconString = v.getStatus().getRepoImageName();

        }else if( v.getVolumeType() == VolumeType.mirrorSourceVolume){

            // A failed volume overrides its mirror status, so a failed mirror source shows the
            // failed mirror icon whatever getMirrorStatus reports.
            if( v.getStatus() == VolumeStatus.failed){
                iconString = MirrorStatus.failed.getIconName();
            } else{
                iconString = v.getMirrorStatus().getIconName();
            }

        }else if( v.getVolumeType() == VolumeType.mirrorTargetVolume){

            if( v.getStatus() == VolumeStatus.failed){
                // Targets use the target variant of the same mirror icons.
                iconString = MirrorStatus.failed.getTargetIconName();
            }else{
                iconString = v.getMirrorStatus().getTargetIconName();
            }

        } else{
            iconString = v.getStatus().getIconName();
        }
        return iconString;
    }

}
