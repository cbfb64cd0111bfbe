/*
 * Shows a summary tab for one storage array: a general-information table, a capacity pie chart and
 * a column of command links, laid out in an outer FlexTable. The constructor fills the table with
 * "?" placeholders and draws the chart from four zero values. loadTabData then builds a Runnable
 * that rewrites the table and redraws the chart from the inherited arrayDetails. It runs that
 * Runnable at once when cached details are present and not dirty, and otherwise passes it to
 * loadArrayDetails. The edit and event-log links read the inherited currentArrayInfo, so it must
 * be set before either link is clicked.
 */
package com.mibevan.vcenter2.arrayhome.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.DockPanel;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Widget;
import com.googlecode.gchart.client.GChart;
import com.mibevan.vcenter2.arrayhome.client.melEventLog.MelLogDialog;
import com.mibevan.vcenter2.arrayhome.common.ArrayDetails;
import com.mibevan.vcenter2.common.model.Controller;
import com.mibevan.vcenter2.common.model.ControllerStatus;
import com.mibevan.vcenter2.common.model.DriveType;
import com.mibevan.vcenter2.common.ui.CommandAnchor;
import com.mibevan.vcenter2.common.ui.MiscUIUtils;
import com.mibevan.vcenter2.common.ui.VCenterBrandedStrings;
import com.mibevan.vcenter2.common.ui.VCenterCommandPanel;
import com.mibevan.vcenter2.common.ui.VCenterTitledPanel;

/**
 * The tab's fields are built once in the constructor; later loads only swap the general table's
 * content and redraw the existing chart.
 */
public class SummaryTab extends ArrayContextTab {

	/**
	 * Only ever holds one widget, at cell (0,0), which each rebuild replaces.
	 */
	private final FlexTable generalTable = new FlexTable();
	/**
	 * Outer layout table that getWidget returns.
	 */
	private final FlexTable widget = new FlexTable();
	/**
	 * Starts with all four values at zero, so the total is zero and every slice is drawn at size 0
	 * until the first update.
	 */
	private ChartPanel chart = new ChartPanel(0, 0, 0, 0);
	VCenterCommandPanel commandPanel = new VCenterCommandPanel();
	/**
	 * Created on the first edit click and reused after that.
	 */
	EditArrayInfoDialog editDialg;
	private final VCenterBrandedStrings resource = GWT.create(VCenterBrandedStrings.class);
	/**
	 * Row 0 holds the general panel (60% wide) and the chart (40% wide), and row 1 holds the
	 * command panel under the general panel.
	 */
	public SummaryTab() {

		VCenterTitledPanel generalPanel = new VCenterTitledPanel("General");
		VCenterTitledPanel chartTitledPanel = new VCenterTitledPanel("Capacity");
		chartTitledPanel.addNoSizeSet(chart);

		makeBlankGeneralSection();

		generalTable.setStylePrimaryName("vCenter-panel");
		generalPanel.addNoSizeSet(generalTable);
		makeCommandPanel();

		widget.setWidget(0, 0, generalPanel);
		widget.getFlexCellFormatter().setVerticalAlignment(0, 0, HasVerticalAlignment.ALIGN_TOP);
		widget.getFlexCellFormatter().setHeight(0, 0, "50%");
		widget.getFlexCellFormatter().setWidth(0, 0, "60%");
		widget.setWidget(0, 1, chartTitledPanel);
		widget.getFlexCellFormatter().setVerticalAlignment(0, 1, HasVerticalAlignment.ALIGN_TOP);
		widget.getFlexCellFormatter().setHeight(0, 1, "100%");
		widget.getFlexCellFormatter().setWidth(0, 1, "40%");
		// The two-row span lets the chart sit beside both the general panel and the command panel
		// below it.
		widget.getFlexCellFormatter().setRowSpan(0, 1, 2);
		widget.setWidget(1, 0, commandPanel);
		widget.getFlexCellFormatter().setVerticalAlignment(1, 0, HasVerticalAlignment.ALIGN_BOTTOM);
		widget.getFlexCellFormatter().setWidth(1, 0, "33%");
		widget.setWidth("75%");
	}

	/**
	 * Adds three links in order: edit properties, view event log and refresh.
	 */
	private void makeCommandPanel() {
		
		final ArrayHomeUIMediator uim = ArrayHomeUIMediator.getInstance();
		String imgUrl = uim.getImagePathFor("device_manage.png");
		CommandAnchor button = new CommandAnchor(imgUrl," Edit " + resource.array() + " Properties");
		// Admin rights are read once, when the tab is built, so the enabled state does not follow
		// later changes.
		button.setEnabled(ArrayHomeUIMediator.getInstance().isAdmin());
		button.addClickHandler( new ClickHandler() {
			public void onClick(ClickEvent event) {
				if(editDialg == null) {
					editDialg = new EditArrayInfoDialog();
				}

				// The metadata is passed on every click, so the reused dialog shows whichever
				// array is current at that moment.
				editDialg.setArrayInfo(currentArrayInfo.getMetaData());
				editDialg.center();
				editDialg.show();
				}
			});
		commandPanel.add(button);
		imgUrl = uim.getImagePathFor("eventlog_view.png");
		button = new CommandAnchor(imgUrl," View Event Log");
		button.addClickHandler( new ClickHandler() {
			public void onClick(ClickEvent event) {
				handleEventLog();
			}
		});
		commandPanel.add(button);
		String imgPath = ArrayHomeUIMediator.getInstance().getImagePathFor("Refresh24.gif");
		CommandAnchor refresh= new CommandAnchor(imgPath, "Refresh");
		refresh.addClickHandler(new ClickHandler(){
			public void onClick(ClickEvent event) { reloadTabData();}});
		commandPanel.add(refresh);
	}

	/**
	 * Unlike the edit dialog, a new event-log dialog is made on each click, from the current
	 * array's id, name and URLs.
	 */
	private void handleEventLog() {
		MelLogDialog eventLogDialog = new MelLogDialog(currentArrayInfo.getMetaData().getId(),
													   currentArrayInfo.getName(),
													   currentArrayInfo.getMetaData().getUrls());
		eventLogDialog.center();
		eventLogDialog.show();
		
	}

	@Override
	public void loadTabData(String id) {

		Runnable run = new Runnable() {
			public void run() {				
				makeSummaryPanel(arrayDetails);
				chart.updateChart(arrayDetails.getUnconfiguredSpace(),
						arrayDetails.getFreePoolSpace(),
						arrayDetails.getUsedPoolSpace(),
						arrayDetails.getHotSpare());
			}
		};

		if (null != arrayDetails && !dirty) {
			run.run();
		} else {
			loadArrayDetails(id, run);
		}
	}

	public void makeSummaryPanel(ArrayDetails data) {
		
		makeGeneralSection(data);
	}

	/**
	 * Uses the same ten labels, in the same order, as makeGeneralSection, so the layout stays the
	 * same once real data arrives.
	 */
	private void makeBlankGeneralSection() {
		FlexTable general = new FlexTable();
		int row = 0;
		addSummaryPanelRow(general, row, "Name:", "?");row++;
		addSummaryPanelRow(general, row, "Status:", "?");row++;
		addSummaryPanelRow(general, row, resource.controllers() + ":", "?");row++;
		addSummaryPanelRow(general, row, "Failed " + resource.controllers() + ":", "?");row++;
		addSummaryPanelRow(general, row, resource.trays() + ":", "?");row++;
		addSummaryPanelRow(general, row, resource.drives() + ":", "?");row++;
		addSummaryPanelRow(general, row, resource.drive() + " Type:", "?");row++;
		addSummaryPanelRow(general, row, "Hot Spares:", "?");row++;
		addSummaryPanelRow(general, row, "In Use:", "?");row++;
		addSummaryPanelRow(general, row, "Stand by:", "?");
		// Clearing first removes the previous inner table before the new one is placed in the only
		// cell.
		generalTable.clear();
		generalTable.setWidget(0, 0, general);
	}

	/**
	 * Builds a fresh inner table from the details and swaps it in. For example, two controllers
	 * with one failed give rows of 2 and 1.
	 */
	private void makeGeneralSection(ArrayDetails data) {
		FlexTable general = new FlexTable();
		int row=0;
		addSummaryPanelRow(general, row, "Name:", data.getName());row++;
		addSummaryPanelRow(general, row, "Status:", data.getStatus().toString());row++;
		addSummaryPanelRow(general, row, resource.controllers() + ":", String.valueOf(data.getControllers().size()));row++;
		int failedControllers = 0;
		for(Controller x : data.getControllers()) {
			if(x.getStatus() == ControllerStatus.failed) {
				failedControllers++;
			}
		}
		addSummaryPanelRow(general, row, "Failed " + resource.controller() + "s:", String.valueOf(failedControllers));row++;
		addSummaryPanelRow(general, row, resource.trays() + ":", String.valueOf(data.getTrayCount()));row++;
		addSummaryPanelRow(general, row, resource.drives() + ":", String.valueOf(data.getDriveCount()));row++;

		// Joins the drive types with ", ", putting the separator before every item but the first.
		// Two types give "X, Y", one gives just that type, and an empty list leaves the cell
		// blank.
		String driveTypes = "";
		boolean first = true;
		for (DriveType t : data.getDrivetypes()) {
			if (!first) {
				driveTypes += ", ";
			} else {
				first = false;
			}
			driveTypes += t.toString();
		}
		addSummaryPanelRow(general, row, resource.drive() + " Type:", driveTypes);row++;
		addSummaryPanelRow(general, row, "Hot Spares:", String.valueOf(data.getHotSpareCount()));row++;
		addSummaryPanelRow(general, row, "In Use:", String.valueOf(data.getHotSpaceInUse()));row++;
		addSummaryPanelRow(general, row, "Stand by:", String.valueOf(data.getHotSpareStandy()));
		generalTable.clear();
		generalTable.setWidget(0, 0, general);
	}


	/**
	 * Puts the label in column 0 and the value in column 1; setText replaces whatever was already
	 * in those cells.
	 */
	private void addSummaryPanelRow(FlexTable table, int row, String label,
			String data) {
		table.setText(row, 0, label);
		table.setText(row, 1, data);
	}

	@Override
	public Widget getWidget() {
		return widget;
	}

	
	/**
	 * Pie chart with a legend inside a fixed 225px dock panel; each update clears the curves and
	 * rebuilds one curve per slice.
	 */
	private class ChartPanel extends Composite {

		DockPanel mainPanel = new DockPanel();
		GChart pieChart = new GChart();
		private final VCenterBrandedStrings bundle = GWT.create(VCenterBrandedStrings.class);
		
		public ChartPanel(long unconfigured, long free, long used, long hotSpare) {

			initWidget(mainPanel);

			mainPanel.setSize("225px", "225px");

			pieChart.setChartSize(150, 150);

			pieChart.setChartTitle(bundle.storageArray() + " Capacity");
			pieChart.setLegendVisible(true);

			// Both axes are fixed to 0..10 and hidden, so the point (5,5) that every curve uses
			// lies in the middle of the plot area.
			pieChart.getXAxis().setAxisMin(0);
			pieChart.getXAxis().setAxisMax(10);
			pieChart.getXAxis().setHasGridlines(false);
			pieChart.getXAxis().setAxisVisible(false);
			pieChart.getXAxis().setTickCount(0);

			pieChart.getYAxis().setAxisMin(0);
			pieChart.getYAxis().setAxisMax(10);
			pieChart.getYAxis().setHasGridlines(false);
			pieChart.getYAxis().setAxisVisible(false);
			pieChart.getYAxis().setTickCount(0);

			updateChart(unconfigured, free, used, hotSpare);

			mainPanel.add(pieChart, DockPanel.CENTER);
			// The non-breaking-space HTML sits in the panel's south slot, below the chart.
			mainPanel.add(new HTML("&nbsp"), DockPanel.SOUTH);

		}

		/**
		 * Turns four raw capacities into fractions of their sum and draws one slice per fraction.
		 * The values, labels and colors stay in step by index: unconfigured, free, used, hot
		 * spare.
		 */
		public void updateChart(long unconfigured, long free, long used, long hotSpare) {
			// Four fractional values, initially equal.
			double [] piePercentages = { .25, .25, .25, .25 };
			long [] pieRawValues = new long [] { unconfigured, free, used, hotSpare};
			String [] pieTypes = { "Unconfigured", "Free", "Used", "Hot Spare" };
			String [] pieColors = {"#00CC00", "#99FF99", "#0066FF", "#993333"};

			// Sums the raw values as longs, so the total also counts the hot-spare capacity.
			long total = 0;
			for (long val : pieRawValues) {
				total += val;
			}
			// Compute pie slice sizes
			for(int i=0; i< piePercentages.length; i++) {
				// The cast makes this a floating division, because long division would truncate
				// every slice to 0. For example, 30 of a 120 total gives 0.25. The four fractions
				// then sum to 1; with no capacity at all every slice is 0.
				piePercentages[i] = total == 0 ? 0 : (double) pieRawValues[i] / total;
			}


			// Remove any curves that have already been added.
			pieChart.clearCurves();

			// PieSliceOrientation is a fraction of a counter-clockwise rotation
			// from the 'three o'clock' position; center the first slice at 0.75.
			pieChart.setInitialPieSliceOrientation(0.75-piePercentages[0]/2);

			// Create pie slice symbols for each of the four values to be displayed
			for(int i=0; i<piePercentages.length; i++) {

				// Add a hidden curve whose point will contain the needed slice
				pieChart.addCurve();

				// The point's x and y values are arbitrary, since it is never visible anyway
				pieChart.getCurve().addPoint(5,5);

				// Configure the curve's point
				pieChart.getCurve().getPoint().setAnnotationText(pieTypes[i]);
				pieChart.getCurve().getPoint().setAnnotationFontStyle("italic");
				pieChart.getCurve().getPoint().setAnnotationFontWeight("normal");
				pieChart.getCurve().getPoint().setAnnotationFontColor("blue");
				pieChart.getCurve().getPoint().setAnnotationFontSize(4);
				pieChart.getCurve().getPoint().setAnnotationLocation(GChart.AnnotationLocation.OUTSIDE_PIE_ARC);
				// The annotation is styled but hidden, so slice names appear only in the legend
				// and the hover text.
				pieChart.getCurve().getPoint().setAnnotationVisible(false);

				// Configure the symbol appearance
				pieChart.getCurve().getSymbol().setSymbolType(GChart.SymbolType.PIE_SLICE_OPTIMAL_SHADING);
				pieChart.getCurve().getSymbol().setBorderColor("white");
				pieChart.getCurve().getSymbol().setBackgroundColor(pieColors[i]);
				pieChart.getCurve().getSymbol().setModelWidth(6); // radius of pie excluding border
				pieChart.getCurve().getSymbol().setHeight(0); // unused here
				pieChart.getCurve().getSymbol().setFillSpacing(1.0);
				pieChart.getCurve().getSymbol().setFillThickness(1);
				pieChart.getCurve().getSymbol().setBorderWidth(0);
				// The hover percentage is rounded to a whole number, e.g. a fraction of 0.125
				// gives Math.round(12.5) = 13, shown as "Used, 13%".
				pieChart.getCurve().getSymbol().setHovertextTemplate(GChart.formatAsHovertext(pieTypes[i] + ", " + Math.round(100 * piePercentages[i]) + "%"));

				// Configure slice size and Hover properties
				pieChart.getCurve().getSymbol().setPieSliceSize(piePercentages[i]);
				pieChart.getCurve().getSymbol().setHoverSelectionEnabled(false);
				pieChart.getCurve().getSymbol().setHoverFontSize(8);
				pieChart.getCurve().getSymbol().setHoverLocation(GChart.AnnotationLocation.CENTER);

				// The legend shows the raw value formatted to two decimal places, not the
				// percentage.
				pieChart.getCurve().setLegendLabel(pieTypes[i] + " (" + getCapacityString(pieRawValues[i], 2) + ")");
				// Being inside the loop, the chart is redrawn after each slice is added, and the
				// last pass draws all four.
				pieChart.update();
			}
		}

		/**
		 * Passes the formatting on to MiscUIUtils unchanged.
		 */
		public String getCapacityString(long capacity, int decimalPlaces) {
			return MiscUIUtils.getCapacityString(capacity, decimalPlaces);
		}



	}

}
