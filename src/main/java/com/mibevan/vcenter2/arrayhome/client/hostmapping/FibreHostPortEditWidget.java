/*
 * Specialises the host port edit form for fibre ports: the port address is entered in a
 * hexadecimal text box labelled as a port identifier.
 */
package com.mibevan.vcenter2.arrayhome.client.hostmapping;

import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.TextBox;
import com.mibevan.vcenter2.common.ui.LsiRestrictedTextBox;

public class FibreHostPortEditWidget extends HostPortEditWidget
{

    public FibreHostPortEditWidget(final DialogBox parent)
    {
        super(parent);
    }
    
    @Override
    protected void checkOk()
    {
        // A read-only port field passes the check as it stands; an editable one needs exactly 16
        // characters. The alias must also be non-empty.
        boolean portCheck = portField.isReadOnly() || portField.getText().length() == 16;
        boolean aliasCheck = aliasField.getText().length() > 0;
        this.okButton.setEnabled( portCheck && aliasCheck);
    }

    @Override
    protected String getAddressLabel()
    {
        return "Port Identifier:";
    }

    @Override
    protected TextBox getPortAddrTextBox()
    {
        // Creates the hex box on first call and returns that same instance afterwards.
        if (portField == null)
        {
            portField = new LsiRestrictedTextBox.HexTextBox();
        }
        
        return portField;
    }
}
