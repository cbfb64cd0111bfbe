/*
 * Dialog that lets the user edit an array's stored info through an ArrayInfoWidget and send it to
 * the server. Callers fill it with setArrayInfo before showing it. OK hides the dialog, raises the
 * shared wait indicator and calls updateArrayInfo with the widget's data, while Cancel only hides
 * it.
 */
package com.mibevan.vcenter2.arrayhome.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.mibevan.vcenter2.common.model.ArrayMetaData;
import com.mibevan.vcenter2.common.ui.VCenterBrandedStrings;
import com.mibevan.vcenter2.common.ui.VCenterDialogBox;

public class EditArrayInfoDialog extends VCenterDialogBox {
    VerticalPanel panel = new VerticalPanel();
    ArrayInfoWidget arrayInfo = new ArrayInfoWidget();
    FlexTable buttonPanel = new FlexTable();
    Button okButton = new Button("OK");
    Button cancelButton = new Button("Cancel");
    private final VCenterBrandedStrings resource
            = ((VCenterBrandedStrings)GWT.create(VCenterBrandedStrings.class));

    public EditArrayInfoDialog() {
        super(false, true);
        this.setText(resource.array() + " Information");
        okButton.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                EditArrayInfoDialog.this.handleOk();
            }
        });
        cancelButton.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                handleCancel();
            }
        });
        // The spacer takes the full width of the first cell, which pushes OK and Cancel to the
        // right edge.
        Label spacer = new Label();
        spacer.setWidth("100%");
        buttonPanel.setWidget(0, 0, spacer);
        buttonPanel.getFlexCellFormatter().setWidth(0, 0, "100%");
        buttonPanel.setWidget(0, 1, okButton);
        buttonPanel.getFlexCellFormatter().setHorizontalAlignment(0, 1, HasHorizontalAlignment.ALIGN_RIGHT);
        buttonPanel.setWidget(0, 2, cancelButton);
        buttonPanel.getFlexCellFormatter().setHorizontalAlignment(0, 2, HasHorizontalAlignment.ALIGN_RIGHT);
        buttonPanel.setWidth("100%");
        panel.add(arrayInfo);
        panel.add(new HTML("<hr>"));
        panel.add(buttonPanel);
        this.setWidget(panel);
    }


    public void setArrayInfo(ArrayMetaData currentArrayMetaData) {
        arrayInfo.setArrayMetaInfo(currentArrayMetaData);
    }

    private void handleOk() {
	// Hiding first clears the dialog away while the wait indicator shows. On failure it is shown
	// again with the user's edits still in the widget, since nothing resets the widget.
	hide();
        final ArrayHomeUIMediator uim = ArrayHomeUIMediator.getInstance();
        uim.turnOnWait("Updating " + resource.array() + " Data");
        ArrayHomePageServiceAsync service = uim.getArrayHomeService();
        ArrayMetaData info = arrayInfo.getArrayMetaInfo();
        service.updateArrayInfo(info, new AsyncCallback<Void>() {
            public void onFailure(Throwable caught) {
                // The mediator counts nested waits and clears the indicator only when the count
                // returns to zero, so each turnOnWait needs exactly one turnOffWait on every path.
                uim.turnOffWait();
                uim.handleError("Updating " + resource.array() + " data", caught);
                EditArrayInfoDialog.this.show();
            }

            public void onSuccess(Void result) {
                uim.turnOffWait();
            }
        });
    }

    private void handleCancel() {
        hide();
    }


}
