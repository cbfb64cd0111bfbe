/*
 * Builds a two-column grid of storage pools: a header row, then one row per pool with its name and
 * its available space, computed as total raided space minus used space. Any click on the grid is
 * forwarded to onGridClick.
 */
package com.mibevan.vcenter2.arrayhome.client.addvg;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Grid;
import com.mibevan.vcenter2.common.model.StoragePool;

import java.util.List;

public class SelectPoolPanel extends FlowPanel {

	Grid grid;	
	
	public SelectPoolPanel(List<StoragePool> groups) {

		// There is one row per pool plus one header row, so an empty list gives a grid with only
		// the header.
		grid = new Grid(groups.size() + 1, 2);

		grid.addClickHandler(new ClickHandler() {

			public void onClick(ClickEvent event) {
				onGridClick(event);
			}
		});

		int row = 0;
		grid.setHTML(row, 0, "Name");
		grid.setHTML(row, 1, "Available Space");
		row++;
		for (StoragePool p : groups){
			grid.setText(row, 0, p.getName());
			long usedSpace = p.getUsedSpace();
			long total = p.getTotalRaidedSpace();
			// For example, a total of 1000 and 400 used gives 600, which is shown as a bare number
			// with no unit.
			long available = total - usedSpace;
			grid.setHTML(row, 1, String.valueOf(available));
			row++;
		}

		add(grid);
	}

	public void onGridClick(ClickEvent event) {
		
	}

}
