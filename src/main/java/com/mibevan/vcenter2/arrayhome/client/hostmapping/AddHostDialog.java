/*
 * Shows a three-step add-host wizard inside a dialog. The constructor puts the array id and the
 * screen data into one WizardSharedData object and passes it to each panel, so all steps read and
 * fill the same state. When the wizard reports that it is done, the dialog hides itself and runs
 * the caller's handler.
 */
package com.mibevan.vcenter2.arrayhome.client.hostmapping;

import com.mibevan.vcenter2.arrayhome.client.ArrayHomeUIMediator;
import com.mibevan.vcenter2.arrayhome.common.HostMappingScreenData;
import com.mibevan.vcenter2.common.ui.VCenterDialogBox;
import com.mibevan.vcenter2.common.ui.WizardContainerWidget;
import com.mibevan.vcenter2.common.ui.WizardDoneInterface;
import com.mibevan.vcenter2.common.ui.WizardPanel;

public class AddHostDialog extends VCenterDialogBox{

	Runnable onDoneHandler;
	public AddHostDialog(String arrayId, HostMappingScreenData result, Runnable onDoneHandler){
		super(false,true);
		this.onDoneHandler = onDoneHandler;
		setText("Add Host ");
		WizardSharedData data = new WizardSharedData();
		data.setArrayId(arrayId);
		// The panel order in this array is the order of the wizard steps.
		WizardPanel[] panels = new WizardPanel[3];
		data.setScreenData(result);
		panels[0] = new HostMappingPanel1(result.hostTypes, result.arrayHbaPorts, data );
		panels[1] = new HostMappingPanel2(result.unmappedHostPorts, data );
		panels[2] = new HostMappingPanel3(data);
		WizardDoneInterface run = new WizardDoneInterface() {
			
			@Override
			public void onDone(boolean canceled) {
				// The canceled flag is not checked, so the handler runs whether the wizard
				// finished or was canceled.
				handleDone();			
			}
		};
		WizardContainerWidget widget = new WizardContainerWidget(ArrayHomeUIMediator.getInstance(), panels, "This wizard will walk you through the adding a host",run);
		widget.setPanelSize(640, 500);
		setWidget(widget);
	}
	
	private void handleDone(){
		
		// The dialog is hidden before the handler runs.
		hide();
		onDoneHandler.run();
	}
	
}
