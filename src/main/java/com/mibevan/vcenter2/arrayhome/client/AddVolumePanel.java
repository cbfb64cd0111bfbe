/*
 * Builds the body of a dialog for creating a volume on one array: a name, a storage pool, a size
 * with a unit and an I/O segment size. The pool list is filled in the order of groups, and
 * handleOk maps the selected row back to the same pool by index. On OK, handleOk turns the size
 * text into bytes, reads the segment size from the radio buttons, hides the dialog and calls
 * addVolume asynchronously behind a wait indicator. If the call fails the error is reported and
 * the dialog is shown again; if it succeeds, onDoneRun is run.
 */
package com.mibevan.vcenter2.arrayhome.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.NumberFormat;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.RadioButton;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.widgetideas.client.ValueSpinner;
import com.mibevan.vcenter2.common.model.StoragePool;
import com.mibevan.vcenter2.common.ui.LsiRestrictedTextBox;
import com.mibevan.vcenter2.common.ui.VCenterBrandedStrings;
import com.mibevan.vcenter2.common.ui.VCenterDialogBox;

import java.util.ArrayList;
import java.util.List;

public class AddVolumePanel extends Composite {
	/**
	 * Computed in int: 1,073,741,824 still fits, and 1024*GB further down is a long product
	 * because GB is long.
	 */
	static final long GB = 1024*1024*1024;
	static final long MB = 1024*1024;

	FlexTable main = new FlexTable();

	/**
	 * Row i shows groups.get(i); handleOk relies on this order.
	 */
	ListBox vgList = new ListBox(false);
	LsiRestrictedTextBox.UserLabelTextBox nameField = new LsiRestrictedTextBox.UserLabelTextBox();
	LsiRestrictedTextBox.RealTextBox size = new LsiRestrictedTextBox.RealTextBox();  // TODO: Make  a float box.
	ValueSpinner size2 = new ValueSpinner(2L, 0, Integer.MAX_VALUE);

	Button okButton = new Button("OK");
	Button cancelButton = new Button("Cancel");

	VCenterDialogBox parent;
	List<StoragePool> groups;
	String arrayId;
	/**
	 * Holds the three presets first and customRB last; they all share the radio group "segsizerb",
	 * so at most one of them is selected.
	 */
	List<SegmentSizeRB> segSizeRBList = new ArrayList<SegmentSizeRB>();
	/**
	 * A segSize of 0 marks the custom choice; getSegmentSize then reads the size from
	 * customSegmentList.
	 */
	final SegmentSizeRB customRB;
	ListBox customSegmentList = new ListBox(false);
	ListBox sizeUnits = new ListBox(false);
    /**
     * Run only after addVolume succeeds; a cancel or a failure does not run it.
     */
    Runnable onDoneRun;

	private final VCenterBrandedStrings resource = GWT.create(VCenterBrandedStrings.class);

	public AddVolumePanel(final String arrayId, List<StoragePool> groups, String defaultPoolId, final VCenterDialogBox dlg, final Runnable run) {
		size.setTextAlignment(TextBox.ALIGN_RIGHT);

        this.onDoneRun = run;

		// Each item value is a byte multiplier stored as a decimal string: 1048576 for MB,
		// 1073741824 for GB and 1099511627776 for TB; GB, at index 1, is the default.
		sizeUnits.addItem("MB", ""+MB);
		sizeUnits.addItem("GB", ""+GB);
		sizeUnits.addItem("TB", ""+1024*GB);
		sizeUnits.setSelectedIndex(1);
		// Preset values are in KB, the same unit as the custom list items, for example 128 for
		// "128 KB".
		segSizeRBList.add(new SegmentSizeRB("File System (typical)", 128));
		segSizeRBList.add(new SegmentSizeRB("Database", 128));
		segSizeRBList.add(new SegmentSizeRB("Multimedia", 256));
		customRB = new SegmentSizeRB("Custom", 0);
		customSegmentList.addItem("8 KB", "8");
		customSegmentList.addItem("16 KB", "16");
		customSegmentList.addItem("32 KB", "32");
		customSegmentList.addItem("64 KB", "64");
		customSegmentList.addItem("128 KB", "128");
		customSegmentList.addItem("256 KB", "256");
		customSegmentList.addItem("512 KB", "512");
		// customRB starts unselected, so the custom list starts disabled, and the first preset is
		// selected instead.
		customSegmentList.setEnabled(customRB.getValue());
		segSizeRBList.get(0).setValue(true);
		segSizeRBList.add(customRB);

		this.arrayId = arrayId;
		this.groups = groups;
		parent = dlg;
		parent.setText("Create "+resource.volume());

		initWidget(main);

		int row = 0;
		main.setWidget(row, 0, new Label("Name:"));
		nameField.setMaxLength(30);
		main.setWidget(row, 1, nameField);
		nameField.setWidth("100%");
		main.getFlexCellFormatter().setHorizontalAlignment(row, 0, HorizontalPanel.ALIGN_RIGHT);
		main.getFlexCellFormatter().setHorizontalAlignment(row, 1, HorizontalPanel.ALIGN_LEFT);
		row++;

		vgList.clear();
		int count=0;
		int defaultSelect=0;
		// Free space is total RAIDed space minus used space; if no pool id equals defaultPoolId,
		// row 0 stays selected.
		for (StoragePool p: groups) {
			long available = p.getTotalRaidedSpace() - p.getUsedSpace();
			String s = makeString(available);
			vgList.addItem(
					p.getName() +
					" - " + s + " Free");
			if (p.getId().equals(defaultPoolId)) {
				defaultSelect = count;
			}
			count++;
		}
		vgList.setSelectedIndex(defaultSelect);
		main.setWidget(row, 0, new Label(resource.volumeGroup() + ":"));
		main.setWidget(row, 1, vgList);
		vgList.setWidth("100%");
		// Column 2 is kept for error text, and its 100% width squeezes columns 0 and 1 to the
		// width of their content.
		main.setHTML(row, 2, " "); // to show errors
		main.getFlexCellFormatter().setHorizontalAlignment(row, 0, HorizontalPanel.ALIGN_RIGHT);
		main.getFlexCellFormatter().setWordWrap(row, 0, false);
		main.getFlexCellFormatter().setHorizontalAlignment(row, 1, HorizontalPanel.ALIGN_LEFT);
		main.getFlexCellFormatter().setHorizontalAlignment(row, 2, HorizontalPanel.ALIGN_LEFT);
		main.getFlexCellFormatter().setWidth(row, 2, "100%");
		row++;


		main.setWidget(row, 0, new Label("Size:"));
		HorizontalPanel tmp = new HorizontalPanel();
		tmp.add(size);
		tmp.add(sizeUnits);
		tmp.setWidth("100%");
		main.setWidget(row, 1, tmp);
		main.getFlexCellFormatter().setHorizontalAlignment(row, 0, HorizontalPanel.ALIGN_RIGHT);
		main.getFlexCellFormatter().setHorizontalAlignment(row, 1, HorizontalPanel.ALIGN_LEFT);
		main.getFlexCellFormatter().setWordWrap(row, 1, false);
		row++;


		main.setHTML(row, 0, "<hr>");
		main.getFlexCellFormatter().setColSpan(row, 0, 3);
		row++;

		main.setWidget(row, 0, new HTML("I/O Settings:"));
		main.getFlexCellFormatter().setColSpan(row, 0, 3);
		row++;

		int span=2;
		for (SegmentSizeRB rb: segSizeRBList) {
			// Each preset gets its own row; customRB (segSize 0) is skipped here and is placed
			// after the loop next to the custom list.
			if (rb.segSize != 0) {
				main.setWidget(row, 0, rb);
				main.getFlexCellFormatter().setColSpan(row, 0, span);
				row++;
			}
			// Every button, presets included, gets this handler, because clicking a preset clears
			// customRB and the list must then be disabled again.
			rb.addClickHandler(new ClickHandler() {
				@Override
				public void onClick(ClickEvent event) {
					customSegmentList.setEnabled(customRB.getValue());
				}
			});
		}
		tmp = new HorizontalPanel();
		tmp.add(customRB);
		tmp.add(new Label(" "));
		tmp.add(customSegmentList);
		main.setWidget(row, 0, tmp);
		main.getFlexCellFormatter().setColSpan(row, 0, span);
		row++;



		HorizontalPanel buttonPanel = new HorizontalPanel();
		buttonPanel.setSpacing(6);
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		main.setWidget(row, 2, buttonPanel);
		main.getFlexCellFormatter().setHorizontalAlignment(row, 2, HorizontalPanel.ALIGN_RIGHT);


		okButton.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				handleOk();
			}
		});

		cancelButton.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				handleCancel();
			}
		});

		this.setWidth("400px");

	}

	/**
	 * Only hides the dialog: no service call is made and onDoneRun is not run.
	 */
	private void handleCancel() {
		parent.hide();
	}

	/**
	 * Returns without a word when no pool is selected; a size or name error also returns before
	 * the service is contacted, so the dialog stays open.
	 */
	private void handleOk() {
		int poolIndex = vgList.getSelectedIndex();
		boolean error=false;
		if (poolIndex == -1) {
			return;
		}

		String sizeText = size.getText();
		error = !validateSize(sizeText);

		String name = nameField.getText();
		if (name.length() > 30) {
			error = true;
			flagName();
		}
		if (error) {
			return;
		}

		final ArrayHomeUIMediator uim = ArrayHomeUIMediator.getInstance();
		ArrayHomePageServiceAsync service = uim.getArrayHomeService();

		// For example, "1.5" with GB gives 1.5 × 1073741824 = 1610612736.0, and then 1610612736
		// bytes; longValue drops any fractional byte. Text that is not a number makes parseDouble
		// throw NumberFormatException before the dialog is hidden.
		String s = sizeUnits.getValue(sizeUnits.getSelectedIndex());
		long units = Long.valueOf(s);
		Double d = Double.parseDouble(sizeText);
		d = d*units;
		long vsize = d.longValue();

		StoragePool p = groups.get(poolIndex);
		int segmentSize = getSegmentSize();
		// The dialog is hidden before the call and shown again only on failure, with its inputs
		// still in place, so the user can retry.
		parent.hide();
		uim.turnOnWait("Creating "+resource.volume());
		service.addVolume(arrayId, p.getId(), name, vsize, 
		                  segmentSize, new AsyncCallback<Void> () {

			@Override
			public void onFailure(Throwable caught) {
				uim.turnOffWait();
				uim.handleError("Creating "+resource.volume(), caught);
				parent.show();
			}

			@Override
			public void onSuccess(Void result) {
				uim.turnOffWait();
                onDoneRun.run();
			}
		});

	}

	private void flagName() {
	}

	@SuppressWarnings("unused")
	private void flagVGList() {
	}

	private String makeString(long available) {
		// The locale's decimal format decides the separators; exactly 1 GB already falls into the
		// GB branch and shows as "1 GB".
		NumberFormat formatter = NumberFormat.getDecimalFormat();
		String ret;
		// The division runs in double, so the fraction is kept:
		// 1,610,612,736 bytes shows as "1.5 GB" and under 1 MB shows as a fraction of a MB. A negative value
		// lands in the MB branch.
		if (available < GB) {
			double d=(double)available/MB;
			ret = formatter.format(d);
			ret += " MB";
		} else {
			double d=(double)available/GB;
			ret = formatter.format(d);
			ret += " GB";
		}
		return ret;
	}


	private boolean validateSize(String sizeText) {
		// TODO Validate
		return true;
	}


	/**
	 * Takes the first selected button. With none selected the result is 128; with Custom selected
	 * it is the chosen list value, for example 64 for "64 KB", or 128 if the list has no
	 * selection.
	 */
	private int getSegmentSize() {
		int segSize;
		SegmentSizeRB rb=null;
		for (SegmentSizeRB x: segSizeRBList) {
			if (x.getValue()) {
				rb = x;
				break;
			}
		}
		if (rb == null) {
			segSize = 128;
		} else {
			segSize = rb.segSize;
			if (segSize == 0) {
				int n = customSegmentList.getSelectedIndex();
				if (n>=0) {
					String v = customSegmentList.getValue(n);
					segSize = Integer.parseInt(v);
				} else {
					segSize = 128;
				}
			}
		}
		return segSize;
	}

	/**
	 * A radio button that carries a segment size in KB; the shared group name "segsizerb" makes
	 * selecting one button clear the others.
	 */
	class SegmentSizeRB extends RadioButton {

		int segSize;

		public SegmentSizeRB(String label, int segSize) {
			super("segsizerb", label);
			this.segSize = segSize;
		}

	}
}
