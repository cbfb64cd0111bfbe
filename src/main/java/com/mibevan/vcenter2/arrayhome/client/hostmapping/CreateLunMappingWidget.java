/*
 * Builds the body of a dialog that maps one volume to a host or host group at a LUN not yet used
 * by that target. The constructor lays out the form and wires its handlers. It then fills the
 * volume table and the target list through loadData, and fills the LUN list for the preselected
 * target. Every selection change ends in checkOk, which enables OK only when a target, a LUN and a
 * volume row are all chosen. onOK resolves the selected id to a Host or HostGroup and sends
 * addLunMapping through the mediator's async service; on success the parent dialog hides and the
 * caller's onDoneRun runs.
 */
package com.mibevan.vcenter2.arrayhome.client.hostmapping;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.gen2.table.event.client.RowSelectionEvent;
import com.google.gwt.gen2.table.event.client.RowSelectionHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ListBox;
import com.mibevan.vcenter2.arrayhome.client.ArrayHomePageServiceAsync;
import com.mibevan.vcenter2.arrayhome.client.ArrayHomeUIMediator;
import com.mibevan.vcenter2.arrayhome.common.HostAndMappedObjectInfo;
import com.mibevan.vcenter2.arrayhome.common.LunMappingInfo;
import com.mibevan.vcenter2.common.model.Host;
import com.mibevan.vcenter2.common.model.HostGroup;
import com.mibevan.vcenter2.common.model.MappableObject;
import com.mibevan.vcenter2.common.model.Volume;
import com.mibevan.vcenter2.common.model.VolumeType;
import com.mibevan.vcenter2.common.ui.MiscUIUtils;
import com.mibevan.vcenter2.common.ui.VCenterBrandedStrings;
import com.mibevan.vcenter2.common.ui.VCenterTableWidget;

import java.util.List;
import java.util.Set;

public class CreateLunMappingWidget extends Composite 
{

    FlexTable main = new FlexTable();
    final VCenterBrandedStrings resource = (VCenterBrandedStrings) GWT.create(VCenterBrandedStrings.class);
    /**
     * Field initializers run in textual order, so resource is already created when this text is
     * built.
     */
    String instructiontext = "Select a host or host group and then select the "+ resource.volume().toLowerCase()+" you want mapped to the host or host group.";

    ListBox hostLB = new ListBox(false);
    ListBox lunLB = new ListBox(false);
    Button okButton = new Button("OK");
    Button cancelButton = new Button("Cancel");
    VCenterTableWidget volTable;
    DialogBox parent;
    List<MappableObject> volumes;
    HostAndMappedObjectInfo hostAndGroupInfo;
    String arrayId;
    Runnable onDoneRun;
    /**
     * Id of the host or group to preselect in loadData; if nothing matches, the first entry is
     * selected.
     */
    String defaultIdToSel;
    public CreateLunMappingWidget(final String defaultItemToSelect, DialogBox parent, String arrayId, HostAndMappedObjectInfo info,
            List<MappableObject> volumes, final Runnable onDoneRun)
    {
        defaultIdToSel = defaultItemToSelect;
        this.onDoneRun = onDoneRun;
        this.arrayId = arrayId;
        this.parent = parent;
        this.hostAndGroupInfo = info;
        this.volumes = volumes;
        this.volTable = new VCenterTableWidget(resource.volume(), resource.volume() + " Capacity");
        volTable.setSize("400px", "200px");
        initWidget(main);
        int row = 0;
        main.setWidget(row, 0, new Label(instructiontext));
        ++row;
        main.setText(row, 0, "");
        ++row;
        main.setWidget(row, 0, new Label("Host or Host Group:"));
        ++row;
        main.setWidget(row, 0, hostLB );
        ++row;
        main.setWidget(row, 0, new Label("Logical Unit Number (LUN) (0 to 255):"));
        ++row;
        main.setWidget(row, 0, lunLB );
        ++row;
        main.setWidget(row, 0, new Label(resource.volume() + ":"));
        ++row;
        main.setWidget(row, 0, volTable );
        main.getFlexCellFormatter().setWidth(row, 0, "100%");
        ++row;
        main.setHTML(row, 0, "<HR>");
        ++row;
        HorizontalPanel buttonPanel = new HorizontalPanel();
        buttonPanel.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        main.setWidget(row,0, buttonPanel);
        buttonPanel.setSpacing(6);
        main.getFlexCellFormatter().setHorizontalAlignment(row, 0, 
            HasHorizontalAlignment.ALIGN_RIGHT);
        main.getFlexCellFormatter().setWidth(row, 0, "100%");
        
        okButton.addClickHandler(new ClickHandler()
        {
            @Override
            public void onClick(ClickEvent event)
            {
                onOK();
            }
        });
        
        cancelButton.addClickHandler(new ClickHandler()
        {
            @Override
            public void onClick(ClickEvent arg0)
            {
                onCancel();
                
            }
        });
        
        hostLB.addChangeHandler(new ChangeHandler()
        {
            @Override
            public void onChange(ChangeEvent event)
            {
                handleHostSelChange();
                
            }
        });
        
        this.lunLB.addChangeHandler(new ChangeHandler()
        {
            @Override
            public void onChange(ChangeEvent event)
            {
                checkOk();
                
            }
        });
        
        
        volTable.getDataTable().addRowSelectionHandler(new RowSelectionHandler()
        {
            @Override
            public void onRowSelection(RowSelectionEvent event)
            {
                checkOk();
                
            }
        });
        
        // loadData must run first so the target list is filled and a target selected. Setting the
        // selection in code raises no change event, so handleHostSelChange is called explicitly to
        // fill the LUN list and set the OK state.
        loadData();
        handleHostSelChange();
    }
    
    private void handleHostSelChange()
    {
        // The index is -1 when no target is selected, for example when there are no hosts or
        // groups; the LUN list is then left empty.
        int n = hostLB.getSelectedIndex();
        if (n == -1)
            lunLB.clear();
        else
        {
            String id = hostLB.getValue(n);
            fillLunListBox(id);
        }
        checkOk();
    }
    private void fillLunListBox(String targetId)
    {
        // A null list is treated as a target with no mappings, so all 256 LUNs are offered.
        List <LunMappingInfo> list = hostAndGroupInfo.getMappingsForTarget(targetId);
        lunLB.clear();
        // Offers each LUN from 0 to 255 that no existing mapping of this target uses. For example,
        // if the target already uses LUNs 0 and 2, the list becomes 1, 3, 4, ... 255. Each item's
        // text and value are the same number.
        for (int i = 0; i < 256; ++i)
        {
            boolean ok = true;
            if (list != null)
            {
                for (LunMappingInfo x : list)
                {
                    if (x.getLun() == i)
                    {
                        ok = false; //found conflict
                        break;
                    }
                }
            }
            if (ok)
            {
                lunLB.addItem(String.valueOf(i), String.valueOf(i));
            }
        }
    }
    
    /**
     * The checks are nested, so the LUN list is only consulted once a target is chosen. OK also
     * needs at least one selected volume row.
     */
    private void checkOk()
    {
        boolean b = false;
        int x = hostLB.getSelectedIndex();
        if (x != -1)
        {
            x = lunLB.getSelectedIndex();
            if (x != -1)
            {
                x = volTable.getDataTable().getSelectedRows().size();
                b = x > 0;
            }
        }
        this.okButton.setEnabled(b);
    }
    
    /**
     * Only volumes without a "volmapped" cookie are listed. Volume instances of the repository
     * type are also dropped, while other MappableObject kinds are always kept.
     */
    private void loadData()
    {
        for (MappableObject v : volumes)
        {
            if (v.getCookie("volmapped") == null)
            {
                String cap = MiscUIUtils.getCapacityString(v.getTotalSizeInBytes(), 2);
                boolean b = true;
                if (v instanceof Volume)
                {
                    Volume vol = (Volume) v;
                    b = vol.getVolumeType() != VolumeType.repositoryVolume;
                }
                if (b)
                volTable.addRowWithUserData(v, v.getName(), cap);
            }
        }
        
        // index counts groups first and then hosts, which matches the order the entries are added
        // to hostLB. For example, with 2 groups and 3 hosts, a default id equal to the second
        // host's id gives index 3. If several entries match, the last one wins.
        int defaultIndex = 0;
        int index = 0;
        for (HostGroup g : this.hostAndGroupInfo.getGroups())
        {
            hostLB.addItem("Host Group " + g.getName(), g.getId());
            if (g.getId().equals(this.defaultIdToSel))
            {
                defaultIndex = index;
            }
            ++index;
        }
        for (Host h : this.hostAndGroupInfo.getHosts())
        {
            hostLB.addItem("Host " + h.getName(), h.getId());
            if (h.getId().equals(this.defaultIdToSel))
            {
                defaultIndex = index;
            }
            ++index;
        }
        hostLB.setSelectedIndex( defaultIndex);
    }
    
    /**
     * Relies on checkOk having enabled OK, so both selected indices are valid and at least one row
     * is selected. If several rows are selected, only the first in the set's iteration order is
     * mapped.
     */
    private void onOK()
    {
        String targetId = hostLB.getValue(hostLB.getSelectedIndex());
        String lunString = lunLB.getValue(lunLB.getSelectedIndex());
        int lun = Integer.parseInt(lunString);
        Set<Integer> selectedRowsSet = volTable.getDataTable().getSelectedRows();
        Integer volIndex = selectedRowsSet.iterator().next();
        MappableObject v = (MappableObject) volTable.getUserData(volIndex);
        
        Host hostToUse = null;
        HostGroup groupToUse = null;
        for (Host h : hostAndGroupInfo.getHosts())
        {
            if (h.getId().equals(targetId))
                hostToUse = h;
        }
        // Hosts are searched first, and groups only if no host id matches, so a host wins over a
        // group with the same id.
        if (hostToUse == null)
        {
            for (HostGroup g : hostAndGroupInfo.getGroups())
            {
                if (g.getId().equals(targetId))
                    groupToUse = g;
            }
        }
        
        if (hostToUse != null)
              addHostMapping(hostToUse, lun, v);
        else
            addHostGroupMapping(groupToUse, lun, v); 
    }
    
    /**
     * Closes the dialog without calling the service or running onDoneRun.
     */
    private void onCancel()
    {
        parent.hide();
    }

    /**
     * Shows the wait indicator while the call is pending. On failure the error is reported and the
     * dialog stays open, so the user can change the choices and press OK again. On success the
     * dialog hides and then onDoneRun runs.
     */
    private void addHostMapping(Host hostToUse, int lun, MappableObject v)
    {
        final ArrayHomeUIMediator uim = ArrayHomeUIMediator.getInstance();
        final String action = "Adding Mapping";
        ArrayHomePageServiceAsync service = uim.getArrayHomeService();
        uim.turnOnWait(action);
        service.addLunMapping(arrayId, hostToUse, v, lun, new AsyncCallback<Void>(){
            public void onFailure(Throwable caught)
            {
                uim.turnOffWait();
                uim.handleError(action, caught);
                
            }
            @Override
            public void onSuccess(Void result)
            {
                uim.turnOffWait();
                parent.hide();
                onDoneRun.run();
            }});

    }

    /**
     * Works like addHostMapping but passes a HostGroup to addLunMapping, with the same wait, error
     * and completion handling.
     */
    private void addHostGroupMapping(HostGroup groupToUse, int lun, MappableObject v)
    {
        final ArrayHomeUIMediator uim = ArrayHomeUIMediator.getInstance();
        final String action = "Adding Mapping";
        ArrayHomePageServiceAsync service = uim.getArrayHomeService();
        uim.turnOnWait(action);
        service.addLunMapping(arrayId, groupToUse, v, lun, new AsyncCallback<Void>(){
            public void onFailure(Throwable caught)
            {
                uim.turnOffWait();
                uim.handleError(action, caught);
                
            }
            @Override
            public void onSuccess(Void result)
            {
                uim.turnOffWait();
                parent.hide();
                onDoneRun.run();
            }});

    }

}
