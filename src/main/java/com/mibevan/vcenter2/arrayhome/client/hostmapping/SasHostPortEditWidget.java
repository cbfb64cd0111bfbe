/*
 * Variant of the host-port dialog labelled Port Identifier, using an
 * LsiRestrictedTextBox.HexTextBox for the address.
 */
package com.mibevan.vcenter2.arrayhome.client.hostmapping;

import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.TextBox;
import com.mibevan.vcenter2.common.ui.LsiRestrictedTextBox;

public class SasHostPortEditWidget extends HostPortEditWidget
{
  
  public SasHostPortEditWidget(final DialogBox parent)
  {
    super(parent);
  }
  protected void checkOk()
 {

    // Needs exactly 16 characters: a 16-character entry passes, while 15 or 17 keeps OK disabled
    // even with an alias.
    boolean portCheck = portField.getText().length() == 16;
    boolean aliasCheck = aliasField.getText().length() > 0;
    okButton.setEnabled(portCheck && aliasCheck);
	  
  }
  protected String getAddressLabel()
  {
	  return "Port Identifier:";
  }
  protected TextBox getPortAddrTextBox()
  {
    // Created lazily because the base constructor calls this first
    if (portField == null)
    {
      portField = new LsiRestrictedTextBox.HexTextBox(); 
    }
    return portField;
  }

}
