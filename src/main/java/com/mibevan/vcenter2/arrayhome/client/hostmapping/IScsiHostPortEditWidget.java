/*
 * Variant of the host-port dialog labelled IQN, using a plain text box for the address.
 */
package com.mibevan.vcenter2.arrayhome.client.hostmapping;

import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.TextBox;

public class IScsiHostPortEditWidget extends HostPortEditWidget
{
  
  public IScsiHostPortEditWidget(final DialogBox parent)
  {
    super(parent);
  }
  protected void checkOk()
 {

    // The length must be above 4: "abcde" passes, while "abcd" keeps OK disabled even when an
    // alias is present.
    boolean portCheck = portField.getText().length() > 4 ;
    boolean aliasCheck = aliasField.getText().length() > 0;
    okButton.setEnabled(portCheck && aliasCheck);
	  
  }
  protected String getAddressLabel()
  {
	  return "IQN:";
  }
  protected TextBox getPortAddrTextBox()
  {
    // Created lazily because the base constructor calls this first
    if (portField == null)
   {
     portField = new TextBox(); 
   }
    return portField;
  }

}
