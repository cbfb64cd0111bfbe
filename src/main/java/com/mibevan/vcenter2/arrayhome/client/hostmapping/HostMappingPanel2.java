/*
 * Wizard step that wraps a dual-list HBA port selector in a horizontal panel and hands most of its
 * wizard duties to it: the Next check, the container wiring, the Next action and the refresh on
 * display. The selector gets the shared wizard data and the unused ports before the panel is built
 * around it.
 */
package com.mibevan.vcenter2.arrayhome.client.hostmapping;

import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.mibevan.vcenter2.common.model.HbaPort;
import com.mibevan.vcenter2.common.ui.WizardContrainer;
import com.mibevan.vcenter2.common.ui.WizardPanel;

import java.util.List;

public class HostMappingPanel2 extends Composite implements WizardPanel{
	WizardContrainer wiz;
	HorizontalPanel horzPanel;
	HbaDualListWdiget dualList;
	WizardSharedData shareddata;
	
	public HostMappingPanel2(List<HbaPort> unusedPorts, WizardSharedData wsh) {
		horzPanel = new HorizontalPanel();
		dualList = new HbaDualListWdiget(wsh);
		dualList.setUnusedPorts(unusedPorts);
		
		shareddata = wsh;
		initWidget(horzPanel);
		horzPanel.add(dualList);
		dualList.setSize("100%", "100%");
	}

	@Override
	public String getTOCText() {
		return "Host Port Adapters";
	}

	@Override
	public Widget getWizardWidget() {
		return this;
	}

	@Override
	public boolean isBackEnabled() {
		return true;
	}

	@Override
	public boolean isLast() {
		return false;
	}

	@Override
	public boolean isNextEnabled() {
		return dualList.isNextEnabled();
	}

	@Override
	public void setWizardContainer(WizardContrainer wiz) {
		this.wiz = wiz;
		dualList.setWizardContainer(wiz);
	}
	
	public void onChange() {
		
	}

	@Override
	public boolean handleNext() {
		// The result is taken before onNext runs, so it reflects the selected table's row count as
		// it was when Next was pressed; onNext still runs when that count is zero, and false is
		// then returned.
		boolean ret = dualList.selectedTable.getDataTable().getRowCount() > 0;
		dualList.onNext();
		return ret;
	}

	@Override
	public String getInstructionText() {
		return "Please select ports for the new host.";
	}

	@Override
	public void display() {
		// Re-runs the selector's type filter each time the step is shown, rather than once at
		// construction.
		dualList.filterPortsForType();
		
	}

}
