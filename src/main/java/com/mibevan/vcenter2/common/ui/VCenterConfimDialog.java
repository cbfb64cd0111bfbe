/*
 * Builds and shows a modal confirmation dialog whose OK button hides the dialog and then runs the
 * given action, while Cancel only hides it; the HTML text sits above a right-aligned button row.
 */
package com.mibevan.vcenter2.common.ui;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.VerticalPanel;

/**
 * Modal OK/Cancel question. The action runs only when the user presses OK.
 */
public class VCenterConfimDialog extends VCenterDialogBox {

	/**
	 * Shows the question; html is the dialog's text as HTML.
	 */
	public static void confirm(String title, String html, final Runnable onOk) {
		final VCenterConfimDialog dlg = new VCenterConfimDialog();
		dlg.setText(title);

		Button ok = new Button("OK", new ClickHandler() {
			public void onClick(ClickEvent event) {
				// The dialog is hidden before onOk runs, so it is already closed even if the
				// action throws or opens another dialog.
				dlg.hide();
				onOk.run();
			}
		});
		Button cancel = new Button("Cancel", new ClickHandler() {
			public void onClick(ClickEvent event) {
				dlg.hide();
			}
		});
		HorizontalPanel buttons = new HorizontalPanel();
		buttons.setSpacing(4);
		buttons.add(ok);
		buttons.add(cancel);

		VerticalPanel main = new VerticalPanel();
		HTML text = new HTML(html);
		text.setWidth("400px");
		main.add(text);
		main.add(buttons);
		main.setCellHorizontalAlignment(buttons, HasHorizontalAlignment.ALIGN_RIGHT);
		dlg.setWidget(main);
		dlg.center();
	}

	private VCenterConfimDialog() {
		// Not auto-hiding and modal, so a click outside neither closes it nor reaches the page;
		// only the two buttons close it.
		super(false, true);
	}
}
