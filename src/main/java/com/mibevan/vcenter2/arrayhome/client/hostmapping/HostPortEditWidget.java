/*
 * Builds a dialog form with an alias field and a port-address field above OK and Cancel buttons,
 * laid out in a two-column FlexTable. Subclasses supply the address text box, its label and the
 * rule for when the form is valid. The base class wires key-up events on both fields to checkOk,
 * which each subclass uses to enable or disable OK. Both buttons hide the parent DialogBox; onOk
 * is public and non-final, so subclasses may override it. The base constructor calls
 * getPortAddrTextBox before any subclass field initializers run, so implementations must create
 * portField inside that method.
 */
package com.mibevan.vcenter2.arrayhome.client.hostmapping;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.TextBox;
import com.mibevan.vcenter2.common.ui.LsiRestrictedTextBox;

public abstract class HostPortEditWidget extends Composite
        {
  /**
   * Protected so subclass checkOk implementations can read the alias text.
   */
  protected LsiRestrictedTextBox.UserLabelTextBox aliasField = new LsiRestrictedTextBox.UserLabelTextBox();
  protected TextBox portField;
  FlexTable mainTable = new FlexTable();
  Button okButton = new Button("OK");
  Button cancelButton = new Button("Cancel");
  /**
   * The dialog that both buttons close; this widget never shows it.
   */
  DialogBox parent;
  
  public HostPortEditWidget(final DialogBox parent)
  {
    this.parent = parent;
    initWidget(mainTable);
    // OK starts disabled and only checkOk turns it on, so an untouched form cannot be confirmed.
    okButton.setEnabled(false);

    aliasField.setWidth( "100%" );
    // Also creates portField in the subclass
    getPortAddrTextBox().setWidth( "100%");
    // Relies on portField having been assigned by the getPortAddrTextBox call just above; moving
    // this before that call leaves portField null here.
    portField.addKeyUpHandler(new KeyUpHandler() {
      public void onKeyUp(KeyUpEvent event)
      {
    	  checkOk();
      }
    });
    aliasField.addKeyUpHandler(new KeyUpHandler() {
        public void onKeyUp(KeyUpEvent event)
        {
      	  checkOk();
        }
      });

    
    // Rows: 0 alias, 1 address, 2 blank spacer, 3 a rule across both columns, 4 the buttons
    // right-aligned in column 1.
    int row = 0;
    mainTable.setText(row, 0, "Alias:");
    mainTable.setWidget(row, 1, aliasField);
    row++;
    mainTable.setText(row, 0, getAddressLabel());
    mainTable.setWidget(row, 1, portField);
    row++;

    mainTable.setText(row, 0, "");
    row++;
    mainTable.setHTML(row, 0, "<hr>");
    mainTable.getFlexCellFormatter().setColSpan(row, 0, 2);
    row++;    
    HorizontalPanel buttonPanel = new HorizontalPanel();
    buttonPanel.setSpacing(6);
    buttonPanel.add(okButton);
    buttonPanel.add(cancelButton);
    mainTable.setText(row, 0, "");
    mainTable.setWidget(row, 1, buttonPanel);
    mainTable.getFlexCellFormatter().setHorizontalAlignment(row, 1,  HasHorizontalAlignment.ALIGN_RIGHT);
    row++;
    
    okButton.addClickHandler(new ClickHandler() {
      public void onClick(ClickEvent event)
      {
    	  onOk();
      }});
    cancelButton.addClickHandler(new ClickHandler() {
      public void onClick(ClickEvent event)
      {
    	  onCancel();
      }});
  }
  
  public void onOk()
  {
	  parent.hide();
  }
  private void onCancel()
  {
	  parent.hide();
  }
  protected abstract void checkOk();

  public void setAlias(String alias)
  {
	  this.aliasField.setText(alias);
  }
  
  public void setPort(String port)
  {
    this.portField.setText(port);
  }
  
  /**
   * Passing false blocks typing in the address box but keeps its value visible; true makes it
   * editable again.
   */
  public void setPortAddrEditable(boolean setting)
  {
	  getPortAddrTextBox().setReadOnly(!setting);
	  // This also causes the field to be greyed
	  getPortAddrTextBox().setEnabled(setting);
  }
  
  /**
   * Supplies the row 1 label; it is called during the base constructor, so it cannot rely on
   * subclass fields.
   */
  protected abstract String getAddressLabel();
  /**
   * Called from the base constructor before subclass initializers run; implementations assign
   * portField on the first call and return the same box afterwards.
   */
  protected abstract TextBox getPortAddrTextBox();


}
