/*
 * Creates all five array tabs once, in the constructor, and reuses their widgets for every array
 * shown. display clears each tab's array data, stores the new ArrayInfo and then rebuilds the tab
 * panel: Summary, volumes and Mappings are always present, and volume copy and remote volume
 * mirror appear only when the array's premium features include them. displayedTabs mirrors the
 * panel's tab positions, so a selection event at position i hands currentInfo to
 * displayedTabs.get(i). The closing selectTab(0) fires that selection, which is how the Summary
 * tab shows the new array.
 */
package com.mibevan.vcenter2.arrayhome.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.DockPanel;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TabPanel;
import com.google.gwt.user.client.ui.Widget;
import com.mibevan.vcenter2.arrayhome.client.rvm.RvmTab;
import com.mibevan.vcenter2.arrayhome.client.volcopy.VolCopyTab;
import com.mibevan.vcenter2.arrayhome.client.voltab.VolumeTab2;
import com.mibevan.vcenter2.arrayhome.common.ArrayInfo;
import com.mibevan.vcenter2.arrayhome.common.PremiumFeatureType;
import com.mibevan.vcenter2.common.ui.VCenterBrandedStrings;
import com.mibevan.vcenter2.common.ui.VCenterTabWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * The panel for the context area of the array page: a title above
 * a tab panel holding the tabs available for the array.
 */
public class ArrayContextPanel extends Composite implements ContextPanel {
	
	/**
	 * These are indices into allTabs, not tab positions in the panel: without volume copy, the RVM
	 * tab sits at position 3.
	 */
	private static final int SUMMARY_INDEX = 0;
	private static final int VOLUMES_INDEX = 1;
	private static final int MAPPING_INDEX = 2;
	private static final int COPYVOL_TAB_INDEX = 3;
	private static final int RVM_TAB_INDEX = 4;
	
	ArrayContextTab allTabs[];
	/**
	 * Entry i is the tab at panel position i; handleTabSelection depends on this match.
	 */
	List<ArrayContextTab> displayedTabs = new ArrayList<ArrayContextTab>();

	TabPanel rightTabPanel = new TabPanel();
	
	/**
	 * Null until display is first called; tabs receive it when they are selected.
	 */
	ArrayInfo currentInfo;
	DockPanel mainPanel = new DockPanel();
	Label titleLabel = new Label("Title");
	private final VCenterBrandedStrings resource = (VCenterBrandedStrings) GWT.create(VCenterBrandedStrings.class);


	public ArrayContextPanel() {
		titleLabel.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_LEFT);
		titleLabel.setHeight("25px");
		titleLabel.setStyleName("vCenter-title-label");
		mainPanel.setSpacing(0);
		mainPanel.add(titleLabel, DockPanel.NORTH);
		mainPanel.setCellHeight(titleLabel, "25px"); 

		initWidget(mainPanel);
		mainPanel.setWidth("100%"); 
		mainPanel.setHeight("100%");

		rightTabPanel.setStylePrimaryName("vCenter-TabPanel");
		rightTabPanel.setSize("100%", "100%");
		rightTabPanel.getTabBar().setStylePrimaryName("vCenter-TabBar");
		
		allTabs = new ArrayContextTab[5];
		allTabs[SUMMARY_INDEX] = new SummaryTab();
		allTabs[VOLUMES_INDEX] = new VolumeTab2();
		allTabs[MAPPING_INDEX] = new MappingsTab();
		allTabs[COPYVOL_TAB_INDEX] = new VolCopyTab();
		allTabs[RVM_TAB_INDEX] = new RvmTab();
		
		// Handle a new available tab being selected, by displaying the current array there
		rightTabPanel.addSelectionHandler(new SelectionHandler<Integer>() {

			@Override
			public void onSelection(SelectionEvent<Integer> event) {
				handleTabSelection(event.getSelectedItem());
			}
			
		});
		
		for (ArrayContextTab t: allTabs) {
			Widget w = t.getWidget();
			w.setHeight("500px");
			w.setWidth("100%");
		}
		
		mainPanel.add(rightTabPanel, DockPanel.CENTER);
	}
	
	/**
	 * Handles the selection of a new tab in the tab panel
	 * @param tab tab that is selected
	 */
	private void handleTabSelection(int tab) {
		// A position past the end of displayedTabs is ignored instead of throwing.
		if (tab < displayedTabs.size())
			displayedTabs.get(tab).displayTab(currentInfo);
	}
	
	/**
	 * currentInfo must be set before showPanelsForArray runs, because the selectTab(0) at its end
	 * triggers handleTabSelection, which passes currentInfo to the Summary tab.
	 */
	public void display(ArrayInfo info) {
		titleLabel.setText(info.getName());
		
		rightTabPanel.getDeckPanel().getVisibleWidget();
		
		// Every tab is cleared, including ones that will not be shown for this array, so none of
		// them keeps the previous array's data.
		for (ArrayContextTab tab: allTabs) {
			tab.clearArrayData();
		}
		
		currentInfo = info;

		showPanelsForArray(info);
	}
	
	/**
	 * Displays the tabs for the array specified by the ArrayInfo
	 * @param info array info to display info for
	 */
	private void showPanelsForArray(ArrayInfo info) {
		// Both are cleared together so that list positions and panel positions stay aligned.
		displayedTabs.clear();
		rightTabPanel.clear();
		Widget w = allTabs[SUMMARY_INDEX].getWidget();
		rightTabPanel.add(w, new VCenterTabWidget("Summary"));
		displayedTabs.add(allTabs[SUMMARY_INDEX]);
		w = allTabs[VOLUMES_INDEX].getWidget();
		rightTabPanel.add(w, new VCenterTabWidget(resource.volumes()));
		displayedTabs.add(allTabs[VOLUMES_INDEX]);
		w = allTabs[MAPPING_INDEX].getWidget();
		rightTabPanel.add(w, new VCenterTabWidget("Mappings"));
		displayedTabs.add(allTabs[MAPPING_INDEX]);

		// For example, features with rvm but no volumecopy give Summary, volumes, Mappings, remote
		// volume mirror, and displayedTabs.get(3) is then the RvmTab.
		if (info.getPremiumFeatures().contains(PremiumFeatureType.volumecopy)) {
			w = allTabs[COPYVOL_TAB_INDEX].getWidget();
			rightTabPanel.add(w, new VCenterTabWidget(resource.volumeCopy()));
			displayedTabs.add(allTabs[COPYVOL_TAB_INDEX]);
		}

		if (info.getPremiumFeatures().contains(PremiumFeatureType.rvm)) {
			w = allTabs[RVM_TAB_INDEX].getWidget();
			rightTabPanel.add(w, new VCenterTabWidget(resource.remoteVolumeMirror()));
			displayedTabs.add(allTabs[RVM_TAB_INDEX]);
		}

		rightTabPanel.selectTab(0);
	}
	
	public void hide() {
		
	}
		

}
